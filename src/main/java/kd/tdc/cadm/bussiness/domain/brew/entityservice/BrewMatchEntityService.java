/*
 * Reads and rewrites the per-condition match results of brew bill candidates. saveBrewMatchData
 * removes an employee's existing rows for the bill before building new ones, then saves the new
 * rows of all employees in one batch at the end. Employees absent from matchData keep their
 * earlier results.
 */
package kd.tdc.cadm.bussiness.domain.brew.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;

/** Match results of brew candidates ("cadm_brewmatch"): one row per bill, employee and condition. */
public class BrewMatchEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("cadm_brewmatch");

    /**
     * All results of the bill, across every employee and condition.
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        return HELPER.query("", new QFilter[]{new QFilter("brewbill", "=", brewBillId)});
    }

    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        return HELPER.query("", new QFilter[]{new QFilter("brewbill", "=", brewBillId), new QFilter("employee", "=", employeeId)});
    }

    /** Replaces the results of the employees in matchData. */
    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        List<DynamicObject> rows = new ArrayList<>();
        matchData.forEach((employeeId, matches) -> {
            // Old rows are deleted one by one straight away, while the new rows are saved only
            // together after the loop.
            Arrays.stream(queryBrewMatchResult(brewBillId, employeeId)).forEach(old -> HELPER.deleteOne(old.getPkValue()));
            matches.forEach(match -> {
                // One row per BrewMatchBo, so an employee mapped to an empty list ends up with no
                // rows for the bill.
                DynamicObject row = HELPER.generateEmptyDynamicObject();
                row.set("brewbill", brewBillId);
                row.set("employee", employeeId);
                row.set("matchitem", match.getMatchItem());
                row.set("ismatch", match.isMatched());
                rows.add(row);
            });
        });
        // Single batch save for all employees; with empty matchData the saved array is empty.
        HELPER.save(rows.toArray(new DynamicObject[0]));
    }
}
