/*
 * Facade over DismissBillDomainService for reading dismissal bills by id or by employee and for
 * batch updates; each method creates its own domain service, so calls share no state.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.dismiss.service.DismissBillDomainService;

public class DismissBillApplicationService {

	/**
	 * 根据id获取单据信息
	 */
	public DynamicObject getDismissBillById(final String selectedProperties, final long pkId) {
		// Wraps the single id in a one-element list and reuses the list overload; when nothing
		// matches, null is returned instead of throwing, so callers must check for it.
		DynamicObject[] dismissBills = getDismissBillById(selectedProperties, Collections.singletonList(pkId));
		return dismissBills.length > 0 ? dismissBills[0] : null;
	}

	/**
	 * 根据id获取单据信息
	 */
	public DynamicObject[] getDismissBillById(final String selectedProperties, List<Long> pkIds) {
		DismissBillDomainService dismissBillDomainService = new DismissBillDomainService();
		return dismissBillDomainService.getDismissBillById(selectedProperties, pkIds);
	}

	public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
		DismissBillDomainService dismissBillDomainService = new DismissBillDomainService();
		return dismissBillDomainService.getDismissBillInAppointByEmployee(employeeIds);
	}

	public Object[] updateBatch(List<DynamicObject> dynamicObjectList) {
		DismissBillDomainService dismissBillDomainService = new DismissBillDomainService();
		return dismissBillDomainService.updateBatch(dynamicObjectList);
	}
}
