/*
 * Static read and write helpers over the platform's HR entities for cadre management: personnel
 * position relations, job relations, persons, change categories, appoint/remove relations, and the
 * manager flags of positions, jobs and standard positions. Most reads build a QFilter, query
 * through a new HRBaseServiceHelper for the entity, and return either the rows or maps made by
 * CastUtils.castDynamicToMap. current() limits several relation reads to current, active data.
 * filterManagerEmpPos runs the three manager lookups and keeps only relations held on a managing
 * post. Calls share no state beyond constant entity names.
 */
package kd.tdc.cadm.bussiness.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/** Reads the personnel (hrpi), position, job and change data that cadre management uses. */
public class ExternalDataService {
    private static final String EMP_POS_ORG_REL = "hrpi_empposorgrel";

    /**
     * Only static members, so the class is never instantiated.
     */
    private ExternalDataService() {
    }

    /**
     * Current-version rows with datastatus "1"; listEmpOrgRelByPos, queryEmpposorgrels,
     * getCurrentVersionEmpPosOrgRelByEmpId and queryEmpPosOrgRelByDepEmpId build on it.
     */
    private static QFilter current() {
        return new QFilter("iscurrentversion", "=", "1").and("datastatus", "=", "1");
    }

    /**
     * The ids asked for, limited to rows flagged as managing; the position, standard position and
     * job lookups all use this rule.
     */
    private static QFilter manager(List<Object> ids) {
        return new QFilter("id", "in", ids).and("ismanager", "=", Boolean.TRUE);
    }

    /** The managing positions among positionIds. */
    public static DynamicObject[] queryManagePosition(List<Object> positionIds) {
        return new HRBaseServiceHelper("hbpm_positionhr").query("id", new QFilter[]{manager(positionIds)});
    }

    public static List<Object> queryManageStandardPosition(List<Object> standardPositionIds) {
        return ids(new HRBaseServiceHelper("hbpm_stposition").query("id", new QFilter[]{manager(standardPositionIds)}));
    }

    public static List<Object> queryManageJob(List<Object> jobIds) {
        return ids(new HRBaseServiceHelper("hbjm_jobhr").query("id", new QFilter[]{manager(jobIds)}));
    }

