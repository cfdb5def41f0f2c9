package kd.tdc.cadm.bussiness.domain.nominate.enums;

/** Whether a nominate bill appoints or dismisses. */
public enum ApplyKindEnum {
    APPOINT("1"),
    DISMISS("2");

    private final String value;

    ApplyKindEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
