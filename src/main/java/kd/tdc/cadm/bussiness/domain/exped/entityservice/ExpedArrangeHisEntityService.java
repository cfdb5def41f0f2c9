/*
 * Gives probation-examination names to the arrangement-record operations inherited from
 * ArrangeHisSupport. The superclass is set up with the record entity and the "expedbill" field,
 * and each public method passes its arguments unchanged to one inherited method.
 */
package kd.tdc.cadm.bussiness.domain.exped.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ArrangeHisSupport;

/** Arrangement records of probation examination bills ("cadm_expedarrangehis"). */
public class ExpedArrangeHisEntityService extends ArrangeHisSupport {
    public ExpedArrangeHisEntityService() {
        super("cadm_expedarrangehis", "expedbill");
    }

    public Object saveByExpedBill(long expedId, long examPlanId) {
        return save(expedId, examPlanId);
    }

    public void terminationExpedHis(long expedId, long keptRecordId) {
        terminateOthers(expedId, keptRecordId);
    }

    public DynamicObject getExpedArrangeHisById(String selectProperties, long id) {
        return byId(selectProperties, id);
    }
}
