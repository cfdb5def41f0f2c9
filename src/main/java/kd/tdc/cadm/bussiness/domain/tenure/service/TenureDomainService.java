/*
 * Reads and writes cadre tenures through one HRBaseServiceHelper on "cadm_tenure", with ENTITY
 * naming the same entity for PermissionUtil. Queries combine caller filters, permission filters
 * from PermissionUtil and a status condition, and nonLeave supplies the shared "not LEAVE"
 * condition for tenures still held. The four queryNonLeaveData methods all go through nonLeaveOf,
 * which adds the employee and, optionally, a position, job or standard post condition.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.PermissionUtil;

/** Tenures of cadres ("cadm_tenure"). */
public class TenureDomainService {
    private static final HRBaseServiceHelper TENURE = new HRBaseServiceHelper("cadm_tenure");
    private static final String ENTITY = "cadm_tenure";

    public DynamicObject generateEmptyDynamicObject() {
        return TENURE.generateEmptyDynamicObject();
    }

    public void save(DynamicObject[] tenures) {
        TENURE.save(tenures);
    }

    public void saveOne(DynamicObject tenure) {
        TENURE.saveOne(tenure);
    }

    public void updateData(DynamicObject[] tenures) {
        TENURE.update(tenures);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return TENURE.query(fields, filters);
    }

    public DynamicObject[] queryTenureData(QFilter[] filters, String orderBy) {
        return TENURE.query(filters, orderBy);
    }

    public DynamicObject[] queryEmployeeTenureData(String selectProperties, QFilter[] filters, String orderBy) {
        return TENURE.query(selectProperties, filters, orderBy);
    }

    public DynamicObject[] queryAllOriginalTenure() {
        // The empty filter array puts no condition on the query, so every tenure is read.
        return TENURE.queryOriginalArray("", new QFilter[0]);
    }

    public DynamicObject[] queryTenureDataByIds(String selectProperties, List<Long> ids) {
        return TENURE.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] queryOriginalTenuresByDepEmpIds(String fields, List<Object> depEmpIds) {
        return TENURE.queryOriginalArray(fields, new QFilter[]{new QFilter("depemp", "in", depEmpIds)});
    }

    /** Tenures still held whose planned end date has passed. */
    public DynamicObject[] queryBeEffectiveData() {
        // planenddate is compared with the current moment, not with the start of today, and LEAVE
        // tenures are skipped.
        return TENURE.query("", new QFilter[]{nonLeave(), new QFilter("planenddate", "<", new Date())});
    }

    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // The list PermissionUtil returns is added to, so it must be modifiable.
        List<QFilter> filters = PermissionUtil.getPermissionQFilter(ENTITY, userId, permItemId);
        filters.add(new QFilter("tenurestatus", "in", statusList));
        return TENURE.query(selectProperties, filters.toArray(new QFilter[0]));
    }

    public DynamicObject[] queryByPermissionAndQFilters(String selectProperties, long userId, List<QFilter> qFilters, String permItemId) {
        // The caller's filters are copied first, so the passed list is never modified, and the
        // permission filters are then appended.
        List<QFilter> filters = new ArrayList<>(qFilters);
        filters.addAll(PermissionUtil.getPermissionQFilter(ENTITY, userId, permItemId));
        return TENURE.query(selectProperties, filters.toArray(new QFilter[0]));
    }

    /** Tenures as maps, narrowed by the "employeeId" and "personId" params that are given. */
    public List<Map<String, Object>> getTenureRecord(Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        // Each param that is given adds one equality filter; with neither, the query runs with no
        // conditions and an empty select string.
        if (params.get("employeeId") != null) {
            filters.add(new QFilter("employee", "=", params.get("employeeId")));
        }
        if (params.get("personId") != null) {
            filters.add(new QFilter("person", "=", params.get("personId")));
        }
        return CastUtils.castDynamicToMap(TENURE.query("", filters.toArray(new QFilter[0])));
    }

    public DynamicObject[] queryNonLeaveDataByEmployee(String selectProperties, long employeeId) {
        // The zero id makes nonLeaveOf skip the extra condition, so the null field name is never
        // used.
        return nonLeaveOf(selectProperties, employeeId, null, 0L);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId, long positionId) {
        return nonLeaveOf(selectProperties, employeeId, "position", positionId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndJobId(String selectProperties, long employeeId, long jobId) {
        return nonLeaveOf(selectProperties, employeeId, "job", jobId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndStandardPositionId(String selectProperties, long employeeId, long standardPositionId) {
        return nonLeaveOf(selectProperties, employeeId, "standardpost", standardPositionId);
    }

    /** An id of 0 leaves the field unfiltered, so every non-leave tenure of the employee is given. */
    private DynamicObject[] nonLeaveOf(String selectProperties, long employeeId, String field, long id) {
        // List.of gives an immutable list, so it is copied into an ArrayList before the optional
        // filter is added.
        List<QFilter> filters = new ArrayList<>(List.of(nonLeave(), new QFilter("employee", "=", employeeId)));
        // Because the check is on the id, a caller can pass a null field together with 0, but a
        // real id of 0 can never be filtered on.
        if (id != 0L) {
            filters.add(new QFilter(field, "=", id));
        }
        return TENURE.query(selectProperties, filters.toArray(new QFilter[0]));
    }

    private static QFilter nonLeave() {
        // Uses "!=", so a tenure with any other status code, including ASSUME and PROBATION,
        // counts as held.
        return new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
    }
}
