package kd.tdc.cadm.bussiness.domain.review.enmus;

/** Status of a review cooperation row. */
public enum CoopStatusEnum {
    WAIT("0", "waiting"),
    PROCESSED("1", "processed"),
    DISCARD("2", "discarded"),
    TERMINATE("3", "terminated");

    private final String value;
    private final String name;

    CoopStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getVal() {
        return value;
    }

    public String getName() {
        return name;
    }
}
