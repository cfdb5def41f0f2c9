/*
 * Each issue bill status carries a string code from "0" to "4" in declaration order, returned by
 * getNumber.
 */
package kd.tdc.cadm.bussiness.domain.issue.enums;

/** Status of an issue bill. */
public enum IssueStatusEnum {
    UN_TRIGGER("0"),
    TOBE_ISSUE("1"),
    HAS_ISSUED("2"),
    TERMINATED("3"),
    DEL("4");

    private final String value;

    IssueStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
