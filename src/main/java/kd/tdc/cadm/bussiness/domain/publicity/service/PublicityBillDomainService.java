/*
 * Keeps publicity bills in the "cadm_publicity" entity in step with their nominate bill and match
 * activity, all through one shared repository helper. initAfterSubmitNominateBill creates or
 * resets a bill as not triggered, and triggerBill later finds that same bill by nominate, activity
 * and non-deleted status. triggerBill then marks the bill as to be publicized, stamps its time and
 * optional deadline, and binds the handlers and the process instance. doPublicAfterConfirmOp gives
 * eligible bills one shared batch and file number. Unsubmit marks the bill deleted and terminate
 * marks it terminated, while the query methods only read.
 */
package kd.tdc.cadm.bussiness.domain.publicity.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * @description: 公示单
 */
public class PublicityBillDomainService implements IActivityBillCommonService{

    /**
     * Written only by triggerBill, when it finds no bill to trigger.
     */
    private static final Log LOG = LogFactory.getLog(PublicityBillDomainService.class);

    /**
     * 公示单doType
     */
    private static final HRBaseServiceHelper PUBLICITY_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_publicity");

    /**
     * 提交提名单后初始化下游活动单
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {

        // Created for each call and used here only to write the handler field from the given ids.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        long nominateId = nominateBill.getLong("id");
        // 提名单过滤
        QFilter nominateFilter = new QFilter("nominatebill", "=", nominateId);
        // 活动过滤
        QFilter matchActFilter = new QFilter("matchactv", "=", matchActivityId);
        // 排除删除
        QFilter nonDelFilter = new QFilter("pubstatus", "!=", PublicityStatusEnum.DEL.getPubStatus());

        // A bill marked deleted is ignored here. Resubmitting the same nominate bill for the same
        // activity therefore reuses and overwrites the live bill, and after a deletion it creates
        // a fresh one.
        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY
                .queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,pubstatus,sla", new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});
        // With no live bill, a new empty record is built and filled below, and saveOne persists it
        // as a new row.
        if ( HRObjectUtils.isEmpty(publicityBill)) {
            // 公示单初始化
            publicityBill = PUBLICITY_BILL_REPOSITORY.generateEmptyDynamicObject();
        }
        // 状态
        publicityBill.set("pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
        // 提名单
        publicityBill.set("nominatebill", nominateId);
        // 编号
        publicityBill.set("billno", nominateBill.get("billno"));
        // 人员
        publicityBill.set("person", nominateBill.get("person"));
        // 选拔活动
        publicityBill.set("matchactv", matchActivityId);
        // 所属组织
        publicityBill.set("org", nominateBill.get("org"));
        // 创建人
        publicityBill.set("creator", RequestContext.get().getCurrUserId() == 0 ? 1L : RequestContext.get().getCurrUserId());
        // 单据审批时效
        publicityBill.set("sla",sla);
        // 处理人
        billCommonDomainService.setActivityBillHandler(publicityBill,handlers);
        // 持久化公示单
        PUBLICITY_BILL_REPOSITORY.saveOne(publicityBill);
        // The returned bill is the one just saved, with status not triggered, whether it was
        // reused or new.
        return publicityBill;
    }

    /**
     * 触发公示单
     * @param nominateId
     * @param approverIds
     * @return
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {

        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        // These three filters are the same ones initAfterSubmitNominateBill uses, so this finds
        // the bill that method created.
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDelFilter = new QFilter("pubstatus", "!=", PublicityStatusEnum.DEL.getPubStatus());

        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,pubstatus,createtime,handler,instanceid,deadline,sla", new QFilter[]{nominateIdFilter,actIdFilter,notDelFilter});
        // 非法提交
        if (HRObjectUtils.isEmpty(publicityBill)) {
            // Callers get the empty result back unchanged and must check it, because nothing is
            // updated in this case.
            LOG.error("trigger# non publicityBill to be trigger,  nominateId is {}, activityId is {}",nominateId,activityId);
            return publicityBill;
        }
        // 单据状态
        publicityBill.set("billstatus", "A");
        // 审核状态
        publicityBill.set("auditstatus", "A");
        // 公示状态
        publicityBill.set("pubstatus",PublicityStatusEnum.BE_PUBLIC.getPubStatus());
        // 创建时间
        Date nowDate = new Date();
        // The creation time is overwritten with the trigger moment, so it records when publicity
        // started, not when the bill was first initialised.
        publicityBill.set("createtime",nowDate);
        // 如果配置了审批时效
        int sla = publicityBill.getInt("sla");
        // An sla of 0 means no time limit, and any stored deadline is left as it is. With sla 48,
        // triggering at 10:00 on one day gives a deadline of 10:00 two days later.
        if(sla != 0){
            // 更新截至时间
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            // Calendar.HOUR with add shifts by whole hours and rolls over into days and months as
            // needed.
            cal.add(Calendar.HOUR, sla);
            publicityBill.set("deadline",cal.getTime());
        }
        // 更新处理人
        billCommonDomainService.setActivityBillHandler(publicityBill,approverIds) ;
        // 绑定流程实例id
        publicityBill.set("instanceid", instanceId);
        // 持久化
        PUBLICITY_BILL_REPOSITORY.updateDataOne(publicityBill);
        // The returned bill carries the new status, deadline, handlers and instance id written
        // above.
        return publicityBill;
    }

    /**
     * 更新公示状态为未触发
     * @param nominateId
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId){
        // The nominate id filters here and deleted bills are skipped, with no activity check.
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", nominateId),
                new QFilter("pubstatus", "!=", PublicityStatusEnum.DEL.getPubStatus())};
        DynamicObject nextBill = PUBLICITY_BILL_REPOSITORY.queryOne("pubstatus, id", filters);
        // The update happens only when a bill exists, so a missing bill is a silent no-op.
        if(!HRObjectUtils.isEmpty(nextBill)){
            nextBill.set("pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
            PUBLICITY_BILL_REPOSITORY.saveOne(nextBill);
        }
        // The result may be empty, and callers must check it before use.
        return nextBill;
    }

    /**
     * 任免单撤销，判断是否可以撤销
     * @param nominateId
     * @return
     */
    @Override
    public Tuple<Boolean,String> judgeEnableUnSubmit(Long nominateId){
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", nominateId),
                new QFilter("pubstatus", "!=", PublicityStatusEnum.DEL.getPubStatus())};
        // A missing bill gives an empty status below, so it is refused like any status other than
        // to be publicized.
        DynamicObject nextBill = PUBLICITY_BILL_REPOSITORY.queryOriginalOne("id,pubstatus", filters);
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("pubstatus");
        // Unsubmit is allowed only when the status is exactly to be publicized. Every other
        // status, and no bill at all, returns FALSE with the localized message.
        if(!HRStringUtils.equals(status,PublicityStatusEnum.BE_PUBLIC.getPubStatus())){
            return Tuple.create(Boolean.FALSE,ResManager.loadKDString("操作失败。仅可撤销公示状态为“待公示”的数据。", "PublicityBillDomainService_0", "tdc-cadm-business",  new Object [0]));
        }else{
            // On success the message part is an empty string.
            return Tuple.create(Boolean.TRUE,"");
        }
    }

    /**
     * 单查询
     *
     * @param selectProperties
     * @param pkId
     * @return
     */
    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {
        // The lookup is by primary key, and only the listed properties are loaded.
        return PUBLICITY_BILL_REPOSITORY.queryOriginalOne(selectProperties, pkId);
    }

    /**
     * 多查询
     * @param selectProperties
     * @param pkId
     * @return
     */
    public DynamicObject[] queryOriginalById(String selectProperties, Object pkId) {
        // The "in" filter receives pkId as given, so the caller passes the ids to match.
        QFilter idFilter = new QFilter("id", "in", pkId);
        return PUBLICITY_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 查询公示单
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryPublicityBillById(String selectProperties, List<Object> pkIds) {
        // The same id match as queryOriginalById, but it reads through query with a list of ids.
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 查询公示单
     * @param appointId
     * @return
     */
    public DynamicObject queryPublicityBillByAppointId(String selectProperties, Long appointId){
        // The appoint id is matched against the nominatebill field, and deleted bills are
        // excluded.
        QFilter nominateFilter = new QFilter("nominatebill", "=", appointId);
        QFilter notDelFilter = new QFilter("pubstatus", "!=", PublicityStatusEnum.DEL.getPubStatus());
        return PUBLICITY_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateFilter,notDelFilter});
    }

    /**
     * Bills in every status with this batch number are returned.
     */
    public DynamicObject[] queryByPubBatchNum(String selectProperties,String pubBatchNum){
        QFilter numFilter = new QFilter("pubbatchnum", "=", pubBatchNum);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties,new QFilter[]{numFilter});
    }

    /**
     * 更新公示单
     * @param publicityBill
     * @param publicityStatus
     */
    public void updatePublicityBillByStatus(DynamicObject publicityBill ,String publicityStatus){
        // 生成待公示名单批次编号
        String batchNum = CodeRuleServiceHelper.getNumber("cadm_publicity", publicityBill, String.valueOf(RequestContext.get().getOrgId()));
        // The batch number and the file number come from the code rules of two different entities.
        // Both use this bill and the current org id as input.
        String fileNum = CodeRuleServiceHelper.getNumber("cadm_publicitybasebill", publicityBill, String.valueOf(RequestContext.get().getOrgId()));
        publicityBill.set("pubbatchnum", batchNum);
        publicityBill.set("pubfilenum",fileNum);
        publicityBill.set("modifytime",new Date());
        publicityBill.set("modifier",RequestContext.get().getCurrUserId());
        publicityBill.set("pubstatus",publicityStatus);

        // Status, numbers and modifier are persisted together in one update.
        PUBLICITY_BILL_REPOSITORY.updateOne(publicityBill);
    }

    /**
     * Persists the given bills as they are, with no status checks.
     */
    public void update(DynamicObject[] publicityBills){
        PUBLICITY_BILL_REPOSITORY.updateDatas(publicityBills);
    }

    /**
     * 按确认单记录填写信息更新单据
     * @param infoMap
     * @param pkIds
     * @return
     */
    public Set<String> doPublicAfterConfirmOp(Map<String, Object> infoMap, List<Long> pkIds) {
        // Each value is copied as-is onto every eligible bill, so a key missing from infoMap
        // writes null. Only bills whose status is to be publicized, re-publicized or to be
        // submitted are updated. One batch number and one file number are generated from the first
        // eligible bill and shared by the whole group.
        Object startDate = infoMap.get("pubstartdate");
        Object endDate = infoMap.get("pubenddate");
        Object pubFileId = infoMap.get("pubfile");
        Object pubStatus = infoMap.get("pubstatus");
        Object pubInstruction = infoMap.get("pubinstruction");
        //更新公示单信息
        DynamicObject[] pubBills = PUBLICITY_BILL_REPOSITORY.query("id,pubfilenum,pubbatchnum,pubstatus,pubenddate,pubstartdate,pubinstruction,pubfile,modifier,modifytime,billno", new QFilter[]{
                // 过滤处理
                new QFilter("id", "in", pkIds)});
        // 只有"待公示", "再公示", "待提交"可以进行公示
        Set<String> canPubStatusList = Sets.newHashSet(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(), PublicityStatusEnum.BE_SUBMIT.getPubStatus());
        // 将可发布单据信息放入list中
        List<DynamicObject> canPubBillList = Arrays.stream(pubBills).filter(pubBill -> canPubStatusList.contains(pubBill.getString("pubstatus")))
                .collect(Collectors.toList());
        // 不可发布的单据编号
        Set<String> failedBillNos = Arrays.stream(pubBills).filter(pubBill -> !canPubStatusList.contains(pubBill.getString("pubstatus")))
                .map(pubBill -> pubBill.getString("billno")).collect(Collectors.toSet());
        // 存在可发布的单据
        if (!CollectionUtils.isEmpty(canPubBillList)) {
            // 生成批次编号
            String batchNum = CodeRuleServiceHelper.getNumber("cadm_publicity", canPubBillList.get(0), String.valueOf(RequestContext.get().getOrgId()));
            // 生成档案编号
            String fileNum = CodeRuleServiceHelper.getNumber("cadm_publicitybasebill", canPubBillList.get(0), String.valueOf(RequestContext.get().getOrgId()));
            // 赋值对应的属性
            canPubBillList.forEach(pubBill -> {
                // 公示开始日期
                pubBill.set("pubstartdate", startDate);
                // 公示结束日期
                pubBill.set("pubenddate", endDate);
                // 公示附件
                pubBill.set("pubfile", pubFileId);
                // 公示状态
                pubBill.set("pubstatus", pubStatus);
                // 公示说明
                pubBill.set("pubinstruction", pubInstruction);
                // 公示档案编号
                pubBill.set("pubfilenum", fileNum);
                // 公示批次编号
                pubBill.set("pubbatchnum", batchNum);
                // 修改人
                pubBill.set("modifier", RequestContext.get().getCurrUserId());
                // 修改日期
                pubBill.set("modifytime", new Date());
            });
            // 更新公示单
            PUBLICITY_BILL_REPOSITORY.update(canPubBillList.toArray(new DynamicObject[0]));
        }
        // Holds the bill numbers of loaded bills whose status was not eligible, and ids that
        // matched no bill are not reported. For example, with three ids of which one bill is in
        // public, that bill's number is returned, and the other two are updated with the same
        // batch and file numbers.
        return failedBillNos;
    }

    /**
     * 撤销提交后更新公示单
     * @param nominateId
     * @return
     */
    @Override
    public Tuple<DynamicObject,Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId){
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDeleteFilter = new QFilter("pubstatus", "!=", PublicityStatusEnum.DEL.getPubStatus());
        // The same nominate, activity and non-deleted filters as triggerBill, so this reaches the
        // bill that was triggered.
        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY.queryOne("id,billno,pubstatus,instanceid,handler", new QFilter[]{nominateIdFilter,actIdFilter,notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        // A bill still not triggered was never shown to anyone, so it stays as it is and no
        // message is flagged. Any other live status becomes deleted, and needSendMsg becomes TRUE.
        if(publicityBill != null && !PublicityStatusEnum.NOT_TRIGGER.getPubStatus().equals(publicityBill.getString("pubstatus"))){
            needSendMsg = Boolean.TRUE;
            publicityBill.set("pubstatus", PublicityStatusEnum.DEL.getPubStatus());
            // 持久化
            PUBLICITY_BILL_REPOSITORY.updateDataOne(publicityBill);
        }
        // The bill in the tuple may be null when nothing matched, and then the flag is FALSE.
        return Tuple.create(publicityBill,needSendMsg);
    }

    /**
     * 批量终止公示单，对应活动终止操作
     * @param appointBillIds
     * @return 操作执行成功之后的公示单（可用于发送消息）
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {

        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // Collects only the bills that were terminated and also had handlers to notify.
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);

        // No deleted-status filter is needed, because deleted is not in the terminable list below,
        // so such bills are skipped.
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] publicityBills = PUBLICITY_BILL_REPOSITORY.query("id,billstatus,auditstatus,pubstatus,modifier,modifytime,nominatebill,handler,instanceid", new QFilter[]{nominateIdQFilters});

        // Only these five statuses can be terminated. Not triggered, deleted, completed and
        // already terminated bills are left unchanged.
        List<String> canTerminatedStatusList = Lists.newArrayList(PublicityStatusEnum.BE_PUBLIC.getPubStatus()
                , PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(),
                PublicityStatusEnum.BE_SUBMIT.getPubStatus(),  PublicityStatusEnum.IN_PUBLIC.getPubStatus());
        // 修改状态
        if(!HRArrayUtils.isEmpty(publicityBills)){
            // One time and one user are read once, so every bill terminated in this batch gets the
            // same modify time and modifier.
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(publicityBills).forEach(publicityBill -> {
                String pubStatus = publicityBill.getString("pubstatus");
                // Inside the lambda, return only skips to the next bill.
                if(!canTerminatedStatusList.contains(pubStatus)){
                    return;
                }
                // 设置状态
                publicityBill.set("billstatus", "F");
                // Bill and audit status are set to "F" together with the terminated publicity
                // status.
                publicityBill.set("auditstatus", "F");
                publicityBill.set("pubstatus", PublicityStatusEnum.TERMINATED.getPubStatus());
                // 修改时间
                publicityBill.set("modifytime", date);
                // 修改人
                publicityBill.set("modifier", currUserId);
                // 发送消息
                Long publicityBillId = publicityBill.getLong("id");
                // If there are no handlers, the bill still keeps its terminated status and is
                // saved by the update below. It is only left out of the message and out of the
                // returned list.
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(publicityBill, "handler");
                if(CollectionUtils.isEmpty(handlerIds)){
                    return;
                }
                // The link opens the form of this publicity bill by its id.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_publicity")
                        .setParameter("formPkId", String.valueOf(publicityBillId)).builder();
                // Sends the "cadm_stop" template to the bill's handlers, passing the referenced
                // nominate bill id and this bill's id.
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, publicityBill.getLong("nominatebill.id"), "cadm_publicity", "cadm_stop", publicityBillId);
                // 添加终止成功的公示单
                terminateSuccessActivityBills.add(publicityBill);
            });
            // 更新公示单
            PUBLICITY_BILL_REPOSITORY.update(publicityBills);
        }
        // The list may be shorter than the number of bills terminated, because bills without
        // handlers are not in it.
        return terminateSuccessActivityBills;
    }

    /**
     * 查询处理人
     * @param nominateId
     * @return
     */
    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Only the handler field of the live bill for this nominate is loaded, and the result may
        // be empty.
        return this.queryPublicityBillByAppointId("handler", nominateId);
    }

    public DynamicObject[] queryByPubStatus(String selectProperties, String pubStatus){
        // An exact match on a single status, with no other filters.
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties,new QFilter[]{new QFilter("pubstatus", "=", pubStatus)});
    }

    /**
     * 根据提名单id查询生效的公示单
     * @param nominateId 提名单id
     * @return
     */
    public DynamicObject getEffectivePublicityBillByNominateId(Long nominateId){
        // 当前提名单过滤
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        // 状态过滤
        QFilter statusFilter = new QFilter("pubstatus", "=", PublicityStatusEnum.COMPLETED.getPubStatus());
        // 加载的属性
        String selectProperties = "id,pubfile,pubstartdate,pubenddate,pubbatchnum";
        // 查询公示单
        return PUBLICITY_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    /**
     * 根据批次编号查询公示单
     * @param selectProperties
     * @param batchNumList
     * @return
     */
    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> batchNumList){
        // Only bills to be effective or in public are matched for these batch numbers.
        List<String> statusList = Lists.newArrayList(PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(),
                PublicityStatusEnum.IN_PUBLIC.getPubStatus()) ;
        // 状态过滤
        QFilter statusFilter = new QFilter("pubstatus", "in", statusList);
        // 批次编号过滤
        QFilter batchNumFilter = new QFilter("pubbatchnum","in",batchNumList);
        // 查询公示单集合
        // The array may be empty when no batch number matches.
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{statusFilter,batchNumFilter});
    }

    /**
     * 根据批次编号查询公示单（无状态过滤）
     */
    public DynamicObject[] getAllByPubBatchNumList(String selectProperties, List<String> batchNumList){
        // 批次编号过滤
        QFilter batchNumFilter = new QFilter("pubbatchnum","in",batchNumList);
        // 查询公示单集合
        // Same batch match as getByPubBatchNumList, but bills in every status are returned.
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{batchNumFilter});
    }

    /**
     * 根据人员分配——权限过滤 查询公示单
     * @param selectProperties
     * @param userId
     * @param statusList
     * @param permItemId
     * @return
     */
    public DynamicObject [] queryByPermission(String selectProperties,long userId,List<String> statusList,String permItemId){
        // 人员字段的名称
        String personFieldKey = "handler";
        // Starts from the permission filters for this entity, user and permission item. The
        // status, handler and appoint-status filters are appended to this list.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_publicity",userId,permItemId);
        // A null or empty status list adds no status filter, so every status passes.
        if(!CollectionUtils.isEmpty(statusList)){
            QFilter qFilter = new QFilter("pubstatus", "in", statusList);
            qFilters.add(qFilter);
        }
        // 人员id过滤
        QFilter userFilter = new QFilter(personFieldKey + ".fbasedataid_id", "in", userId);
        // Matches bills where the user is one of the entries in the multi-valued handler field.
        qFilters.add(userFilter);
        // “待任免”的记录不显示
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        // Hides bills whose nominate bill is still waiting for appointment.
        qFilters.add(appointStatusQFilter);
        // Every collected filter is applied together, so a bill must meet all of them to be
        // returned.
        return PUBLICITY_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
