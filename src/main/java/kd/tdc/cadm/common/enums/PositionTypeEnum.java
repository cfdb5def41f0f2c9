package kd.tdc.cadm.common.enums;

/** What a cadre is appointed to: a position, a job or a standard position. */
public enum PositionTypeEnum {
    POSITION("1"),
    JOB("2"),
    STANDER_POSITION("3");

    private final String value;

    PositionTypeEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
