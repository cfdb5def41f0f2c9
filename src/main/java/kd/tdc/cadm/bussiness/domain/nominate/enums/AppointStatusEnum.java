/*
 * Each appointment status carries a code from "0" to "3", read by getVal;
 * NominateBillDomainService filters and sets bills by these codes.
 */
package kd.tdc.cadm.bussiness.domain.nominate.enums;

/** Appointment status of a nominate bill. */
public enum AppointStatusEnum {
    WAIT_APPOINT("0"),
    ING_APPOINT("1"),
    SUCCESS_APPOINT("2"),
    TERMINATE_APPOINT("3");

    private final String value;

    AppointStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
