package kd.tdc.tdcs.common.perchange;

/** Personnel change types (ids of the change type base data). */
public enum ChangeTypeEnum {
    HIRE_PEOPLE_ON_BOARD(1010L),
    TURNOVER(1020L),
    RETIRED(1030L);

    private final long value;

    ChangeTypeEnum(long value) {
        this.value = value;
    }

    public long getNumber() {
        return value;
    }
}
