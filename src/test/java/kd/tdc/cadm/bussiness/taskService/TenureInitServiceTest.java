/*
 * Checks the first build of tenures from employee position relations. Only a relation on a
 * managing position without a tenure yields one, its org comes from the registered HR business
 * unit lookup, and probation decides its status. A second init adds nothing, so tenures stay at
 * one per managing relation.
 */
package kd.tdc.cadm.bussiness.taskService;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;

public class TenureInitServiceTest extends CadmTestSupport {
    @Before
    public void hrBusinessUnits() {
        // The lookup maps every admin org id in the first argument's key set to business unit 900,
        // which the test then expects as the tenure org.
        HRMServiceHelper.register("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", args -> ((Map<?, ?>) args[0])
                .keySet().stream().map(orgId -> Map.of("adminOrgId", orgId, "hrBuId", 900L)).collect(Collectors.toList()));
    }

    /**
     * Saves a talent file, a position with the given ismanager flag, and a current relation
     * running from epoch to a far-future end date. Probation is recorded only when an end date is
     * passed.
     */
    private void relation(long employeeId, long depEmpId, boolean managingPosition, Date endProbation) {
        save("tdcs_talentfile", "employee", ref("hrpi_employee", employeeId));
        DynamicObject position = save("hbpm_positionhr", "ismanager", managingPosition);
        save("hrpi_empposorgrel", "employee", ref("hrpi_employee", employeeId), "person", ref("hrpi_person", employeeId + 1),
                "depemp", ref("hrpi_depemp", depEmpId), "adminorg", ref("haos_adminorghr", 7001L), "position", position,
                "apositiontype", "1", "isexistprobation", endProbation != null, "endprobation", endProbation, "startdate", new Date(0L),
                "enddate", new Date(32503593600000L), "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
    }

    @Test
    public void buildsOneTenurePerManagingRelationWithoutATenure() {
        // 4002 sits on a non-managing position and gets no tenure; 4001 and 4003 each get one.
        relation(4001L, 5001L, true, null);
        relation(4002L, 5002L, false, null);
        // Probation ends ten days from now, so 4003's tenure is still in probation.
        Date endProbation = new Date(System.currentTimeMillis() + 10L * 24 * 60 * 60 * 1000);
        relation(4003L, 5003L, true, endProbation);

        new TenureInitService().init();

        DynamicObject[] tenures = all("cadm_tenure");
        assertEquals(2, tenures.length);
        assertEquals(4001L, tenures[0].getLong("employee"));
        assertEquals(TenureStatusEnum.ASSUME.getNumber(), tenures[0].getString("tenurestatus"));
        assertEquals(900L, tenures[0].getLong("org"));
        // Without an appointment record, probation decides: positive the day after it ends.
        assertEquals(TenureStatusEnum.PROBATION.getNumber(), tenures[1].getString("tenurestatus"));
        // One day later is 86,400,000 ms added to the probation end.
        assertEquals(endProbation.getTime() + 24L * 60 * 60 * 1000, tenures[1].getDate("prepositivedate").getTime());

        // A second run must leave just the two tenures, at depemp 5001 and 5003.
        new TenureInitService().init();
        assertEquals(List.of(5001L, 5003L), List.of(all("cadm_tenure")).stream().map(t -> t.getLong("depemp")).collect(Collectors.toList()));
    }
}
