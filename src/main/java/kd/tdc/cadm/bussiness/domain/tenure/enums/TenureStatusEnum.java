/*
 * Each tenure status carries a code from "1" to "3"; TenureDomainService excludes LEAVE and
 * ProbationDomainService selects PROBATION.
 */
package kd.tdc.cadm.bussiness.domain.tenure.enums;

/** Status of a tenure. */
public enum TenureStatusEnum {
    ASSUME("1"),
    PROBATION("2"),
    LEAVE("3");

    private final String value;

    TenureStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
