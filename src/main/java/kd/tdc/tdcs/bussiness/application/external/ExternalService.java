package kd.tdc.tdcs.bussiness.application.external;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;

/** Personnel data shared by the talent applications. */
public class ExternalService {
    private static final HRBaseServiceHelper EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");

    /**
     * For each person with an employee, whether one of its employees is in service
     * ("laborrelstatus" "1"); a person without an employee is left out.
     */
    public static Map<Long, Boolean> checkEmployeeStatusByPersonIds(List<Long> personIds) {
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject employee : EMPLOYEE.query("person,laborrelstatus", new QFilter[]{new QFilter("person", "in", personIds)})) {
            result.merge(employee.getLong("person"), "1".equals(employee.getString("laborrelstatus")), Boolean::logicalOr);
        }
        return result;
    }

    /** Current position relations of the service periods (depemp) as maps. */
    public static List<Map<String, Object>> listDataEmpOrgrels(List<Long> depEmpIds) {
        QFilter filter = new QFilter("depemp", "in", depEmpIds).and("iscurrentversion", "=", "1");
        return ExternalDataService.getHrpiCommonInfoByFilter("", filter, "hrpi_empposorgrel");
    }

    public Map<Long, DynamicObject> getEmpPosOrgRel(String select, List<Object> ids) {
        return ExternalDataService.getEmpPosOrgRel(select, ids.stream().map(id -> Long.valueOf(String.valueOf(id)))
                .collect(Collectors.toList()));
    }

    /** Job levels and grades of the employees. */
    public DynamicObject[] queryEmpJobLevelByEmpIds(Set<Long> employeeIds) {
        return new HRBaseServiceHelper("hrpi_empjobrel").query("employee,joblevel,jobgrade",
                new QFilter[]{new QFilter("employee", "in", employeeIds)});
    }

    /**
     * The business unit serving an admin org in a business field: the org's own unit row, or 0
     * when there is none.
     */
    public long getBuIdByAdminOrgId(long adminOrgId, long personId, long businessField) {
        DynamicObject unit = new HRBaseServiceHelper("haos_adminorgbu").queryOne("bu", new QFilter[]{
                new QFilter("adminorg", "=", adminOrgId), new QFilter("businessfield", "=", businessField)});
        return unit == null ? 0L : unit.getLong("bu");
    }

}
