/*
 * Checks releasing appointment bills, in a batch and one at a time. A release time of today
 * completes the bill and consents its task. A time two days ahead leaves the bill waiting to take
 * effect, with its task status unset.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;

public class ReleaseBillApplicationServiceTest extends CadmTestSupport {
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Saves a task row under the given id and a release bill awaiting release that points at it,
     * so each bill has its own task to check.
     */
    private static DynamicObject releaseBill(long instanceId) {
        save("hrcs_activityins", "id", instanceId);
        return save("cadm_appointrelease", "instanceid", instanceId, "releasestatus", ReleaseStatusEnum.BE_RELEASE.getNum());
    }

    @Test
    public void aBatchReleasedTodayCompletesAndGoesOnWhileAFutureOneWaits() {
        DynamicObject now = releaseBill(9001L);
        DynamicObject later = releaseBill(9002L);
        ReleaseBillApplicationService service = new ReleaseBillApplicationService();

        // The batch number R1 is passed in the map and must be written to the released bill.
        service.doReleaseForBatchBill(new DynamicObject[]{now}, Map.of("releasetime", new Date(), "relsbatchnum", "R1"));
        // Two days ahead puts this bill in the future case. It must become BE_EFFECTIVE, and its
        // task must keep no status.
        service.doReleaseForBatchBill(new DynamicObject[]{later}, Map.of("releasetime", new Date(System.currentTimeMillis() + 2 * DAY)));

        DynamicObject released = load("cadm_appointrelease", now.getLong("id"));
        assertEquals(ReleaseStatusEnum.COMPLETED.getNum(), released.getString("releasestatus"));
        assertEquals("R1", released.getString("relsbatchnum"));
        assertEquals("consented", load("hrcs_activityins", 9001L).getString("taskstatus"));
        assertEquals(ReleaseStatusEnum.BE_EFFECTIVE.getNum(), load("cadm_appointrelease", later.getLong("id")).getString("releasestatus"));
        assertNull(load("hrcs_activityins", 9002L).get("taskstatus"));
    }

    @Test
    public void aSingleBillReleasedTodayGoesOnWithBatchAndFileNumbers() {
        DynamicObject bill = releaseBill(9003L);
        // The single-bill call takes no map, so the release time is set on the bill itself.
        bill.set("releasetime", new Date());

        // The call must report success.
        assertTrue(new ReleaseBillApplicationService().doReleaseForSingleBill(bill));

        // The checks read the same object that was passed in, not a reloaded copy, and expect both
        // batch and file numbers filled.
        assertEquals(ReleaseStatusEnum.COMPLETED.getNum(), bill.getString("releasestatus"));
        assertNotNull(bill.getString("relsbatchnum"));
        assertNotNull(bill.getString("relsfilenum"));
    }
}
