/*
 * Queries and saves dismissal bills, which live in the nominate bill entity and are told apart by
 * their apply kind. The employee and status lookups add the DISMISS_KIND filter; the lookup by id
 * does not, so it returns any nominate bill with those ids. Writes go through save or update on
 * the same helper.
 */
package kd.tdc.cadm.bussiness.domain.dismiss.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/** Dismissal bills: nominate bills ("cadm_nominatebill") of the dismissal kind. */
public class DismissBillDomainService {
    private static final HRBaseServiceHelper DISMISS = new HRBaseServiceHelper("cadm_nominatebill");
    /**
     * Reused as the apply-kind condition by each query that must return only dismissal bills.
     */
    private static final QFilter DISMISS_KIND = new QFilter("applykind", "=", ApplyKindEnum.DISMISS.getNumber());

    public DynamicObject[] getDismissBillById(String selectProperties, List<Long> ids) {
        return DISMISS.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** The dismissal bills of the employees that are being handled. */
    public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        // Only bills whose status is ING_APPOINT count as being handled.
        return DISMISS.query("", new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("appointstatus", "=", AppointStatusEnum.ING_APPOINT.getVal()), DISMISS_KIND});
    }

    /**
     * Bills of the person whose appoint status is any of statusList.
     */
    public DynamicObject[] queryDismissBillsByStatus(String selectProperties, List<String> statusList, Long personId) {
        return DISMISS.query(selectProperties, new QFilter[]{new QFilter("appointstatus", "in", statusList),
                new QFilter("person", "=", personId), DISMISS_KIND});
    }

    /**
     * Saves the list as one batch and gives back what save returns.
     */
    public Object[] updateBatch(List<DynamicObject> bills) {
        return DISMISS.save(bills.toArray(new DynamicObject[0]));
    }

    public void updateData(DynamicObject[] bills) {
        DISMISS.update(bills);
    }
}
