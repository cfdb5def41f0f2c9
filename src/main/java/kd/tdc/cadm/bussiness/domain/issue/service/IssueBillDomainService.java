/*
 * Keeps the issue-stage bill of a nomination in step with that nomination's workflow, reading and
 * writing every record through one repository for the "cadm_appointissue" entity. Each bill is
 * found by its nomination id, and usually also by the matched activity, skipping bills whose
 * status is DEL. A bill is created or reset to UN_TRIGGER when the nomination is submitted. It
 * moves to TOBE_ISSUE when triggered, and from there it can be reset, terminated, or marked DEL
 * when the nomination is withdrawn. The remaining methods are queries used by other services,
 * including one filtered by data permission and handler.
 */
package kd.tdc.cadm.bussiness.domain.issue.service;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * @desc: 签发环节单据域服务
 *
 */
public class IssueBillDomainService implements IActivityBillCommonService {

    private static final Log LOGGER = LogFactory.getLog(IssueBillDomainService.class);

    /**
     * Shared by every method, so every query and save in this class targets the same entity.
     */
    private static final HRBaseServiceHelper ISSUE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointissue");

    /**
     * Reuses the bill already linked to this nomination and activity, or starts an empty one, then
     * overwrites its status, ownership and SLA fields. A bill left over from an earlier submission
     * is therefore reset rather than duplicated, while DEL bills are ignored and a new bill is
     * made beside them.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId,
                                                     List<Long> handlers, int sla) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActvFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne("issuestatus,nominatebill,matchactv,billno,createtime,org,creator,person,handler,billstatus,auditstatus,sla",
                new QFilter[]{nominateFilter, matchActvFilter, nonDelFilter});

        // A missing bill is the normal case on first submission, so it is only logged at info
        // level before an empty object is created.
        if (Objects.isNull(issueBill)) {
            issueBill = ISSUE_BILL_REPOSITORY.generateEmptyDynamicObject();
            LOGGER.info(MessageFormat.format("IssueBillServiceImpl.initIssueBill(): query issue bill fail, bill is null, the params is nominateId[{0}],matchActvId[{1}]",
                    nominateId, matchActivityId));
        }
        issueBill.set("billstatus", "A");
        issueBill.set("auditstatus", "A");
        // UN_TRIGGER means the bill exists but is not yet open for issuing; triggerBill moves it
        // on.
        issueBill.set("issuestatus", IssueStatusEnum.UN_TRIGGER.getNumber());
        issueBill.set("nominatebill", nominateId);
        issueBill.set("matchactv", matchActivityId);
        issueBill.set("billno", nominateBill.getString("billno"));
        issueBill.set("createtime", new Date());
        issueBill.set("org", nominateBill.getLong("org.id"));
        issueBill.set("creator", RequestContext.get().getCurrUserId());
        issueBill.set("sla", sla);
        issueBill.set("person", nominateBill.getLong("person.id"));
        // Handlers go through the shared helper so the multi-valued handler field is filled the
        // same way for every activity bill.
        billCommonDomainService.setActivityBillHandler(issueBill, handlers);
        ISSUE_BILL_REPOSITORY.save(new DynamicObject[]{issueBill});
        LOGGER.info("IssueBillServiceImpl.initIssueBill(): save issue bill finish");
        return issueBill;
    }

    /**
     * Opens an existing bill for issuing. It sets TOBE_ISSUE, restarts createtime, computes the
     * deadline from the stored SLA, replaces handlers with the approvers and records the workflow
     * instance. If no non-deleted bill exists, null is returned and nothing is saved.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actvIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne("billno,issuestatus,createtime,handler,billstatus,auditstatus,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actvIdFilter, notDelFilter});
        if (Objects.isNull(issueBill)) {
            LOGGER.error(MessageFormat.format("IssueBillServiceImpl.trigger(): trigger issue bill fail, issue bill is null, nominateId is {0}, activityId is {1}", nominateId, activityId));
            return issueBill;
        }
        LOGGER.info(MessageFormat.format("IssueBillServiceImpl.trigger(): query issue bill finish, billno is {0}", issueBill.getString("billno")));

        issueBill.set("billstatus", "A");
        issueBill.set("auditstatus", "A");
        issueBill.set("issuestatus", IssueStatusEnum.TOBE_ISSUE.getNumber());

        // The same instant is used for both createtime and the deadline base, so the two stay
        // consistent.
        Date nowDate = new Date();
        issueBill.set("createtime", nowDate);
        int sla = issueBill.getInt("sla");
        // The deadline is now plus sla hours. For example, sla 24 at 09:00 gives 09:00 the next
        // day. When sla is 0, the deadline field is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            issueBill.set("deadline", cal.getTime());
        }
        billCommonDomainService.setActivityBillHandler(issueBill, approverIds);
        issueBill.set("instanceid", instanceId);
        ISSUE_BILL_REPOSITORY.save(new DynamicObject[]{issueBill});
        LOGGER.info("IssueBillServiceImpl.trigger(): save issue bill finish");
        return issueBill;
    }

    /**
     * Matches on the nomination and skips DEL bills, with no activity filter, and returns the bill
     * it found, or null, after resetting its status.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = {new QFilter("nominatebill", QCP.equals, nominateId),
                new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber())};
        DynamicObject nextBill = ISSUE_BILL_REPOSITORY.queryOne("issuestatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("issuestatus", IssueStatusEnum.UN_TRIGGER.getNumber());
            ISSUE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    /**
     * Withdrawal is allowed only while the bill is TOBE_ISSUE. A missing bill maps to an empty
     * status, so it fails the check and returns the localized message.
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = {new QFilter("nominatebill", QCP.equals, nominateId),
                new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber())};
        DynamicObject nextBill = ISSUE_BILL_REPOSITORY.queryOriginalOne("id,issuestatus", filters);
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("issuestatus");
        if (!HRStringUtils.equals(status, IssueStatusEnum.TOBE_ISSUE.getNumber())) {
            return Tuple.create(false, ResManager.loadKDString("操作失败。仅可撤销签发状态为“待签发”的数据。", "IssueBillDomainService_0", "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(true, "");
    }

    /**
     * Puts every given bill back to UN_TRIGGER in one batch update. An empty array only runs an
     * empty update.
     */
    public void rejectBill(DynamicObject[] issueBills) {
        Arrays.stream(issueBills).forEach(bill -> {
            bill.set("issuestatus", IssueStatusEnum.UN_TRIGGER.getNumber());
        });
        ISSUE_BILL_REPOSITORY.update(issueBills);
    }

