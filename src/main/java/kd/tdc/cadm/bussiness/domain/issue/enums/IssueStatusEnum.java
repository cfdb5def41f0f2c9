package kd.tdc.cadm.bussiness.domain.issue.enums;

/** Status of an issue bill. */
public enum IssueStatusEnum {
    UN_TRIGGER("0", "not triggered"),
    TOBE_ISSUE("1", "to be issued"),
    HAS_ISSUED("2", "issued"),
    TERMINATED("3", "terminated"),
    DEL("4", "deleted");

    private final String value;
    private final String name;

    IssueStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getNumber() {
        return value;
    }

    public String getName() {
        return name;
    }
}
