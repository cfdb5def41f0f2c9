package kd.tdc.cadm.bussiness.domain.nominate.enums;

/** Appointment status of a nominate bill. */
public enum AppointStatusEnum {
    WAIT_APPOINT("0", "waiting"),
    ING_APPOINT("1", "in appointment"),
    SUCCESS_APPOINT("2", "appointed"),
    TERMINATE_APPOINT("3", "terminated");

    private final String value;
    private final String name;

    AppointStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getVal() {
        return value;
    }

    public String getName() {
        return name;
    }
}
