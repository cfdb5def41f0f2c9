package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.CadmTestSupport;

public class TenureApplicationServiceTest extends CadmTestSupport {
    @Test
    public void tenureGenerationIsRefusedWithoutALicence() {
        DynamicObject employee = ref("hrpi_employee", 4001L);
        employee.set("person_id", 3001L);
        DynamicObject relation = save("tdcs_relational", "employee", employee, "empposrel", 1L, "ispull", false);

        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> new TenureApplicationService().generateTenure());

        assertEquals("no licence for cadm_tenure", refused.getMessage());
        assertEquals(0, all("cadm_tenure").length);
        assertEquals(false, load("tdcs_relational", relation.getLong("id")).getBoolean("ispull"));
    }
}
