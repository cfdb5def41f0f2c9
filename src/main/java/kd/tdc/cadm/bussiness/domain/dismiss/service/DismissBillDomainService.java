package kd.tdc.cadm.bussiness.domain.dismiss.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/** Dismissal bills ("cadm_dismissbill"). */
public class DismissBillDomainService {
    private static final HRBaseServiceHelper DISMISS = new HRBaseServiceHelper("cadm_dismissbill");

    public DynamicObject[] getDismissBillById(String selectProperties, List<Long> ids) {
        return DISMISS.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** The dismissal bills of the employees that are being handled. */
    public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        return DISMISS.query("", new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("appointstatus", "=", AppointStatusEnum.ING_APPOINT.getVal())});
    }

    public DynamicObject[] queryDismissBillsByStatus(String selectProperties, List<String> statusList, Long personId) {
        return DISMISS.query(selectProperties, new QFilter[]{new QFilter("appointstatus", "in", statusList),
                new QFilter("person", "=", personId)});
    }

    public Object[] updateBatch(List<DynamicObject> bills) {
        return DISMISS.save(bills.toArray(new DynamicObject[0]));
    }

    public void updateData(DynamicObject[] bills) {
        DISMISS.update(bills);
    }
}
