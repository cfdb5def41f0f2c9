/*
 * Adds the PROBATION tenurestatus condition to the caller's filters, then lets TenureDomainService
 * append the permission filters and run the query.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;

/** Tenures on probation. */
public class ProbationDomainService {
    public DynamicObject[] queryProbationByPermission(String selectProperties, long userId, List<QFilter> qFilters, String permItemId) {
        // Copying leaves the caller's list unchanged and lets an immutable list be passed in.
        List<QFilter> filters = new ArrayList<>(qFilters);
        filters.add(new QFilter("tenurestatus", "=", TenureStatusEnum.PROBATION.getNumber()));
        return new TenureDomainService().queryByPermissionAndQFilters(selectProperties, userId, filters, permItemId);
    }
}
