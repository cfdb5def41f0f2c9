package kd.tdc.cadm.bussiness.application.external;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Reads the talent files. */
public class TalentService {
    /** The employees that have a talent file ("tdcs_talentfile"). */
    public Set<Long> getAllEmployeesFromTalent() {
        return Arrays.stream(new HRBaseServiceHelper("tdcs_talentfile").query("employee", new QFilter[0]))
                .map(row -> row.getLong("employee")).filter(id -> id != 0L).collect(Collectors.toSet());
    }
}
