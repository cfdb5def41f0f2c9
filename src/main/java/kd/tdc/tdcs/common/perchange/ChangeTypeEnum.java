package kd.tdc.tdcs.common.perchange;

/** Personnel change types (ids of the change type base data). */
public enum ChangeTypeEnum {
    HIRE_PEOPLE_ON_BOARD(1010L, "hire"),
    TURNOVER(1020L, "turnover"),
    RETIRED(1030L, "retired");

    private final long value;
    private final String name;

    ChangeTypeEnum(long value, String name) {
        this.value = value;
        this.name = name;
    }

    public long getNumber() {
        return value;
    }

    public String getName() {
        return name;
    }
}
