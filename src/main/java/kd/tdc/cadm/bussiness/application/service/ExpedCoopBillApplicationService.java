/*
 * Coordinates exploration cooperation bills. Reads go through ExpedCoopDomainService and
 * ExpedBillDomainService, and saves go through one shared helper bound to the cadm_expedcooperate
 * entity. Every method creates its own domain service, so that helper is the only shared state.
 * Terminating runs a fixed path: the exploration bill gives its latest arrange record, and that
 * record gives the cooperation bills. Qualifying bills are then marked abandoned, their handlers
 * are messaged, and the whole batch is saved. Urging and terminating build the same form link,
 * keyed by formPkId.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.service.ExpedBillDomainService;
import kd.tdc.cadm.bussiness.domain.exped.service.ExpedCoopDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 探查合作单应用服务
 */
public class ExpedCoopBillApplicationService {

    /**
     * Static, so all instances share one helper for the cadm_expedcooperate entity; only update
     * writes through it.
     */
    private static final HRBaseServiceHelper EXPLORE_COOP = new HRBaseServiceHelper("cadm_expedcooperate");

    public DynamicObject queryExpedCoopBillById(String selectedProperties, Long id) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        return expedCoopDomainService.queryExpedCoopById(selectedProperties, id);
    }

    public DynamicObject[] queryNotAbandonedDataByExpedId(String selectedProperties, Object expedId) {
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        // Accepts any id whose toString is a number, such as a Long or a numeric String, and loads
        // only the latestarrangerecord field.
        DynamicObject exped = expedBillDomainService.queryOne("latestarrangerecord", Long.parseLong(expedId.toString()));
        // With no exploration bill there is no arrange record, so the method returns an empty
        // array rather than null and callers can loop without a check.
        if (exped == null){
            return new DynamicObject[0];
        }
        long latestArrangeRecord = exped.getLong("latestarrangerecord");
        // Returns every cooperation bill of the latest arrange record; terminateCoopBIll applies
        // its own status check to each one.
        return queryExpedCoopByArrangeRecordId(selectedProperties, latestArrangeRecord);
    }

    /**
     * 根据安排记录ID查询探查合作单
     * @param selectProperties
     * @param arrangeRecordId
     * @return
     */
    public DynamicObject[] queryExpedCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        return expedCoopDomainService.queryExpedCoopByArrangeRecordId(selectProperties,arrangeRecordId);
    }

    /**
     * 更新探查合作单
     * @param dynamicObjects
     */
    public void update(DynamicObject[] dynamicObjects) {
        EXPLORE_COOP.updateDatas(dynamicObjects);
    }

    public DynamicObject queryExamResultPlanByExamResultPlanId(Long examResultPlanId) {
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        // Loads the plan's name and number plus each entry row's result and resultdesc.
        String selectProperties = "name,number,entryentity.result,entryentity.resultdesc";
        return expedBillDomainService.queryExamResultPlanByExamResultPlanId(selectProperties,examResultPlanId);
    }

    /**
     * 催办功能
     * @param expedCoopId
     */
    public void urge(Long expedCoopId) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        DynamicObject expedCoopDy = expedCoopDomainService.urge(expedCoopId);

        // Each coophandler row holds one handler, whose user id is read from fbasedataid_id; the
        // bill returned by the domain urge call supplies these rows.
        List<Long> handlerIds = expedCoopDy.getDynamicObjectCollection("coophandler")
                .stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());

        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                .setParameter("formPkId", String.valueOf(expedCoopId)).builder();

        BosMessageService.sendTemplateMessage(contentUrl, handlerIds, expedCoopId, "cadm_expedcooperate", "cadm_urgeexplore", expedCoopId);
    }

    /**
     * 生成探查合作单
     * @param handlerMap
     * @return
     */
    public List<DynamicObject> initData(DynamicObject expedBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap
            , Map<String, List<Long>> intervieweeMap, long expedArrangeRecordId) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        return expedCoopDomainService.initData(expedBill, examPlan, handlerMap, intervieweeMap, expedArrangeRecordId);
    }

    /**
     * 终止未开始与已放弃外的合作单
     * @param expedId
     */
    public void terminateCoopBIll(long expedId) {
        // The selected fields are exactly those read or written below, so the later save carries
        // the new status, modifier and modify time.
        DynamicObject[] expedCoopData = queryNotAbandonedDataByExpedId("id,coopstatus,coophandler,modifier,modifytime", expedId);
        // User and time are taken once, so every bill stopped in one call gets the same modifier
        // and the same timestamp.
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        for (DynamicObject expedCoopDy : expedCoopData){
            String coopStatus = expedCoopDy.getString("coopstatus");
            // Bills that are already abandoned or not yet started are left untouched and get no
            // message; every other status becomes abandoned.
            if (!ExpedCoopStatusEnum.ABANDONED.getNumber().equals(coopStatus) &&
                    !ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)){
                expedCoopDy.set("coopstatus", ExpedCoopStatusEnum.ABANDONED.getNumber());
                expedCoopDy.set("modifier", currUserId);
                expedCoopDy.set("modifytime", currDate);

                List<Long> userIds = expedCoopDy.getDynamicObjectCollection("coophandler")
                        .stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
                Long expedCoopId = expedCoopDy.getLong("id");
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                        .setParameter("formPkId", String.valueOf(expedCoopId)).builder();

                //发送模版消息
                BosMessageService.sendTemplateMessage(contentUrl,
                        userIds,
                        expedCoopId,
                        "cadm_expedcooperate",
                        "cadm_discardexplore",
                        expedCoopId);
            }
        }
        // Saves the whole array, including the skipped bills, and makes the call even when the
        // array is empty.
        update(expedCoopData);
    }

    /**
     * 开始合作
     * @param coopType
     * @param expedCoopId
     */
    public DynamicObject startCoop(String coopType, Long expedCoopId){
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        return expedCoopDomainService.startCoop(coopType, expedCoopId);
    }

    public DynamicObject queryExpedCoopById(Long id) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        return expedCoopDomainService.queryExpedCoopById(id);
    }

    /**
     * 根据探查对象顺序调整探查合作单顺序
     * @param coops
     * @return
     */
    public DynamicObject[] adjustCoopsBySeq(DynamicObject[] coops) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        // Null or empty input is returned as given, before any query, because the plan id is read
        // from the first element.
        if (coops == null || coops.length == 0){
            return coops;
        }
        DynamicObject[] coopsSeq = new DynamicObject[coops.length];

        // The plan id comes from the first bill only, so all bills passed in are taken to share
        // one exploration plan.
        long examPlanId = coops[0].getLong("expedplan.id");
        String selectProperties = "examplanentry.itemgroup,examplanentry.seq";
        DynamicObject[] examPlan = expedCoopDomainService.queryExamPlanEntryById(selectProperties,examPlanId);
        // Keys are entry seq values and values are item group ids; two entries with the same seq
        // make toMap throw IllegalStateException.
        Map<Integer, Long> seqMap = Arrays.stream(examPlan).collect(Collectors.toMap(item -> item.getInt("examplanentry.seq"),
                item -> item.getLong("examplanentry.itemgroup")));
        int i = 0;
        // Bills are placed in the order the map yields its values, and each value takes the first
        // bill whose itemgroup.boid matches. For example, entries seq 1 to group 10 and seq 2 to
        // group 20, with bills for groups 20, 10 and 30, give groups 10, 20 and then a null slot
        // when the values come out in seq order.
        for (Long value : seqMap.values()){
            for (DynamicObject coop : coops){
                long itemgroupId = coop.getLong("itemgroup.boid");
                if (itemgroupId == value.longValue()){
                    coopsSeq[i++] = coop;
                    break;
                }
            }
        }
        // The result keeps the input length, so bills with no matching plan entry leave null slots
        // at the end.
        return coopsSeq;
    }

    public void updateExpedCoop(DynamicObject expedCoop) {
        ExpedCoopDomainService expedCoopDomainService = new ExpedCoopDomainService();
        expedCoopDomainService.updateExpedCoop(expedCoop);

    }
}
