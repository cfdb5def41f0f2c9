/*
 * Exercises the expedition bill services against saved records: starting an exam, recomputing the
 * cooperation ratio, and urging coop handlers. Each test saves its fixtures through the shared
 * support helpers and calls one service method. It then reloads the records by id, so the
 * assertions read persisted state rather than the objects passed in.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;

public class ExpedBillApplicationServiceTest extends CadmTestSupport {

    /**
     * Builds and saves one cooperation record tied to an arrangement id, with the given status and
     * a single handler in its coophandler collection. It returns the saved copy so callers can
     * read its generated id.
     */
    private static DynamicObject coop(long arrangeId, String status, long handler) {
        DynamicObject coop = new DynamicObject("cadm_expedcooperate");
        coop.set("arrangerecord", arrangeId);
        coop.set("coopstatus", status);
        coop.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid_id", handler);
        return DataStore.save(coop)[0];
    }

    @Test
    public void startExamAbandonsStartedCoopsAndMarksTheTenureInExamination() {
        // The tenure starts in the NOT expedition status, so the last assertion can see it move to
        // IN_EXAMINE.
        DynamicObject tenure = save("cadm_tenure", "expedstatus", ExpedStatusEnum.NOT.getNumber());
        // The bill's latestarrangerecord is 700, the same arrangement oldCoop is saved under. The
        // plan member 21 is the handler expected on the coop the exam creates.
        DynamicObject exped = save("cadm_expedbill", "tenure", ref("cadm_tenure", tenure.getLong("id")),
                "expedplan", examPlanWithMembers(21L), "latestarrangerecord", 700L);
        DynamicObject oldCoop = coop(700L, ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber(), 20L);

        ExpedBillApplicationService service = new ExpedBillApplicationService();
        service.startExam(exped, Map.of());

        // The coop of arrangement 700 must end abandoned, and its handler 20, not the new member
        // 21, is the only id expected in recipients().
        assertEquals(ExpedCoopStatusEnum.ABANDONED.getNumber(), load("cadm_expedcooperate", oldCoop.getLong("id")).getString("coopstatus"));
        assertEquals(List.of(20L), recipients());
        // Whatever arrangement the service reports as latest must also be what the bill now stores
        // in latestarrangerecord.
        long arrangeId = service.getLatestArrangeId(exped.getLong("id"));
        assertEquals(arrangeId, load("cadm_expedbill", exped.getLong("id")).getLong("latestarrangerecord"));
        // Exactly one coop may remain not abandoned; it is owned by member 21, and ordering it by
        // sequence keeps it first.
        DynamicObject[] coops = new ExpedCoopBillApplicationService().queryNotAbandonedDataByExpedId("", exped.getLong("id"));
        assertEquals(1, coops.length);
        assertEquals(21L, coops[0].getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(coops[0].getLong("id"), new ExpedCoopBillApplicationService().adjustCoopsBySeq(coops)[0].getLong("id"));
        assertEquals(ExpedStatusEnum.IN_EXAMINE.getNumber(), load("cadm_tenure", tenure.getLong("id")).getString("expedstatus"));
    }

    @Test
    public void coopRatioCountsCompletedCoopsOfTheLatestArrangementOnly() {
        DynamicObject tenure = save("cadm_tenure");
        DynamicObject exped = save("cadm_expedbill", "tenure", ref("cadm_tenure", tenure.getLong("id")));
        // The arrangement history row, with status 1, links arrangeId to the bill.
        long arrangeId = save("cadm_expedarrangehis", "expedbill", exped.getLong("id"), "status", "1").getLong("id");
        coop(arrangeId, ExpedCoopStatusEnum.COMPLETED.getNumber(), 20L);
        coop(arrangeId, ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber(), 21L);
        coop(arrangeId, ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber(), 22L);
        coop(arrangeId + 1, ExpedCoopStatusEnum.COMPLETED.getNumber(), 23L);

        // Arrangement arrangeId has one completed coop out of three, giving 1/3 shown as 33.3%.
        // Counting the completed coop on arrangeId + 1 as well would give 2/4, which is 50.0%.
        new ExpedBillApplicationService().updateExamCoopRatio(exped.getLong("id"));

        // The same ratio text is written to both the bill and its tenure.
        assertEquals("33.3%", load("cadm_expedbill", exped.getLong("id")).getString("expedcoopratio"));
        assertEquals("33.3%", load("cadm_tenure", tenure.getLong("id")).getString("expedcoopratio"));
    }

    @Test
    public void urgeTellsTheCoopHandlers() {
        // Urging one coop by id should reach only its handler, 21.
        DynamicObject coop = coop(700L, ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber(), 21L);
        new ExpedCoopBillApplicationService().urge(coop.getLong("id"));
        assertEquals(List.of(21L), recipients());
    }
}
