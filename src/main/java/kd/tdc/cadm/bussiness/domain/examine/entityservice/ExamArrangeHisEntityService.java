/*
 * Binds the arrangement history to examine bills in "cadm_examarrangehis", whose bill link field
 * is "examinebill", and offers the base operations under examine names.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import kd.bos.dataentity.entity.DynamicObject;

/** Arrangement records of examine bills ("cadm_examarrangehis"). */
public class ExamArrangeHisEntityService extends ArrangeHisSupport {
    public ExamArrangeHisEntityService() {
        super("cadm_examarrangehis", "examinebill");
    }

    public Object saveByExamineBill(long examineId, long examPlanId) {
        return save(examineId, examPlanId);
    }

    /**
     * Invalidates every arrangement record of the examine bill except keptRecordId.
     */
    public void terminationExamHis(long examineId, long keptRecordId) {
        terminateOthers(examineId, keptRecordId);
    }

    public DynamicObject getExamArrangeHisById(String selectProperties, long id) {
        return byId(selectProperties, id);
    }
}
