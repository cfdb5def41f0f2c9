package kd.tdc.cadm.bussiness.domain.nominate.enums;

/** Whether a nominate bill appoints or dismisses. */
public enum ApplyKindEnum {
    APPOINT("1", "appoint"),
    DISMISS("2", "dismiss");

    private final String value;
    private final String name;

    ApplyKindEnum(String value, String name) {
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
