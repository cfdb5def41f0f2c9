/*
 * Stored codes telling whether an examine arrangement record is the valid one ("1") or has been
 * invalidated ("0").
 */
package kd.tdc.cadm.bussiness.domain.examine.enums;

/** Status of an examine arrangement record. */
public enum ExamHisStatusEnum {
    INVALID("0"),
    VALID("1");

    private final String value;

    ExamHisStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
