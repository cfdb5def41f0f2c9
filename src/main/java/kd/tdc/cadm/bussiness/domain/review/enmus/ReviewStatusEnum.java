package kd.tdc.cadm.bussiness.domain.review.enmus;

/** Status of a review bill. */
public enum ReviewStatusEnum {
    NOT_TRIGGER("0", "not triggered"),
    BE_REVIEW("1", "to be reviewed"),
    IN_REVIEW("2", "in review"),
    RESULT_SUBMITTED("3", "result submitted"),
    TERMINATED("4", "terminated"),
    DEL("5", "deleted");

    private final String reviewStatus;
    private final String name;

    ReviewStatusEnum(String reviewStatus, String name) {
        this.reviewStatus = reviewStatus;
        this.name = name;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public String getName() {
        return name;
    }

    /** A bill can be reviewed while it waits for review or is being reviewed. */
    public static boolean canReview(String status) {
        return BE_REVIEW.reviewStatus.equals(status) || IN_REVIEW.reviewStatus.equals(status);
    }
}
