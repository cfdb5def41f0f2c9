/*
 * Stored codes of an examine bill's status; no constant here uses code "3".
 */
package kd.tdc.cadm.bussiness.domain.examine.enums;

/** Status of an examine bill. */
public enum ExamineStatusEnum {
    NOT_TRIGGER("0"),
    TO_BE_EXAMINE("1"),
    IN_EXAMINE("2"),
    TERMINATED("4"),
    DEL("5");

    private final String value;

    ExamineStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
