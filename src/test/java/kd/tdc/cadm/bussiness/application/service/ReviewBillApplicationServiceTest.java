/*
 * Checks doReview. A bill under review moves to in review and gets one waiting cooperation row per
 * reviewer, plus a single valid round history. A bill that has already submitted its result is
 * returned by bill number as a failure.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

public class ReviewBillApplicationServiceTest extends CadmTestSupport {
    @Test
    public void reviewOpensARoundWithOneCooperationPerReviewerAndSkipsBillsNotUnderReview() {
        // Only this bill is under review; R-2 below has already submitted its result.
        DynamicObject review = save("cadm_reviewbill", "billno", "R-1", "nominatebill", 77L,
                "reviewstatus", ReviewStatusEnum.BE_REVIEW.getReviewStatus());
        DynamicObject done = save("cadm_reviewbill", "billno", "R-2",
                "reviewstatus", ReviewStatusEnum.RESULT_SUBMITTED.getReviewStatus());
        // Reviewers 20 and 21 are passed as a base-data collection, so two cooperation rows are
        // expected.
        DynamicObjectCollection reviewers = new DynamicObjectCollection();
        reviewers.addNew().set("fbasedataid", ref("bos_user", 20L));
        reviewers.addNew().set("fbasedataid", ref("bos_user", 21L));

        Set<String> failed = new ReviewBillApplicationService().doReview(List.of(review.getLong("id"), done.getLong("id")),
                reviewers, "points", "topic", new Date(), "room 1");

        // R-2 is the only failure, because its status is past review.
        assertEquals(Set.of("R-2"), failed);
        DynamicObject reviewed = load("cadm_reviewbill", review.getLong("id"));
        assertEquals(ReviewStatusEnum.IN_REVIEW.getReviewStatus(), reviewed.getString("reviewstatus"));
        // The cooperation rows live in the reviewed bill's cooperateentry collection, each
        // starting in WAIT status.
        DynamicObjectCollection coops = reviewed.getDynamicObjectCollection("cooperateentry");
        assertEquals(2, coops.size());
        coops.forEach(coop -> assertEquals(CoopStatusEnum.WAIT.getVal(), coop.getString("coopstatus")));
        // Exactly one round is written, for the one bill that was reviewed, and it is marked
        // valid.
        DynamicObject[] rounds = all("cadm_reviewhis");
        assertEquals(1, rounds.length);
        assertEquals(ExamHisStatusEnum.VALID.getNumber(), rounds[0].getString("status"));
    }
}
