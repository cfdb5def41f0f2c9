/*
 * Exercises the examine flow in three steps. startExam builds a new arrangement and cooperation
 * bills from the plan entries and discards the old ones. urge notifies a cooperation bill's
 * handler and stamps the urge time. rejectToPreviousBill marks the activity instance rejected,
 * resets the examine bill and stops the cooperation bills that are still open. Each test relies on
 * the store and message record reset by the base class.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;

public class ExamineBillApplicationServiceTest extends CadmTestSupport {

    /**
     * Saves a cooperation bill linked to the examine bill and its nominate bill, with one handler
     * given by id through fbasedataid_id.
     */
    private static DynamicObject coop(DynamicObject examine, String status, long handler) {
        DynamicObject coop = new DynamicObject("cadm_examinecooperate");
        coop.set("examinebill", examine.getLong("id"));
        coop.set("nominatebill", examine.get("nominatebill"));
        coop.set("coopstatus", status);
        coop.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid_id", handler);
        return DataStore.save(coop)[0];
    }

    @Test
    public void startExamArrangesNewCoopsAndDiscardsTheOldArrangement() {
        // The entry for user 21 gets seq 2 and the entry for user 22 gets seq 1.
        DynamicObject plan = examPlanWithMembers(21L, 22L);
        DynamicObject examine = save("cadm_examinebill", "nominatebill", 1L, "examplan", plan);
        DynamicObject oldCoop = coop(examine, ExamCoopStatusEnum.NOT_START.getNumber(), 20L);
        DynamicObject oldHis = save("cadm_examarrangehis", "examinebill", examine.getLong("id"), "status", ExamHisStatusEnum.VALID.getNumber());
        // Entry ids are passed as text keys. Only the first entry, the one for user 21, gets
        // interviewee 3001.
        String firstEntry = String.valueOf(plan.getDynamicObjectCollection("examplanentry").get(0).getLong("id"));

        ExamineBillApplicationService service = new ExamineBillApplicationService();
        service.startExam(examine, Map.of(firstEntry, List.of(3001L)));

        long arrangeId = service.getLatestArrangeId(examine.getLong("id"));
        // The new arrangement id is stored on the examine bill, the old valid history turns
        // invalid, and the old not-started cooperation bill is discarded.
        assertEquals(arrangeId, load("cadm_examinebill", examine.getLong("id")).getLong("latestarrangerecord"));
        assertEquals(ExamHisStatusEnum.INVALID.getNumber(), load("cadm_examarrangehis", oldHis.getLong("id")).getString("status"));
        assertEquals(ExamCoopStatusEnum.DISCARD.getNumber(), load("cadm_examinecooperate", oldCoop.getLong("id")).getString("coopstatus"));
        // Only the two new bills come back, not the discarded one, in plan entry order. The first
        // is for handler 21 and carries the interviewee; the second is for handler 22 and has not
        // started.
        DynamicObject[] coops = service.queryExamineCoopById("", examine.getLong("id"));
        assertEquals(2, coops.length);
        assertEquals(21L, coops[0].getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(3001L, coops[0].getDynamicObjectCollection("interviewee").get(0).getLong("person"));
        assertEquals(22L, coops[1].getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(ExamCoopStatusEnum.NOT_START.getNumber(), coops[1].getString("coopstatus"));
        // Sorting by seq puts handler 22 first, because its entry has seq 1, which reverses the
        // query order.
        List<Long> handlersBySeq = Arrays.stream(new ExamCoopBillApplicationService().adjustCoopsBySeq(coops))
                .map(coop -> coop.getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id")).toList();
        assertEquals(List.of(22L, 21L), handlersBySeq);
    }

    @Test
    public void urgeTellsTheCoopHandlers() {
        // The examine bill has no plan; urge needs only the cooperation bill and its handler.
        DynamicObject examine = save("cadm_examinebill", "nominatebill", 1L);
        DynamicObject coop = coop(examine, ExamCoopStatusEnum.TO_BE_HANDLED.getNumber(), 21L);

        new ExamCoopBillApplicationService().urge(coop.getLong("id"));

        assertEquals(List.of(21L), recipients());
        // Besides the message, urge is expected to write an urge time on the bill.
        assertNotNull(load("cadm_examinecooperate", coop.getLong("id")).get("urgetime"));
    }

    @Test
    public void rejectSendsTheBillBackAndStopsOnlyUnhandledCoops() {
        DynamicObject examine = save("cadm_examinebill", "nominatebill", 1L, "instanceid", 9001L,
                "examinestatus", ExamineStatusEnum.IN_EXAMINE.getNumber());
        save("hrcs_activityins", "id", 9001L);
        // One cooperation bill in each state: started with handler 21, waiting with handler 22,
        // and discarded with handler 23.
        DynamicObject started = coop(examine, ExamCoopStatusEnum.TO_BE_HANDLED.getNumber(), 21L);
        DynamicObject waiting = coop(examine, ExamCoopStatusEnum.NOT_START.getNumber(), 22L);
        DynamicObject discarded = coop(examine, ExamCoopStatusEnum.DISCARD.getNumber(), 23L);

        new ExamineBillApplicationService().rejectToPreviousBill(new DynamicObject[]{examine}, "again");

        assertEquals("rejected", load("hrcs_activityins", 9001L).getString("taskstatus"));
        assertEquals(ExamineStatusEnum.NOT_TRIGGER.getNumber(), load("cadm_examinebill", examine.getLong("id")).getString("examinestatus"));
        List<String> statuses = Arrays.stream(new DynamicObject[]{started, waiting, discarded})
                .map(coop -> load("cadm_examinecooperate", coop.getLong("id")).getString("coopstatus")).toList();
        // The started and waiting bills are expected to end with one shared status and the
        // discarded bill with another. Only handler 21 of the started bill is told.
        assertEquals(List.of("4", "4", "3"), statuses);
        assertEquals(List.of(21L), recipients());
    }
}
