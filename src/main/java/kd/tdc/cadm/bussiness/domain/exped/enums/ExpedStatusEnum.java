package kd.tdc.cadm.bussiness.domain.exped.enums;

/** Status of a probation examination (exped) bill and of a tenure's probation examination. */
public enum ExpedStatusEnum {
    NOT("0"),
    IN_EXAMINE("1"),
    COMPLETE("2"),
    TERMINATED("3");

    private final String value;

    ExpedStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
