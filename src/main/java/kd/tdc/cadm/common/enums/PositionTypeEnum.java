package kd.tdc.cadm.common.enums;

/** What a cadre is appointed to: a position, a job or a standard position. */
public enum PositionTypeEnum {
    POSITION("1", "position"),
    JOB("2", "job"),
    STANDER_POSITION("3", "standard position");

    private final String value;
    private final String name;

    PositionTypeEnum(String value, String name) {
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