    private static List<Object> ids(DynamicObject[] rows) {
        // Primary keys of the rows in query order, kept as Objects so they can be compared with
        // the raw id values read from relation maps.
        return Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Current position relations of the ids in "signList"; "sign" names the field they are
     * ("position", "job" or "stdposition"). Gives {"success": true, "data": [relation maps]}.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> listEmpOrgRelByPos(Map<String, Object> param) {
        List<Object> signList = (List<Object>) param.get("signList");
        // The field name comes from the caller's "sign" entry, so the same method filters by
        // position, job or standard position ids.
        QFilter filter = current().and((String) param.get("sign"), "in", signList);
        Object dateOne = param.get("dateOne");
        // The end-date bound is added only when "dateOne" is a Date; any other value, or none, is
        // ignored rather than failing.
        if (dateOne instanceof Date) {
            filter.and("enddate", "<=", dateOne);
        }
        Map<String, Object> result = new HashMap<>();
        // "success" is set to true unconditionally; a failing query shows up as an exception
        // instead.
        result.put("success", Boolean.TRUE);
        result.put("data", getHrpiCommonInfoByFilter("", filter, EMP_POS_ORG_REL));
        return result;
    }

    /** Current position relations of the persons, grouped by person; isPrimary "1" keeps primary ones. */
    public static Map<Long, List<Map<String, Object>>> queryEmpposorgrels(List<Long> personIds, String isPrimary) {
        // isPrimary is matched exactly as passed, so "1" keeps primary relations and any other
        // value keeps the rows whose flag equals it.
        QFilter filter = current().and("person", "in", personIds).and("isprimary", "=", isPrimary);
        // Groups by the "person" value cast to Long; the LinkedHashMap keeps persons in the order
        // their first relation appears in the result.
        return getHrpiCommonInfoByFilter("", filter, EMP_POS_ORG_REL).stream()
                .collect(Collectors.groupingBy(map -> (Long) map.get("person"), LinkedHashMap::new, Collectors.toList()));
    }

    /** Job relations of the employees. */
    public static List<Map<String, Object>> getEmpJobRelObj(List<Long> employeeIds) {
        // Unlike the position relation reads, this has no current-version filter, so historical
        // job relations come back too.
        return getHrpiCommonInfoByFilter("", new QFilter("employee", "in", employeeIds), "hrpi_empjobrel");
    }

    public static DynamicObject getPersonBaseInfoByNumber(String number) {
        return new HRBaseServiceHelper("hrpi_person").queryOne("id,number,name", new QFilter("number", "=", number));
    }

    /** Rows of an hrpi entity matching the filter, as maps. */
    public static List<Map<String, Object>> getHrpiCommonInfoByFilter(String select, QFilter filter, String entity) {
        // Shared entry for the map-shaped reads: one query with a single filter on the named
        // entity, then each row turned into a map.
        return CastUtils.castDynamicToMap(new HRBaseServiceHelper(entity).query(select, new QFilter[]{filter}));
    }

    /** Keeps the position relations on managing positions, jobs or standard positions. */
    public static List<Map<String, Object>> filterManagerEmpPos(List<Map<String, Object>> empPosList) {
        // All three kinds of id are collected from every relation whatever its type, so one query
        // per kind covers all rows.
        List<Object> positions = new ArrayList<>();
        List<Object> jobs = new ArrayList<>();
        List<Object> stdPositions = new ArrayList<>();
        empPosList.forEach(map -> {
            positions.add(map.get("position_id"));
            jobs.add(map.get("job_id"));
            stdPositions.add(map.get("stdposition_id"));
        });
        // The position lookup returns rows, so their keys are taken out here to match the two id
        // lists.
        List<Object> managePositions = ids(queryManagePosition(positions));
        List<Object> manageJobs = queryManageJob(jobs);
        List<Object> manageStdPositions = queryManageStandardPosition(stdPositions);
        // Each relation is checked only against the list for its own "apositiontype"; for example,
        // a POSITION relation whose job is managing but whose position is not is dropped.
        return empPosList.stream().filter(map -> {
            Object type = map.get("apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(type)) {
                return managePositions.contains(map.get("position_id"));
            }
            if (PositionTypeEnum.JOB.getNumber().equals(type)) {
                return manageJobs.contains(map.get("job_id"));
            }
            // Relations of any other type, or with no type, are dropped.
            return PositionTypeEnum.STANDER_POSITION.getNumber().equals(type)
                    && manageStdPositions.contains(map.get("stdposition_id"));
        }).collect(Collectors.toList());
    }

    /** The change categories (rows with "actiontype") configured under a change type. */
    public static DynamicObject[] getChgCategory(long changeType) {
        return new HRBaseServiceHelper("hrpi_chgcategory").query("actiontype",
                new QFilter[]{new QFilter("changetype", "=", changeType)});
    }

    /** Position relations by id. */
    public static Map<Long, DynamicObject> getEmpPosOrgRel(String select, List<Long> ids) {
        // Keyed by id in query order; if an id comes back twice, the merge function keeps the
        // first row.
        return Arrays.stream(new HRBaseServiceHelper(EMP_POS_ORG_REL).query(select, new QFilter[]{new QFilter("id", "in", ids)}))
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row, (first, second) -> first, LinkedHashMap::new));
    }

    public static DynamicObject[] getCurrentVersionEmpPosOrgRelByEmpId(long employeeId, String select) {
        return new HRBaseServiceHelper(EMP_POS_ORG_REL).query(select,
                new QFilter[]{current(), new QFilter("employee", "=", employeeId)});
    }

    /** The current position relation of a service period (depemp) as a map, or null. */
    public static Map<String, Object> queryEmpPosOrgRelByDepEmpId(long depEmpId) {
        List<Map<String, Object>> rels = getHrpiCommonInfoByFilter("",
                current().and("depemp", "=", depEmpId), EMP_POS_ORG_REL);
        // When several current relations share the service period only the first is returned; none
        // gives null.
        return rels.isEmpty() ? null : rels.get(0);
    }

    /**
     * Writes the appoint/remove relation of an appointment record: "datatype" "update" changes the
     * row of "appointrecordid", anything else adds one. Gives {"success", "id"}.
     */
    public static Map<String, Object> insertOrUpdateAppointRemoveRel(Map<String, Object> param) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_appointremoverel");
        DynamicObject row = null;
        // Only "update" looks for an existing row; if that lookup finds nothing the code falls
        // back to a new row, so an update for an unknown record inserts one.
        if ("update".equals(param.get("datatype"))) {
            row = helper.queryOne("", new QFilter("appointrecordid", "=", param.get("appointrecordid")));
        }
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
        }
        // Every param entry, control keys such as "datatype" included, is written to the row under
        // its own key name.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            row.set(entry.getKey(), entry.getValue());
        }
        helper.saveOne(row);
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("id", row.getLong("id"));
        return result;
    }
}
