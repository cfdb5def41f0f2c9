/*
 * Is the contract each activity form's service implements; NominateBillDomainService looks an
 * implementation up by form id through ServiceFactory and casts it. initAfterSubmitNominateBill
 * creates a planned activity's bill, and judgeEnableUnSubmit returns an allowed flag with a reason
 * string.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * The activity bills (review, examine, publicity, audit, issue, release) that a nominate bill
 * moves through.
 */
public interface IActivityBillCommonService {
    DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla);

    DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds);

    DynamicObject updatedToNotTrigger(Long nominateId);

    Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId);

    Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId);

    List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds);

    DynamicObject queryActHandlerByNominateId(Long nominateId);
}
