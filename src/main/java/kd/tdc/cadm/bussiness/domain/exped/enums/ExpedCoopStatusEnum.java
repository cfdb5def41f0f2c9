package kd.tdc.cadm.bussiness.domain.exped.enums;

/** Status of an exped cooperation bill. */
public enum ExpedCoopStatusEnum {
    NOT_START("0", "not started"),
    TO_BE_HANDLED("1", "to be handled"),
    COMPLETED("2", "completed"),
    ABANDONED("3", "abandoned"),
    TERMINATED("4", "terminated");

    private final String value;
    private final String name;

    ExpedCoopStatusEnum(String value, String name) {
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
