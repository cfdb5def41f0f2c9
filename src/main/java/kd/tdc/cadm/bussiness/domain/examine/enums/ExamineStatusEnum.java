package kd.tdc.cadm.bussiness.domain.examine.enums;

/** Status of an examine bill. */
public enum ExamineStatusEnum {
    NOT_TRIGGER("0", "not triggered"),
    TO_BE_EXAMINE("1", "to be examined"),
    IN_EXAMINE("2", "in examination"),
    COMPLETE("3", "complete"),
    TERMINATED("4", "terminated"),
    DEL("5", "deleted");

    private final String value;
    private final String name;

    ExamineStatusEnum(String value, String name) {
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
