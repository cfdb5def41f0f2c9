/*
 * Reads and updates probation examination bills through one shared HRBaseServiceHelper bound to
 * "cadm_expedbill", building QFilter conditions on id, person and expedstatus. The result-plan
 * lookup is the only method that uses another service: it delegates to
 * ExamResultPlanEntityService.
 */
package kd.tdc.cadm.bussiness.domain.exped.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamResultPlanEntityService;

/** Probation examination bills ("cadm_expedbill"). */
public class ExpedBillDomainService {
    private static final HRBaseServiceHelper EXPED = new HRBaseServiceHelper("cadm_expedbill");

    public DynamicObject queryOne(String selectProperties, long id) {
        return EXPED.queryOne(selectProperties, id);
    }

    public DynamicObject[] queryExpedBillByIds(String selectProperties, List<Long> ids) {
        return EXPED.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * Both conditions apply to the query, so only this person's bills whose expedstatus code is in
     * the list are returned.
     */
    public DynamicObject[] queryByExpedStatus(String selectProperties, List<String> statusList, Long personId) {
        return EXPED.query(selectProperties, new QFilter[]{new QFilter("expedstatus", "in", statusList),
                new QFilter("person", "=", personId)});
    }

    public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
        return EXPED.query(selectProperties, new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * A new ExamResultPlanEntityService is created on each call, since this class keeps no state
     * besides the helper.
     */
    public DynamicObject queryExamResultPlanByExamResultPlanId(String selectProperties, Long examResultPlanId) {
        return new ExamResultPlanEntityService().queryExamResultPlanById(selectProperties, examResultPlanId);
    }

    public void updateData(DynamicObject[] expedBills) {
        EXPED.update(expedBills);
    }
}
