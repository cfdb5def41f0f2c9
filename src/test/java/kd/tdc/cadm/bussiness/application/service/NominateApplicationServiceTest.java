/*
 * Exercises the nominate bill service across a bill's life. Submit creates activity bills from the
 * activity scheme, unsubmit and terminate close triggered bills and their tasks, and completing an
 * appointment or dismissal writes relation records. Fixtures tie everything together through
 * activity 501 and task instance 9001, so the service can find both the activity bill and its task
 * row. The submit test polls for the review bill rather than loading it once.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

public class NominateApplicationServiceTest extends CadmTestSupport {
    /**
     * The scheme entry and the triggered review bill share this activity id, so both sides of a
     * match use the same value.
     */
    private static final long ACTIVITY = 501L;

    /**
     * Saves an activity scheme with one entry for ACTIVITY, whose business object number is
     * cadm_reviewbill and whose SLA is 8. It then saves a nominate bill in appointing status that
     * points at the scheme through actvplanhis and is nominated by user 30.
     */
    private DynamicObject nominateWithReviewScheme() {
        DynamicObject scheme = new DynamicObject("hrcs_activityscheme");
        DynamicObject entry = scheme.getDynamicObjectCollection("actschemeentry").addNew();
        entry.set("activity", ref("hrcs_activity", ACTIVITY));
        DynamicObject actInfo = entry.getDynamicObjectCollection("actinfo").addNew();
        DynamicObject bizObj = ref("bos_objecttype", 1L);
        bizObj.set("number", "cadm_reviewbill");
        actInfo.set("actbizobj", bizObj);
        actInfo.set("sla", 8);
        // The scheme is saved before the bill so its id exists when actvplanhis is set.
        DataStore.save(scheme);
        return save("cadm_nominatebill", "billno", "NOM-1", "actvplanhis", scheme.getLong("id"),
                "nominateper", ref("bos_user", 30L), "appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
    }

    /**
     * Polls up to 100 times, 20 ms apart, for about two seconds in all. It returns the first
     * review bill whose nominatebill is the given id, or null if none appears, so the caller's
     * assertNotNull fails instead of the test hanging.
     */
    private DynamicObject awaitReviewBill(long nominateId) throws InterruptedException {
        HRBaseServiceHelper reviews = new HRBaseServiceHelper("cadm_reviewbill");
        for (int i = 0; i < 100; i++) {
            DynamicObject review = reviews.queryOne("", new QFilter("nominatebill", "=", nominateId));
            if (review != null) {
                return review;
            }
            Thread.sleep(20L);
        }
        return null;
    }

    /** A review bill under review with handler 20 and workflow instance 9001 of the nominate bill. */
    private DynamicObject triggeredReview(DynamicObject nominate) {
        DynamicObject review = new DynamicObject("cadm_reviewbill");
        review.set("nominatebill", nominate.getLong("id"));
        review.set("matchactv", ACTIVITY);
        review.set("billno", "NOM-1");
        review.set("reviewstatus", ReviewStatusEnum.BE_REVIEW.getReviewStatus());
        // The task row saved below uses this same id, 9001, with bindbizkey cadm_reviewbill, so
        // unsubmit and terminate can reach the task from the bill.
        review.set("instanceid", 9001L);
        review.getDynamicObjectCollection("handler").addNew().set("fbasedataid_id", 20L);
        DataStore.save(review);
        DynamicObject instance = new DynamicObject("hrcs_activityins");
        instance.set("id", 9001L);
        // bizbillid points the task back at the nominate bill.
        instance.set("bizbillid", nominate.getLong("id"));
        instance.set("bindbizkey", "cadm_reviewbill");
        DataStore.save(instance);
        return review;
    }

    @Test
    public void submitCreatesTheActivityBillOfEachPlannedActivity() throws InterruptedException {
        DynamicObject nominate = nominateWithReviewScheme();
        // The array holds a single bill, so at most one review bill is expected.
        new NominateApplicationService().initActivityBillsByActivityService(new DynamicObject[]{nominate});

        // The new bill must start not triggered and copy activity 501 and SLA 8 from the scheme
        // entry.
        DynamicObject review = awaitReviewBill(nominate.getLong("id"));
        assertNotNull(review);
        assertEquals(ReviewStatusEnum.NOT_TRIGGER.getReviewStatus(), review.getString("reviewstatus"));
        assertEquals(ACTIVITY, review.getLong("matchactv"));
        assertEquals(8, review.getInt("sla"));
    }

    @Test
    public void unsubmitDropsTriggeredActivityBillsEndsTheirTasksAndTellsTheHandlers() {
        DynamicObject nominate = nominateWithReviewScheme();
        DynamicObject review = triggeredReview(nominate);

        // One bill in gives successSize 1. The triggered review must become DEL, its task
        // terminated, and handler 20 the only recipient.
        Map<String, Object> result = new NominateApplicationService().batchUnSubmitAppointBill(new DynamicObject[]{nominate});

        assertEquals(1, result.get("successSize"));
        assertEquals(ReviewStatusEnum.DEL.getReviewStatus(), load("cadm_reviewbill", review.getLong("id")).getString("reviewstatus"));
        assertEquals("terminated", load("hrcs_activityins", 9001L).getString("taskstatus"));
        assertEquals(List.of(20L), recipients());
    }

    @Test
    public void terminateEndsTheActivitiesAndTellsHandlersAndSubmitter() {
        DynamicObject nominate = nominateWithReviewScheme();
        // The termination opinion is set on the in-memory bill before the call and is expected to
        // reach the task as its opinion.
        nominate.set("terminationidea", "left");
        DynamicObject review = triggeredReview(nominate);

        new NominateApplicationService().batchTerminateAppointBill(new DynamicObject[]{nominate});

        assertEquals(ReviewStatusEnum.TERMINATED.getReviewStatus(), load("cadm_reviewbill", review.getLong("id")).getString("reviewstatus"));
        DynamicObject task = load("hrcs_activityins", 9001L);
        assertEquals("terminated", task.getString("taskstatus"));
        assertEquals("left", task.getString("opinion"));
        // Handler 20 and nominator 30 are both expected; sorting keeps the check independent of
        // the order they were told.
        assertEquals(List.of(20L, 30L), recipients().stream().sorted().toList());
    }

    @Test
    public void completeAppointRecordsTheAppointmentAndItsRelation() {
        DynamicObject position = ref("hbpm_positionhr", 6001L);
        // The position carries id 6001 and boid 6000; the appointment record must keep the id,
        // while the relation keeps the boid.
        position.set("boid", 6000L);
        // applykind is 1 here and 2 in the dismissal test. This run sets aposition, and the
        // dismissal run sets dposition.
        DynamicObject nominate = save("cadm_nominatebill", "applykind", "1", "appointstatus", AppointStatusEnum.ING_APPOINT.getVal(),
                "person", ref("hrpi_person", 3001L), "employee", ref("hrpi_employee", 4001L), "aposition", position,
                "positiontype", "1", "appointtype", ref("hbss_appointtype", 1L));

        new NominateApplicationService().completeAppoint(nominate.getLong("id"));

        assertEquals(AppointStatusEnum.SUCCESS_APPOINT.getVal(), load("cadm_nominatebill", nominate.getLong("id")).getString("appointstatus"));
        // One appointment and one relation row are expected, not one per field or per call.
        DynamicObject[] records = all("tdcs_appointrecord");
        assertEquals(1, records.length);
        assertEquals("1", records[0].getString("bizstatus"));
        assertEquals(6001L, records[0].getLong("position"));
        DynamicObject[] relations = all("tdcs_relational");
        assertEquals(1, relations.length);
        assertEquals(6000L, relations[0].getLong("position"));
        // The relation links back to the nominate bill through appointid.
        assertEquals(nominate.getLong("id"), relations[0].getLong("appointid"));
    }

    @Test
    public void completeDismissalRelatesTheDismissedPositionAndItsAdminOrg() {
        // Both a dismissed and an appointed admin org are given, but only the dismissed one's
        // boid, 8000, must reach the dismissal relation, together with the position boid 6000.
        DynamicObject position = ref("hbpm_positionhr", 6001L);
        position.set("boid", 6000L);
        DynamicObject dismissedOrg = ref("haos_adminorghr", 8001L);
        dismissedOrg.set("boid", 8000L);
        DynamicObject appointedOrg = ref("haos_adminorghr", 9001L);
        appointedOrg.set("boid", 9000L);
        DynamicObject nominate = save("cadm_nominatebill", "applykind", "2", "appointstatus", AppointStatusEnum.ING_APPOINT.getVal(),
                "person", ref("hrpi_person", 3001L), "employee", ref("hrpi_employee", 4001L), "dposition", position,
                "dadminorg", dismissedOrg, "aadminorg", appointedOrg, "appointtype", ref("hbss_appointtype", 1L));

        new NominateApplicationService().completeAppoint(nominate.getLong("id"));

        DynamicObject[] relations = all("tdcs_dismissrelation");
        assertEquals(1, relations.length);
        assertEquals(6000L, relations[0].getLong("position"));
        assertEquals(8000L, relations[0].getLong("adminorg"));
    }

    /** Each activity form, its status field and its deleted status; "1" awaits handling, "0" is not triggered. */
    private static final String[][] ACTIVITY_FORMS = {
            {"cadm_reviewbill", "reviewstatus", "5"}, {"cadm_examinebill", "examinestatus", "5"},
            {"cadm_publicity", "pubstatus", "8"}, {"cadm_appointaudit", "appoauditstatus", "4"},
            {"cadm_appointissue", "issuestatus", "4"}, {"cadm_appointrelease", "releasestatus", "6"}};

    @Test
    public void unsubmitCheckAndResetSkipTheBillDeletedByAnEarlierUnsubmit() {
        // Each form gets its own pass, starting with resetHost, and the form name is the message
        // of every assertion so a failure names the form.
        for (String[] form : ACTIVITY_FORMS) {
            resetHost();
            long nominateId = save("cadm_nominatebill", "billno", "NOM-2").getLong("id");
            // Each pass has two rows: one already in the form's deleted status and one awaiting
            // handling, status 1, plus a task bound to the form. The deleted row must neither
            // block unsubmit nor be reset.
            DynamicObject deleted = save(form[0], "nominatebill", nominateId, form[1], form[2]);
            DynamicObject live = save(form[0], "nominatebill", nominateId, form[1], "1");
            save("hrcs_activityins", "bizbillid", nominateId, "bindbizkey", form[0]);

            // item1 of the returned tuple carries the yes or no answer on whether unsubmit is
            // allowed.
            assertTrue(form[0], new NominateApplicationService().judgeEnableUnSubmit(nominateId).item1);
            ((IActivityBillCommonService) ServiceFactory.getService(form[0])).updatedToNotTrigger(nominateId);
            // After the reset, the deleted row keeps its deleted status while the live row drops
            // to 0, not triggered.
            assertEquals(form[0], form[2], load(form[0], deleted.getLong("id")).getString(form[1]));
            assertEquals(form[0], "0", load(form[0], live.getLong("id")).getString(form[1]));
        }
    }
}
