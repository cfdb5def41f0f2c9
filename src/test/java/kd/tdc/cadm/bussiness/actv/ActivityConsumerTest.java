/*
 * Drives ActivityConsumer.onMessage with a hand-built JSON message and checks, through a
 * RecordingAcker, whether the message is acked or denied and what gets written. The success path
 * needs four things: a nominate bill being appointed, a review bill matched to the activity, a
 * saved activity instance and workflow approvers. The second test leaves these out and expects
 * denials and no sent messages.
 */
package kd.tdc.cadm.bussiness.actv;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

public class ActivityConsumerTest extends CadmTestSupport {
    private static final long ACTIVITY = 501L;

    /**
     * The bizBillId field carries the nominate bill id, not the review bill id. The bindBizKey
     * field names the review bill entity.
     */
    private String message(long nominateId, long instanceId) {
        return "{\"activityId\":" + ACTIVITY + ",\"instanceId\":" + instanceId + ",\"bizBillId\":" + nominateId
                + ",\"bindBizKey\":\"cadm_reviewbill\"}";
    }

    @Test
    public void triggersTheActivityBillBindsItAndTellsTheApprovers() {
        save("cadm_nominatebill", "id", 77L, "appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
        DynamicObject review = save("cadm_reviewbill", "nominatebill", 77L, "matchactv", ACTIVITY,
                "reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus(), "billno", "NOM-1");
        DynamicObject instance = save("hrcs_activityins", "bizbillid", 77L, "bindbizkey", "cadm_reviewbill");
        // Approvers are keyed by the nominate id as text, the same id that the message carries.
        WorkflowServiceHelper.assignApprovers("77", List.of(20L, 21L));
        RecordingAcker acker = new RecordingAcker();

        new ActivityConsumer().onMessage(message(77L, instance.getLong("id")), "m1", false, acker);

        assertEquals(List.of("ack:m1"), acker.calls);
        // The review bill is expected to move from not triggered to under review and to store the
        // instance id. The activity instance is expected to point back at the review bill through
        // billid.
        DynamicObject triggered = load("cadm_reviewbill", review.getLong("id"));
        assertEquals(ReviewStatusEnum.BE_REVIEW.getReviewStatus(), triggered.getString("reviewstatus"));
        assertEquals(instance.getLong("id"), triggered.getLong("instanceid"));
        assertEquals(review.getLong("id"), load("hrcs_activityins", instance.getLong("id")).getLong("billid"));
        assertEquals(List.of(20L, 21L), recipients());
        // The approver's list reaches the nominate bill through the id the review bill holds.
        assertEquals(1, new ReviewBillApplicationService().queryByPermission("id", 20L,
                List.of(ReviewStatusEnum.BE_REVIEW.getReviewStatus()), "perm").length);
    }

    @Test
    public void deniesWhenTheWorkflowHasNoApproversOrNoActivityBill() {
        RecordingAcker acker = new RecordingAcker();
        // Nominate 78 has no approvers, no instance and no review bill.
        new ActivityConsumer().onMessage(message(78L, 1L), "m2", false, acker);
        WorkflowServiceHelper.assignApprovers("79", List.of(20L));
        // Nominate 79 has approvers, but no saved activity instance or review bill, so a denial is
        // expected here too.
        new ActivityConsumer().onMessage(message(79L, 1L), "m3", false, acker);

        assertEquals(List.of("deny:m2", "deny:m3"), acker.calls);
        assertEquals(List.of(), recipients());
    }
}
