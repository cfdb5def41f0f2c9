/*
 * Keeps release bill records in step with a nomination bill as it moves through an approval
 * workflow, all through one shared repository. A bill is created or reset to not-triggered after
 * the nomination bill is submitted. It moves to awaiting-release when its task is triggered, is
 * marked deleted on withdrawal, is terminated with a message to its handlers, and ends as
 * completed or awaiting-effect when released. Most lookups key on the nomination bill id, often
 * with the matched activity id, and skip records in deleted status. initIssueFile writes signer
 * data only into bills that are still not-triggered.
 */
package kd.tdc.cadm.bussiness.domain.release.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.release.ReleaseValidateHelper;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 任免发布信息领域类
 */
public class ReleaseBillDomainService implements IActivityBillCommonService {
    
    private static final Log LOGGER = LogFactory.getLog(ReleaseBillDomainService.class);
    /**
     * Shared repository for the release bill entity; every read and write in this class goes
     * through it.
     */
    private static final HRBaseServiceHelper RELEASE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointrelease");
    /**
     * 提交人员任免通知单后，初始化任免发布单数据
     *
     * @param nominateBill
     * @param matchActivityId
     * @param handlers
     * @param sla
     * @return
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        // A new helper per call, used only to write the handler list onto the bill.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // An empty or null nomination bill ends the call with null and nothing saved.
        if (HRObjectUtils.isEmpty(nominateBill)) {
            // 人员任免通知单不存在
            LOGGER.info("nominatebill is null");
            return null;
        }

        long nominateId = nominateBill.getLong("id");

        // 查询任免通知单对应的发布信息单
        // 根据任免通知单标识和任务活动标识查询发布信息单,且状态是非已删除
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actvIdFilter = new QFilter("matchactv", "=", matchActivityId);
        QFilter nonDelFilter = new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum());
        // Reuses an existing non-deleted record for the same nomination bill and activity, so a
        // second submission updates that record instead of adding another one.
        DynamicObject releaseBill = RELEASE_BILL_REPOSITORY.queryOne(
                "releasestatus,nominatebill,matchactv,billno,createtime,org,creator,person,handler,sla",
                new QFilter[]{nominateIdFilter,actvIdFilter, nonDelFilter});

        if (Objects.isNull(releaseBill)) {
            // No match found: a blank record is built here and inserted by saveOne below.
            releaseBill = RELEASE_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        releaseBill.set("billno", nominateBill.getString("billno"));
        releaseBill.set("nominatebill", nominateBill.getPkValue());
        // Status is reset to not-triggered even when an earlier record is reused.
        releaseBill.set("releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum());
        releaseBill.set("matchactv", matchActivityId);
        releaseBill.set("org", nominateBill.get("org"));
        // A current user id of 0 is replaced by 1, so creator is never 0.
        releaseBill.set("creator", RequestContext.get().getCurrUserId() == 0 ? 1 : RequestContext.get().getCurrUserId());
        releaseBill.set("sla", sla);
        // The person id is read through the reference path person.id of the nomination bill.
        releaseBill.set("person", nominateBill.getLong("person.id"));
        billCommonDomainService.setActivityBillHandler(releaseBill, handlers);
        RELEASE_BILL_REPOSITORY.saveOne(releaseBill);
        return releaseBill;
    }

    /**
     * 触发任务，已存在数据，更新。
     *
     * @param nominateId
     * @param activityId
     * @param instanceId
     * @param approverIds
     * @return 返回更新成功后返回成功的发布信息单
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // 查询发布信息单记录
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actvIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDelFilter = new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum());
        // Same three filters as initAfterSubmitNominateBill, so it finds the record created there.
        DynamicObject release = RELEASE_BILL_REPOSITORY.queryOne(
                "billno,billstatus,auditstatus,releasestatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actvIdFilter, notDelFilter});

        // Without a matching record only an error is logged and null is returned.
        if (Objects.isNull(release)) {
            LOGGER.error("trigger# non release to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return release;
        }

        // A is written to both bill status and audit status and is taken as the created state.
        release.set("billstatus", "A"); // 创建状态
        release.set("auditstatus", "A"); // 创建状态
        release.set("releasestatus", ReleaseStatusEnum.BE_RELEASE.getNum()); // 待发布
        Date nowDate = new Date();
        release.set("createtime", new Date());
        int sla = release.getInt("sla"); // 申请处理时限
        // Deadline is now plus sla hours, e.g. sla 24 triggered at 10:00 gives 10:00 the next day.
        // An sla of 0 leaves the stored deadline untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            release.set("deadline", cal.getTime());
        }
        // The handlers are replaced with the approvers of the triggered task.
        billCommonDomainService.setActivityBillHandler(release, approverIds);
        release.set("instanceid", instanceId);
        // updateOne writes back the existing record found above.
        RELEASE_BILL_REPOSITORY.updateOne(release);

        return release;
    }

    /**
     * 更新为未触发状态
     *
     * @param nominateId
     * @return
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // 取消提交时驳回到开始节点，将流程节点改为未触发状态。
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", nominateId),
                new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum())};
        // The nomination bill id is filtered and deleted records skipped, with no activity condition.
        DynamicObject nextBill = RELEASE_BILL_REPOSITORY.queryOne("releasestatus, id", filters);
        // When no record exists, nothing is saved and the empty result is returned as is.
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 存在节点数据，将流程节点设为“未触发”
            nextBill.set("releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum());
            RELEASE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }


    /**
     * 判断是否允许撤回
     *
     * @param nominateId
     * @return
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", nominateId),
                new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum())};
        // Reads the stored record. A missing record yields an empty status, which fails the check
        // below, so withdrawal is refused.
        DynamicObject nextBill = RELEASE_BILL_REPOSITORY.queryOriginalOne("id,releasestatus", filters);
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("releasestatus");
        // Withdrawal is allowed only while the release bill is awaiting release. Any other status
        // returns false with a localized message.
        if (!HRStringUtils.equals(status, ReleaseStatusEnum.BE_RELEASE.getNum())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("操作失败。仅可撤销发布状态为“待发布”的数据。",
                    "ReleaseBillDomainService_0", "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * 根据主键查询原来的发布数据
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryOriginalReleaseBillById(String selectProperties, List<Long> pkIds) {
        // Loads stored records whose id is in the list, with only the requested properties.
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return RELEASE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Same id lookup as above but through query, taking ids as plain objects.
     */
    public DynamicObject[] queryReleaseBillById(String selectProperties, List<Object> pkIds) {
         QFilter idFilter = new QFilter("id", "in", pkIds);
         return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 任免发布单批量处理
     * 回写发布批次号，发文文件编号，发布时间，发布模版，本文落款方，落款时间，单据状态；
     * 提交人为当前操作人；提交时间为当前操作时间。
     * @param releaseBills 发布单数据
     * @param returnData 返回数据
     * @return
     */
    public List<DynamicObject> doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> returnData) {
        // Collects bills whose release date has been reached; the caller passes them on to the
        // next workflow node.
        List<DynamicObject> canToNextList = Lists.newArrayList();
        Arrays.stream(releaseBills).forEach(dynamicObject -> {
            //更新发布状态
            dynamicObject.set("releasestatus", ReleaseStatusEnum.COMPLETED.getNum());
            // The release date comes from returnData, so every bill in the batch gets the same
            // outcome.
            Date releaseDate = (Date) returnData.get("releasetime");
            //判断满足生效日期之前条件的，调用下节点
            if (ReleaseValidateHelper.releaseDateBeforeEqualCurrDate(releaseDate)) {
                canToNextList.add(dynamicObject);
                dynamicObject.set("releasestatus", ReleaseStatusEnum.COMPLETED.getNum());
                Date newRelsDate = ReleaseValidateHelper.dateConvert(new Date());
                if (newRelsDate != null) {
                    dynamicObject.set("relsdealtime", newRelsDate);
                }
            }
            //判断生效日期之后
            if (ReleaseValidateHelper.releaseDateAfterCurrDate(releaseDate)) {
                // A future release date overrides the status to awaiting-effect, and the bill is
                // not added to the returned list.
                dynamicObject.set("releasestatus", ReleaseStatusEnum.BE_EFFECTIVE.getNum());
            }
            dynamicObject.set("relsbatchnum", returnData.get("relsbatchnum")); // 发布批次号
            dynamicObject.set("relsfilenum", returnData.get("relsfilenum")); // 发文文件编号
            dynamicObject.set("releasetime", returnData.get("releasetime")); // 发布时间
            dynamicObject.set("modifytime", new Date());
            // returnData holds the signer and print template as ids under the keys signer.id and
            // relsprinttpl.id.
            dynamicObject.set("signer", returnData.get("signer.id")); // 落款发文方
            dynamicObject.set("signdate", returnData.get("signdate")); // 落款时间
            dynamicObject.set("relsprinttpl", returnData.get("relsprinttpl.id")); // 发布模板
            dynamicObject.set("billstatus", "B"); // 发布已提交
            // The submitter is stored as the current user's number, not the id.
            dynamicObject.set("subhandler", UserServiceHelper.getCurrentUser("number"));
        });
        // 更新发布单数据
        RELEASE_BILL_REPOSITORY.update(releaseBills);
        return canToNextList;

    }

