/*
 * Keeps appointment audit bills in the cadm_appointaudit entity, each tied to one nominate bill
 * and one matched activity. Submitting a nominate bill creates the audit bill, or resets an
 * existing one, to not-triggered; initByAuditScheme can then copy audit items into it from a
 * scheme, and triggerBill moves it to to-be-audited with approvers, a workflow instance and an
 * optional deadline. Other calls roll it back to not-triggered, mark it deleted on unsubmit, or
 * terminate it and notify its handlers. Several lookups skip deleted bills, so after a deleted
 * bill a new submit builds a fresh one for the same nominate bill and activity.
 */
package kd.tdc.cadm.bussiness.domain.appointaudit.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.appointaudit.entityservice.AuditSchemeEntityService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * @desc 任免审批单逻辑处理
 */

public class AppointAuditDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(AppointAuditDomainService.class);

    /**
     * Shared static helper for the cadm_appointaudit entity; every read and write in this class
     * goes through it.
     */
    private static final HRBaseServiceHelper APPOINT_AUDIT_REPOSITORY = new HRBaseServiceHelper(
            "cadm_appointaudit");

    /**
     * Finds the live (non-deleted) audit bill for this nominate bill and activity, or builds an
     * empty one, then resets its status to not-triggered and overwrites its header fields.
     * Resubmitting therefore updates the same bill instead of adding a second one. The audit entry
     * rows are left as loaded.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId,
                                                     List<Long> handlers, int sla) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter matchActvFilter = new QFilter("matchactv", "=", matchActivityId);
        QFilter nonDelFilter = new QFilter("appoauditstatus", "!=",
                AppointAuditStatusEnum.DEL.getNumber());
        // 完整属性
        LOG.info("init# query appointaudit start");
        // The audit scheme and audit entry columns are selected along with the header fields being
        // written.
        DynamicObject appointAudit = APPOINT_AUDIT_REPOSITORY.queryOne(
                "appoauditstatus,nominatebill,matchactv,billno,createtime,org,creator,person,handler,auditscheme,auditentry.audititem,auditentry.require,sla",
                new QFilter[] {nominateFilter, matchActvFilter, nonDelFilter});
        if (Objects.isNull(appointAudit)) {
            appointAudit = APPOINT_AUDIT_REPOSITORY.generateEmptyDynamicObject();
        }
        appointAudit.set("appoauditstatus",
                AppointAuditStatusEnum.NOT_TRIGGER.getNumber());
        appointAudit.set("nominatebill", nominateId);
        appointAudit.set("matchactv", matchActivityId);
        appointAudit.set("billno", nominateBill.getString("billno"));
        // The creation time is set again to the trigger time when triggerBill runs.
        appointAudit.set("createtime", new Date());
        appointAudit.set("org", nominateBill.getLong("org.id"));
        // The creator is the user of the current request, not the creator of the nominate bill.
        appointAudit.set("creator", RequestContext.get().getCurrUserId());
        appointAudit.set("sla", sla);
        appointAudit.set("person", nominateBill.getLong("person.id"));
        // These handlers are replaced by the approver list when the bill is triggered.
        billCommonDomainService.setActivityBillHandler(appointAudit, handlers);
        APPOINT_AUDIT_REPOSITORY.save(new DynamicObject[] {appointAudit});
        LOG.info("init# save appointAudit end");
        return appointAudit;
    }

    /**
     * Copies the audit items of the given scheme into the bill's audit entry and saves it with
     * updateDataOne. The bill must already carry its auditentry collection, as loaded by
     * initAfterSubmitNominateBill. When the scheme is not found, the bill is left unchanged and
     * nothing is saved.
     */
    public void initByAuditScheme(DynamicObject appointAudit, Long auditSchemeId) {
        AuditSchemeEntityService auditSchemeEntityService = new AuditSchemeEntityService();
        LOG.info("initByAuditScheme start, auditSchemeId is {}, billno {}", auditSchemeId,
                appointAudit.getString("billno"));
        DynamicObject auditScheme = auditSchemeEntityService.queryAuditScheme(
                "number,sourcevid,audititementry.audititem,audititementry.require", auditSchemeId,
                "1");
        // 审查方案不存在时不做处理
        if (HRObjectUtils.isEmpty(auditScheme)) {
            LOG.error("initByAuditScheme error, auditScheme is empty, auditSchemeId is {}, billno {}",
                    auditSchemeId, appointAudit.getString("billno"));
            return;
        }
        // The bill stores the scheme's sourcevid rather than the id of the queried scheme row;
        // audit items are stored the same way below.
        appointAudit.set("auditscheme", auditScheme.getLong("sourcevid"));
        // 审批关联内容
        DynamicObjectCollection auditEntry = appointAudit.getDynamicObjectCollection(
                "auditentry");
        // Clearing first makes a rerun replace the items instead of appending duplicates; a scheme
        // with no items leaves the entry empty.
        auditEntry.clear();
        DynamicObjectCollection auditItems = auditScheme.getDynamicObjectCollection(
                "audititementry");
        for (DynamicObject auditItem : auditItems) {
            DynamicObject item = auditEntry.addNew();
            item.set("audititem",
                    auditItem.getLong("audititem.sourcevid"));
            item.set("require", auditItem.getString("require"));
        }
        APPOINT_AUDIT_REPOSITORY.updateDataOne(appointAudit);
        LOG.info("initByAuditScheme end");
    }

    /**
     * 触发任免审批单
     *
     * @param nominateId 任免单id
     * @return 触发成功的任免审批单
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        // Returns null when no live bill exists for the nominate bill and activity; otherwise the
        // handlers are replaced with approverIds before saving.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actvIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDelFilter = new QFilter("appoauditstatus", "!=",
                AppointAuditStatusEnum.DEL.getNumber());

        LOG.info("trigger# query appointaudit start");
        DynamicObject appointAudit = APPOINT_AUDIT_REPOSITORY.queryOne(
                "billno,billstatus,auditstatus,appoauditstatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[] {nominateIdFilter, actvIdFilter, notDelFilter});
        LOG.info("trigger# query appointaudit end");

        // 异常情况，单据不存在
        if (Objects.isNull(appointAudit)) {
            LOG.error("trigger# non appointaudit to be trigger,  nominateId is {}, activityId is {}", nominateId,
                    activityId);
            return null;
        }
        // Both the audit status and the bill status are reset to "A" on every trigger.
        appointAudit.set("auditstatus", "A");
        appointAudit.set("billstatus", "A");
        billCommonDomainService.setActivityBillHandler(appointAudit, approverIds);
        appointAudit.set("appoauditstatus",
                AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        // 处理时效和创建时间
        Date nowDate = new Date();
        appointAudit.set("createtime", nowDate);
        // The sla is a number of hours counted from the trigger time. For example, a trigger at
        // 10:00 with sla 24 gives a deadline of 10:00 the next day. With sla 0 the deadline is not
        // written, so any earlier value stays.
        int sla = appointAudit.getInt("sla");
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            appointAudit.set("deadline", cal.getTime());
        }

        // Links the bill to the workflow instance passed in by the caller.
        appointAudit.set("instanceid", instanceId);
        APPOINT_AUDIT_REPOSITORY.save(new DynamicObject[] {appointAudit});
        LOG.info("trigger# save appointAudit end");

        return appointAudit;
    }

    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // Matches on the nominate bill and skips deleted bills, with no activity condition; when
        // nothing matches, the result is returned unsaved.
        QFilter[] filters = new QFilter[] {new QFilter("nominatebill",
                "=", nominateId), new QFilter("appoauditstatus", "!=",
                AppointAuditStatusEnum.DEL.getNumber())};
        DynamicObject nextBill =
                APPOINT_AUDIT_REPOSITORY.queryOne("appoauditstatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("appoauditstatus",
                    AppointAuditStatusEnum.NOT_TRIGGER.getNumber());
            APPOINT_AUDIT_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[] {new QFilter("nominatebill",
                "=", nominateId), new QFilter("appoauditstatus", "!=",
                AppointAuditStatusEnum.DEL.getNumber())};
        // A missing bill yields an empty status, so unsubmit is refused both for a missing bill
        // and for any status other than to-be-audited.
        DynamicObject nextBill =
                APPOINT_AUDIT_REPOSITORY.queryOriginalOne("id,appoauditstatus", filters);
        String status = HRObjectUtils.isEmpty(nextBill) ? "" :
                nextBill.getString("appoauditstatus");
        if (!HRStringUtils.equals(status, AppointAuditStatusEnum.TO_BE_AUDIT.getNumber())) {
            return Tuple.create(false,
                    ResManager.loadKDString("操作失败。仅可撤销审查状态为“待审查”的数据。", "AppointAuditDomainService_0",
                            "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(true, "");
    }

    /**
     * 驳回任免审批单
     *
     * @param auditBills 任免审批单
     */
    public void rejectBill(DynamicObject[] auditBills) {
        // 回退到未触发的状态
        Arrays.stream(auditBills).forEach(auditBill -> auditBill.set(
                "appoauditstatus", AppointAuditStatusEnum.NOT_TRIGGER.getNumber()));
        // Statuses are changed in memory first, and the whole array is then written in one update.
        APPOINT_AUDIT_REPOSITORY.update(auditBills);
    }

    /**
     * Loads bills by primary key, with only the requested properties.
     */
    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return APPOINT_AUDIT_REPOSITORY.query(selectProperties, new QFilter[] {idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return APPOINT_AUDIT_REPOSITORY.queryOne(selectProperties, pkId);
    }

    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter matchActvIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDeleteFilter = new QFilter("appoauditstatus",
                "!=", AppointAuditStatusEnum.DEL.getNumber());
        DynamicObject appointAudit = APPOINT_AUDIT_REPOSITORY.queryOne(
                "billno,appoauditstatus,instanceid,handler",
                new QFilter[] {nominateIdFilter, matchActvIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        if (appointAudit != null && !AppointAuditStatusEnum.NOT_TRIGGER.getNumber()
                .equals(appointAudit.getString("appoauditstatus"))) {
            needSendMsg = Boolean.TRUE;
            appointAudit.set("appoauditstatus",
                    AppointAuditStatusEnum.DEL.getNumber());
            APPOINT_AUDIT_REPOSITORY.updateDataOne(appointAudit);
        }
        return Tuple.create(appointAudit, needSendMsg);
    }

    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        // Terminates the audit bills of the given nominate bills and returns only those whose
        // handlers received a stop message.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] auditBills = APPOINT_AUDIT_REPOSITORY.query(
                "id,billstatus,auditstatus,appoauditstatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[] {nominateIdQFilters});
        // 仅可终止状态为“待审查”的数据。
        List<String> canTerminatedStatusList =
                Lists.newArrayList(AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        if (!HRArrayUtils.isEmpty(auditBills)) {
            // 更新相关任免审批单
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(auditBills).forEach(auditBill -> {
                String auditStatus = auditBill.getString("appoauditstatus");
                // Bills in any status other than to-be-audited are skipped and keep their fields.
                if (!canTerminatedStatusList.contains(auditStatus)) {
                    return;
                }
                // Both the bill status and the audit status become "F", alongside the terminated
                // audit status.
                auditBill.set("billstatus", "F");
                auditBill.set("auditstatus", "F");
                auditBill.set("appoauditstatus",
                        AppointAuditStatusEnum.TERMINATED.getNumber());
                auditBill.set("modifytime", date);
                auditBill.set("modifier", currUserId);
                // 推送任务中心
                Long auditBillId = auditBill.getLong("id");
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(auditBill,
                        "handler");
                // A terminated bill without handlers is still saved by the update below, but it
                // gets no message and is left out of the returned list.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The message links to the audit bill form, passing the bill's id as formPkId.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),
                        "cadm_appointaudit")
                        .setParameter("formPkId", String.valueOf(auditBillId))
                        .builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds,
                        auditBill.getLong("nominatebill.id"),
                        "cadm_appointaudit",
                        "cadm_stop", auditBillId);
                terminateSuccessActivityBills.add(auditBill);
            });
            // Writes back every queried bill, including the skipped ones, whose values were not
            // modified.
            APPOINT_AUDIT_REPOSITORY.update(auditBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", "=",
                nominateId);
        QFilter notDelFilter = new QFilter("appoauditstatus", "!=",
                AppointAuditStatusEnum.DEL.getNumber());
        return APPOINT_AUDIT_REPOSITORY.queryOne("handler",
                new QFilter[] {nominateQFilter, notDelFilter});
    }

    /**
     * 单据是否存在，并且审查状态为“完成”
     */
    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        // Returns null unless the nominate bill has an audit bill whose status is complete.
        QFilter nominateFilter = new QFilter("nominatebill", "=", appointId);
        QFilter completeFilter = new QFilter("appoauditstatus", "=",
                AppointAuditStatusEnum.COMPLETE.getNumber());
        return APPOINT_AUDIT_REPOSITORY.queryOne(selectProperties,
                new QFilter[] {nominateFilter, completeFilter});
    }

    /**
     * Returns bills the user may see and also handles: it combines the permission filters for
     * permItemId with a handler match and excludes bills whose nominate bill is still waiting for
     * appointment. A null or empty statusList adds no status filter, so bills in any status are
     * returned.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList,
            String permItemId) {
        List<QFilter> qFilters =
                PermissionUtil.getPermissionQFilter("cadm_appointaudit", userId, permItemId);
        // The handler field holds several users, so the match is made on its basedata id column.
        QFilter userFilter = new QFilter("handler.fbasedataid_id", "in", userId);
        qFilters.add(userFilter);
        // 排除任免状态为“待任免”的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=",
                AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("appoauditstatus", "in", statusList);
            qFilters.add(qFilter);
        }
        return APPOINT_AUDIT_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
