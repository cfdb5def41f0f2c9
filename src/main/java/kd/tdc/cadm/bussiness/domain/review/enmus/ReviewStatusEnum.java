package kd.tdc.cadm.bussiness.domain.review.enmus;

/** Status of a review bill. */
public enum ReviewStatusEnum {
    NOT_TRIGGER("0"),
    BE_REVIEW("1"),
    IN_REVIEW("2"),
    RESULT_SUBMITTED("3"),
    TERMINATED("4"),
    DEL("5");

    private final String reviewStatus;

    ReviewStatusEnum(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    /** A bill can be reviewed while it waits for review or is being reviewed. */
    public static boolean canReview(String status) {
        return BE_REVIEW.reviewStatus.equals(status) || IN_REVIEW.reviewStatus.equals(status);
    }
}