    /**
     * 任免发布单单据处理
     * @param releaseBill
     * @return
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        // Stays true unless the release date lies in the future.
        boolean ifToNext = Boolean.TRUE;
        //判断满足生效日期之前条件的，调用下节点
        Date releaseDate = releaseBill.getDate("releasetime");
        // Today or an earlier release date completes the bill.
        if (ReleaseValidateHelper.releaseDateBeforeEqualCurrDate(releaseDate)) {
            releaseBill.set("releasestatus", ReleaseStatusEnum.COMPLETED.getNum());
        }
        //判断生效日期之后
        if (ReleaseValidateHelper.releaseDateAfterCurrDate(releaseDate)) {
            // A future date sets awaiting-effect and tells the caller not to move to the next
            // node.
            releaseBill.set("releasestatus", ReleaseStatusEnum.BE_EFFECTIVE.getNum());
            ifToNext = Boolean.FALSE;
        }
        //已处理的发布单设置发布时间
        Date newRelsDate = ReleaseValidateHelper.dateConvert(new Date());
        if (newRelsDate != null) {
            releaseBill.set("relsdealtime", newRelsDate);
        }
        releaseBill.set("subhandler", UserServiceHelper.getCurrentUser("number"));
        //自动填充发布批次号
         releaseBill.set("relsbatchnum", CodeRuleServiceHelper.getNumber("cadm_appointrelease", releaseBill, String.valueOf(RequestContext.get().getOrgId())));
         // 自动生成发文文件编号
         releaseBill.set("relsfilenum", CodeRuleServiceHelper.getNumber("cadm_releasebasebill", releaseBill, String.valueOf(RequestContext.get().getOrgId())));
         // B marks the bill as submitted. Nothing is saved here, so the caller must persist the
         // changed object.
         releaseBill.set("billstatus", "B"); // 单据状态B-已提交
        return ifToNext;
    }

    /**
     * 根据发布批次号查询任免发布单
     * @param selectProperties
     * @param pubBatchNum
     * @return
     */
    public DynamicObject[] queryByPubBatchNum(String selectProperties, String pubBatchNum) {
        // Exact match on the release batch number.
        QFilter numFilter = new QFilter("relsbatchnum", "=", pubBatchNum);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    /**
     * 撤回后处理逻辑
     *
     * @param nominateId
     * @param activityId
     * @return
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter matchActvIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDeleteFilter = new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum());
        // Same lookup keys as triggerBill: nomination bill, activity and not deleted.
        DynamicObject release = RELEASE_BILL_REPOSITORY.queryOne(
                "billno,releasestatus,instanceid,handler", new QFilter[] {nominateIdFilter, matchActvIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        // Only a bill that was already triggered is marked deleted and flagged for a message. A
        // missing or untriggered bill is returned unchanged with the flag false.
        if (release != null && !ReleaseStatusEnum.NOT_TRIGGER.getNum().equals(release.getString("releasestatus"))) {
            // 已触发的发布信息单设置为已删除
            needSendMsg = Boolean.TRUE;
            release.set("releasestatus", ReleaseStatusEnum.DEL.getNum());
            // The bill returned in the tuple may be null when no record matched.
            RELEASE_BILL_REPOSITORY.updateDataOne(release);
        }

        return Tuple.create(release, needSendMsg);
    }

    /**
     * 终止任务
     *
     * @param appointBillIds
     * @return
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // Holds only bills that were terminated and whose handlers were notified.
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        // Loads every release bill of the given nomination bills, in any status; the status check
        // happens per bill below.
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] releaseBills = RELEASE_BILL_REPOSITORY.query(
                "id,billstatus,auditstatus,releasestatus,modifier,nominatebill,modifytime,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // Only bills awaiting release, awaiting effect or re-publicized may be terminated.
        List<String> canTerminatedStatusList = Lists
                .newArrayList(ReleaseStatusEnum.BE_RELEASE.getNum(), ReleaseStatusEnum.BE_EFFECTIVE.getNum(), ReleaseStatusEnum.RE_PUBLICIZED.getNum());

        if (!HRArrayUtils.isEmpty(releaseBills)) {

            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();

            Arrays.stream(releaseBills).forEach(releaseBill -> {
                // 将可终止状态的数据过滤出来
                String releaseStatus = releaseBill.getString("releasestatus");
                if (!canTerminatedStatusList.contains(releaseStatus)) {
                    // return inside the lambda skips this bill and leaves it unchanged.
                    return;
                }

                // F is written to both bill status and audit status for the terminated state.
                releaseBill.set("billstatus", "F");
                releaseBill.set("auditstatus", "F");

                // Reads the handler user ids from the multi-valued handler field.
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(releaseBill, "handler");

                releaseBill.set("releasestatus", ReleaseStatusEnum.TERMINATED.getNum());
                releaseBill.set("modifytime", date);
                releaseBill.set("modifier", currUserId);
                Long releaseBillId = releaseBill.getLong("id");

                // A bill without handlers is still terminated and saved, but gets no message and
                // is left out of the returned list.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }

                // Builds a link that opens this release bill's form by its primary key, sent with
                // the stop template message.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_appointrelease").setParameter("formPkId", String.valueOf(releaseBillId)).builder();
                BosMessageService.sendTemplateMessage(
                        contentUrl, handlerIds, releaseBill.getLong("nominatebill.id"), "cadm_appointrelease", "cadm_stop", releaseBillId);

                terminateSuccessActivityBills.add(releaseBill);
            });
            // The whole array is updated, including bills skipped by the status check.
            RELEASE_BILL_REPOSITORY.update(releaseBills);
        }

        return terminateSuccessActivityBills;
    }

    /**
     * 根据任免通知单标识查询其对应发布信息单数据
     *
     * @param nominateId
     * @return
     */
    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter notDelFilter = new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum());
        // Only the handler field is loaded for the caller.
        return RELEASE_BILL_REPOSITORY.queryOne("handler", new QFilter[] {nominateQFilter, notDelFilter});
    }

    /**
     * 签批完触发发布信息任务，回写发文人，发文时间，发布模板等信息
     * @param issueBills
     */
    public void initIssueFile(DynamicObject[] issueBills) {
        // Indexes the issue bills by nomination bill id. When ids repeat, the first issue bill
        // wins.
        Map<Long, DynamicObject> issueBillMap = Arrays.stream(issueBills).collect(Collectors.toMap(issueBill -> issueBill.getLong("nominatebill.id"), issueBill -> issueBill, (v1, v2) -> v1));

        Set<Long> nominateIds = issueBillMap.keySet();
        // Only release bills still in not-triggered status receive the signing data.
        DynamicObject[] releaseBills = RELEASE_BILL_REPOSITORY.query(
                "id,signer,signdate,relsprinttpl,nominatebill,modifier,modifytime",
                new QFilter[]{
                        new QFilter("nominatebill", "in", nominateIds),
                        new QFilter("releasestatus", "=", ReleaseStatusEnum.NOT_TRIGGER.getNum())
                });

        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        Arrays.stream(releaseBills).forEach(releaseBill -> {
            // The lookup always finds an entry, since the query was limited to the map's keys.
            DynamicObject issueBill = issueBillMap.get(releaseBill.getLong("nominatebill.id"));
            // The issue handler, issue time and notice document become the signer, sign date and
            // print template.
            releaseBill.set("signer", issueBill.get("issuehandler"));
            releaseBill.set("signdate", issueBill.get("issuetime"));
            releaseBill.set("relsprinttpl", issueBill.get("appnoticedoc"));
            releaseBill.set("modifier", currUserId);
            releaseBill.set("modifytime", currDate);
        });
        // Saves all changed bills together.
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
    }

    /**
     * Saves the given bills as they are, without changing any field.
     */
    public void update(DynamicObject[] releaseBills) {
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
    }

    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        // Only a completed release bill counts as effective; queryOne returns a single record.
        QFilter statusFilter = new QFilter("releasestatus", "=", ReleaseStatusEnum.COMPLETED.getNum());
        String selectProperties = "id,relsprinttpl,releasetime,relsbatchnum,relsfilenum";
        return RELEASE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[] {nominateQFilter, statusFilter});
    }

    /**
     * 根据当前登录用户权限标识和权限状态查询发布权限内的数据
     * @param selectProperties
     * @param statusList
     * @param permItemId
     * @return
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Starts from the permission filters for the given user and permission item. The list must
        // accept further filters, since more are added below.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointrelease", userId, permItemId);
        // A null or empty status list means bills in any status are returned.
        if (!CollectionUtils.isEmpty(statusList)) {
            // 查询对应状态的
            QFilter qFilter = new QFilter("releasestatus", "in", statusList);
            qFilters.add(qFilter);
        }

        // The user must be among the bill's handlers.
        QFilter userFilter = new QFilter("handler.fbasedataid_id", "in", userId);
        qFilters.add(userFilter);
        // Leaves out release bills whose nomination bill is still waiting for appointment.
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);

        return RELEASE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }


}
