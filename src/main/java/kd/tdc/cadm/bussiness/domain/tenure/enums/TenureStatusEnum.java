package kd.tdc.cadm.bussiness.domain.tenure.enums;

/** Status of a tenure. */
public enum TenureStatusEnum {
    ASSUME("1", "in office"),
    PROBATION("2", "on probation"),
    LEAVE("3", "left");

    private final String value;
    private final String name;

    TenureStatusEnum(String value, String name) {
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
