/*
 * Specializes CoopBillDomainSupport for probation examination cooperation bills by passing the
 * entity name and the "expedbill" and "expedplan" field names to the base. Each method forwards to
 * an inherited operation and adds the status code that operation needs: initData passes
 * NOT_START's code and startCoop passes TO_BE_HANDLED's. The exam plan lookup goes to a fresh
 * ExamPlanEntityService.
 */
package kd.tdc.cadm.bussiness.domain.exped.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.service.CoopBillDomainSupport;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;

/** The probation examination cooperation bills ("cadm_expedcooperate"). */
public class ExpedCoopDomainService extends CoopBillDomainSupport {
    public ExpedCoopDomainService() {
        super("cadm_expedcooperate", "expedbill", "expedplan");
    }

    public DynamicObject queryExpedCoopById(String selectProperties, Long id) {
        return queryCoopById(selectProperties, id);
    }

    /**
     * Passes an empty select string to the same lookup the two-argument overload uses.
     */
    public DynamicObject queryExpedCoopById(Long id) {
        return queryCoopById("", id);
    }

    public DynamicObject[] queryExpedCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        return queryCoopByArrangeRecordId(selectProperties, arrangeRecordId);
    }

    public void updateExpedCoop(DynamicObject expedCoop) {
        updateCoop(expedCoop);
    }

    public DynamicObject startCoop(String coopType, Long coopId) {
        // Only the TO_BE_HANDLED code is passed, so starting always moves a bill to that status,
        // whatever coopType is.
        return start(coopType, coopId, ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
    }

    public List<DynamicObject> initData(DynamicObject expedBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap,
            Map<String, List<Long>> intervieweeMap, long arrangeRecordId) {
        // New bills are handed the NOT_START code; startCoop later moves them on.
        return init(expedBill, examPlan, handlerMap, intervieweeMap, arrangeRecordId, ExpedCoopStatusEnum.NOT_START.getNumber());
    }

    /** The examine plan with the given id, as a one-row array (empty when there is none). */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, long examPlanId) {
        return new ExamPlanEntityService().queryExamPlanEntryById(selectProperties, examPlanId);
    }
}
