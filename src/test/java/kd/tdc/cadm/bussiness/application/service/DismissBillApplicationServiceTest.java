/*
 * Checks that getDismissBillInAppointByEmployee returns only the dismissal bills of the given
 * employees that are still being appointed. It also checks that saving one of them as successful
 * through updateBatch drops it from that list.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

public class DismissBillApplicationServiceTest extends CadmTestSupport {

    @Test
    public void aDismissalLeavesTheInAppointListOnceItIsUpdatedAsDone() {
        String dismiss = ApplyKindEnum.DISMISS.getNumber();
        // Only the first of these four bills fits. The second is already successful, the third
        // belongs to another employee, and the fourth is an appointment, not a dismissal.
        long inAppoint = save("cadm_nominatebill", "applykind", dismiss, "employee", 4001L, "appointstatus", AppointStatusEnum.ING_APPOINT.getVal()).getLong("id");
        save("cadm_nominatebill", "applykind", dismiss, "employee", 4001L, "appointstatus", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        save("cadm_nominatebill", "applykind", dismiss, "employee", 4002L, "appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
        save("cadm_nominatebill", "applykind", ApplyKindEnum.APPOINT.getNumber(), "employee", 4001L, "appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
        DismissBillApplicationService service = new DismissBillApplicationService();

        DynamicObject[] found = service.getDismissBillInAppointByEmployee(List.of(4001L));
        assertEquals(1, found.length);
        assertEquals(inAppoint, found[0].getLong("id"));

        // Loads only appointstatus, changes it and saves the bill back through updateBatch.
        DynamicObject bill = service.getDismissBillById("appointstatus", inAppoint);
        bill.set("appointstatus", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        service.updateBatch(List.of(bill));
        assertEquals(0, service.getDismissBillInAppointByEmployee(List.of(4001L)).length);
    }
}
