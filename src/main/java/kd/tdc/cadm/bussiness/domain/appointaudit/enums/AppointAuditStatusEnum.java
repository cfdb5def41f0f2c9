package kd.tdc.cadm.bussiness.domain.appointaudit.enums;

/** Status of an appoint audit bill. */
public enum AppointAuditStatusEnum {
    NOT_TRIGGER("0", "not triggered"),
    TO_BE_AUDIT("1", "to be audited"),
    COMPLETE("2", "complete"),
    TERMINATED("3", "terminated"),
    DEL("4", "deleted");

    private final String value;
    private final String name;

    AppointAuditStatusEnum(String value, String name) {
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
