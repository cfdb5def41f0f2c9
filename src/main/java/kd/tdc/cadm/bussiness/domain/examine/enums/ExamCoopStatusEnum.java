/*
 * Stored codes of an examine cooperation bill's status; no constant here uses code "2".
 */
package kd.tdc.cadm.bussiness.domain.examine.enums;

/** Status of an examine cooperation bill. */
public enum ExamCoopStatusEnum {
    NOT_START("0"),
    TO_BE_HANDLED("1"),
    DISCARD("3"),
    TERMINATED("4");

    private final String value;

    ExamCoopStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
