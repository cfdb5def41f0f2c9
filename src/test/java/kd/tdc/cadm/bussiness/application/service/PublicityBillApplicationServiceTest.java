/*
 * Checks that confirming publicity moves the eligible bills into public status together. Bills
 * awaiting publicity or re-publicized share one batch and file number, while a bill already in
 * public is returned by bill number as a failure and gets nothing written.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;

public class PublicityBillApplicationServiceTest extends CadmTestSupport {

    @Test
    public void confirmedPublicityNumbersTheEligibleBillsAsOneBatchAndReportsTheOthers() {
        long waiting = save("cadm_publicity", "billno", "P1", "pubstatus", PublicityStatusEnum.BE_PUBLIC.getPubStatus()).getLong("id");
        long again = save("cadm_publicity", "billno", "P2", "pubstatus", PublicityStatusEnum.RE_PUBLICIZED.getPubStatus()).getLong("id");
        long running = save("cadm_publicity", "billno", "P3", "pubstatus", PublicityStatusEnum.IN_PUBLIC.getPubStatus()).getLong("id");

        // Of P1 (to be public), P2 (re-publicized) and P3 (already in public), only P3 should
        // fail. The map carries the new status and the instruction text to write.
        Set<String> failed = new PublicityBillApplicationService().doPublicAfterConfirmOp(
                Map.of("pubstatus", PublicityStatusEnum.IN_PUBLIC.getPubStatus(), "pubinstruction", "notice"), List.of(waiting, again, running));

        assertEquals(Set.of("P3"), failed);
        DynamicObject first = load("cadm_publicity", waiting);
        DynamicObject second = load("cadm_publicity", again);
        assertEquals(PublicityStatusEnum.IN_PUBLIC.getPubStatus(), second.getString("pubstatus"));
        assertNotNull(first.getString("pubbatchnum"));
        // Equal batch and file numbers on P1 and P2 show the two were numbered as one batch.
        assertEquals(first.getString("pubbatchnum"), second.getString("pubbatchnum"));
        assertEquals(first.getString("pubfilenum"), second.getString("pubfilenum"));
        // The failed bill's instruction stays null, so none of the confirmed values reached it.
        assertEquals(null, load("cadm_publicity", running).get("pubinstruction"));
    }
}
