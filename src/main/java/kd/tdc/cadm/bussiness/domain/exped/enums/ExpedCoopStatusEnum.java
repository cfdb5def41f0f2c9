/*
 * Each cooperation-bill status carries a string code from "0" to "4" in declaration order,
 * returned by getNumber.
 */
package kd.tdc.cadm.bussiness.domain.exped.enums;

/** Status of an exped cooperation bill. */
public enum ExpedCoopStatusEnum {
    NOT_START("0"),
    TO_BE_HANDLED("1"),
    COMPLETED("2"),
    ABANDONED("3"),
    TERMINATED("4");

    private final String value;

    ExpedCoopStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
