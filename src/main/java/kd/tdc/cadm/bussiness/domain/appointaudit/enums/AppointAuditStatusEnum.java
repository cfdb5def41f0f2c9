/*
 * Stored codes of an appoint audit bill's status, from not triggered through pending audit and
 * completion to termination or deletion.
 */
package kd.tdc.cadm.bussiness.domain.appointaudit.enums;

/** Status of an appoint audit bill. */
public enum AppointAuditStatusEnum {
    NOT_TRIGGER("0"),
    TO_BE_AUDIT("1"),
    COMPLETE("2"),
    TERMINATED("3"),
    DEL("4");

    private final String value;

    AppointAuditStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
