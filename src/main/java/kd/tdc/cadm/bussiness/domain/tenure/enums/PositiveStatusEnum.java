package kd.tdc.cadm.bussiness.domain.tenure.enums;

/** Whether a tenure on probation has become regular. */
public enum PositiveStatusEnum {
    TODO("0");

    private final String value;

    PositiveStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
