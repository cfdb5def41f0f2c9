package kd.tdc.cadm.bussiness.domain.examine.enums;

/** Status of an examine cooperation bill. */
public enum ExamCoopStatusEnum {
    NOT_START("0", "not started"),
    TO_BE_HANDLED("1", "to be handled"),
    COMPLETED("2", "completed"),
    DISCARD("3", "discarded"),
    TERMINATED("4", "terminated");

    private final String value;
    private final String name;

    ExamCoopStatusEnum(String value, String name) {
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
