package kd.tdc.cadm.bussiness.domain.examine.enums;

/** Status of an examine arrangement record. */
public enum ExamHisStatusEnum {
    INVALID("0", "invalid"),
    VALID("1", "valid");

    private final String value;
    private final String name;

    ExamHisStatusEnum(String value, String name) {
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
