package kd.tdc.cadm.bussiness.domain.tenure.enums;

/** Whether a tenure on probation has become regular. */
public enum PositiveStatusEnum {
    TODO("0", "to do"),
    DONE("1", "done");

    private final String value;
    private final String name;

    PositiveStatusEnum(String value, String name) {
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
