/*
 * Each nomination status carries a code from "0" to "3", read by getVal; NominateBillDomainService
 * sets RESUBMIT_NOMINATE's code on rejected bills.
 */
package kd.tdc.cadm.bussiness.domain.nominate.enums;

/** Nomination status of a nominate bill. */
public enum NominateStatusEnum {
    WAIT_NOMINATE("0"),
    RESUBMIT_NOMINATE("1"),
    SUCCESS_NOMINATE("2"),
    TERMINATE_NOMINATE("3");

    private final String value;

    NominateStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
