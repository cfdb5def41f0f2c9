/*
 * Covers three things in BrewBillApplicationService: who receives the add-nominate message for a
 * brew bill's candidates, when a brew bill may be revoked, and what revoking writes to the bill.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

public class BrewBillApplicationServiceTest extends CadmTestSupport {

    /**
     * A nomHandler of 0 leaves the handler unset, which models a candidate with nobody to tell.
     */
    private static void candidate(DynamicObject brew, long person, long nomHandler) {
        DynamicObject row = brew.getDynamicObjectCollection("entryentity").addNew();
        row.set("person", ref("hrpi_person", person));
        if (nomHandler != 0L) {
            row.set("nomhandler", ref("bos_user", nomHandler));
        }
    }

    @Test
    public void addNominateMessageGoesToTheHandlersOfCandidatesInService() {
        DynamicObject brew = new DynamicObject("cadm_brewbill");
        brew.set("positiontype", "1");
        brew.set("brewposition", ref("hbpm_positionhr", 6001L));
        // Candidate 3001 is in service, 3002 has laborrelstatus "0", 3003 is in service but has no
        // handler, and 3004 has no employee row. So only handlers 31 and 34 are expected.
        candidate(brew, 3001L, 31L);
        candidate(brew, 3002L, 32L);
        candidate(brew, 3003L, 0L);
        candidate(brew, 3004L, 34L);
        DataStore.save(brew);
        save("hrpi_employee", "person", 3001L, "laborrelstatus", "1");
        save("hrpi_employee", "person", 3002L, "laborrelstatus", "0");
        save("hrpi_employee", "person", 3003L, "laborrelstatus", "1");

        new BrewBillApplicationService().sendAddNominateMessage(new DynamicObject[]{brew});

        // A candidate without an employee row counts as in service.
        assertEquals(List.of(31L, 34L), recipients());
    }

    @Test
    public void onlyFinishedBrewsWithoutLiveNominationsCanBeRevoked() {
        BrewBillApplicationService service = new BrewBillApplicationService();
        long brewing = save("cadm_brewbill", "billno", "B1", "brewstatus", BrewStatusEnum.BREWING.getNumber()).getLong("id");
        long over = save("cadm_brewbill", "billno", "B2", "brewstatus", BrewStatusEnum.BREWOVER.getNumber()).getLong("id");

        // item1 carries the verdict. A bill still brewing cannot be revoked, while a finished one
        // can for the "revocation" action.
        assertEquals(Boolean.FALSE, service.judgeEnableRevocation(brewing, "revocation").item1);
        assertEquals(Boolean.TRUE, service.judgeEnableRevocation(over, "revocation").item1);
        // The same finished bill is refused for "delete".
        assertEquals(Boolean.FALSE, service.judgeEnableRevocation(over, "delete").item1);
        // Once a waiting nominate bill points at the brew bill, the "revocationlist" action is
        // refused.
        save("cadm_nominatebill", "brewingbill", over, "nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal());
        assertEquals(Boolean.FALSE, service.judgeEnableRevocation(over, "revocationlist").item1);

        // Revoking is expected to set the bill back to brewing and to store the given reason.
        service.revokeUpdateBrewBill(List.of(over), "redo");
        DynamicObject revoked = load("cadm_brewbill", over);
        assertEquals(BrewStatusEnum.BREWING.getNumber(), revoked.getString("brewstatus"));
        assertEquals("redo", revoked.getString("withdrawreason"));
    }
}
