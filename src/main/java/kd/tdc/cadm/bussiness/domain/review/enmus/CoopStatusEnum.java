/*
 * Each review cooperation status carries a string code from "0" to "3" in declaration order, read
 * by getVal.
 */
package kd.tdc.cadm.bussiness.domain.review.enmus;

/** Status of a review cooperation row. */
public enum CoopStatusEnum {
    WAIT("0"),
    PROCESSED("1"),
    DISCARD("2"),
    TERMINATE("3");

    private final String value;

    CoopStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
