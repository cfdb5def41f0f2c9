package kd.tdc.cadm.bussiness.application.external;

import java.util.Set;

/** Reads the talent files. */
public class TalentService {
    /** The employees that have a talent file. */
    public Set<Long> getAllEmployeesFromTalent() {
        return ExternalDataService.employeesOf("tdcs_talentfile");
    }
}
