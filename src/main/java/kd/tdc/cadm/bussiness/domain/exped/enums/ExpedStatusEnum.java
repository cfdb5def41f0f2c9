package kd.tdc.cadm.bussiness.domain.exped.enums;

/** Status of a probation examination (exped) bill and of a tenure's probation examination. */
public enum ExpedStatusEnum {
    NOT("0", "not examined"),
    IN_EXAMINE("1", "in examination"),
    COMPLETE("2", "complete"),
    TERMINATED("3", "terminated");

    private final String value;
    private final String name;

    ExpedStatusEnum(String value, String name) {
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
