/*
 * Each release bill status carries a string code from "0" to "6" in declaration order, returned by
 * getNum.
 */
package kd.tdc.cadm.bussiness.domain.release.enums;

/** Status of a release bill. */
public enum ReleaseStatusEnum {
    NOT_TRIGGER("0"),
    BE_RELEASE("1"),
    BE_EFFECTIVE("2"),
    RE_PUBLICIZED("3"),
    COMPLETED("4"),
    TERMINATED("5"),
    DEL("6");

    private final String value;

    ReleaseStatusEnum(String value) {
        this.value = value;
    }

    public String getNum() {
        return value;
    }
}