    /**
     * pkIds is used in an IN filter, so the result holds at most one bill per id, in no guaranteed
     * order.
     */
    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject[] queryOriginalIssueBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return ISSUE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Returns null when the nomination has no non-deleted bill.
     */
    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateIdFilter, notDelFilter});
    }

    /**
     * Called after a nomination is withdrawn. A bill that was already triggered is marked DEL and
     * flagged so the caller can notify its handlers. A bill still UN_TRIGGER is returned unchanged
     * with false. When no bill exists, the result is (null, false).
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActvIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDeleteFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne("billno,issuestatus,instanceid,handler",
                new QFilter[]{nominateIdFilter, matchActvIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        if (issueBill != null && !IssueStatusEnum.UN_TRIGGER.getNumber().equals(issueBill.getString("issuestatus"))) {
            needSendMsg = true;
            issueBill.set("issuestatus", IssueStatusEnum.DEL.getNumber());
            ISSUE_BILL_REPOSITORY.updateDataOne(issueBill);
        }
        return Tuple.create(issueBill, needSendMsg);
    }

    /**
     * Terminates only bills in TOBE_ISSUE, marking bill, audit and issue status as finished,
     * sending a stop message to their handlers and returning them.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);

        DynamicObject[] issueBills = ISSUE_BILL_REPOSITORY.query(
                "id,billstatus,auditstatus,issuestatus,modifier,modifytime,nominatebill,handler,instanceid", new QFilter[]{nominateIdQFilters});
        // Termination is allowed only from TOBE_ISSUE, so bills in any other status are skipped
        // unchanged.
        List<String> canTerminatedStatusList = Lists.newArrayList(IssueStatusEnum.TOBE_ISSUE.getNumber());
        if (!HRArrayUtils.isEmpty(issueBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            // A return inside the lambda skips only the current bill. A bill with no handlers is
            // still marked terminated and saved at the end, but gets no message and is left out of
            // the returned list.
            Arrays.stream(issueBills).forEach(issueBill -> {
                String issueStatus = issueBill.getString("issuestatus");
                if (!canTerminatedStatusList.contains(issueStatus)) {
                    return;
                }
                issueBill.set("billstatus", "F");
                issueBill.set("auditstatus", "F");
                issueBill.set("issuestatus", IssueStatusEnum.TERMINATED.getNumber());
                issueBill.set("modifytime", date);
                issueBill.set("modifier", currUserId);
                Long issueBillId = issueBill.getLong("id");
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(issueBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The message links to this bill's form page by its primary key.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_appointissue").setParameter("formPkId", String.valueOf(issueBillId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, issueBill.getLong("nominatebill.id"),
                        "cadm_appointissue", "cadm_stop", issueBillId);
                terminateSuccessActivityBills.add(issueBill);
            });
            // All queried bills are written back, including those skipped unchanged, so the status
            // changes made in the loop are persisted in one call.
            ISSUE_BILL_REPOSITORY.update(issueBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        return queryOneByNominateId("handler", nominateId);
    }

    /**
     * Only a bill already in HAS_ISSUED status counts, and its notice document and batch fields
     * are read. Null is returned when nothing has been issued yet.
     */
    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter statusFilter = new QFilter("issuestatus", QCP.equals, IssueStatusEnum.HAS_ISSUED.getNumber());
        String selectProperties = "id,appnoticedoc,issuetime,issuebatchnum";
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    /**
     * Returns every bill sharing the given issue batch number, in any status.
     */
    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{new QFilter(
                "issuebatchnum", QCP.equals, batchNum
        )});
    }

    public void update(DynamicObject[] dynamicObjects) {
        ISSUE_BILL_REPOSITORY.updateDatas(dynamicObjects);
    }

    /**
     * Combines the permission filters for the user with an optional status filter, a check that
     * the user is among the bill's handlers, and a rule that the linked nomination is not in
     * WAIT_APPOINT. A null or empty statusList means any status. The filters are appended to the
     * list returned by PermissionUtil, so that list must accept additions.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointissue", userId, permItemId);
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("issuestatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }
        // fbasedataid_id targets the user ids inside the multi-valued handler field, so a bill
        // matches when the user is any one of its handlers.
        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals,
                AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return ISSUE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

}
