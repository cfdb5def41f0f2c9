/*
 * Each publicity bill status carries a string code from "0" to "8" in declaration order, returned
 * by getPubStatus; the codes are strings, so compare them with equals.
 */
package kd.tdc.cadm.bussiness.domain.publicity.enums;

/** Status of a publicity bill. */
public enum PublicityStatusEnum {
    NOT_TRIGGER("0"),
    BE_PUBLIC("1"),
    BE_SUBMIT("2"),
    IN_PUBLIC("3"),
    BE_EFFECTIVE("4"),
    RE_PUBLICIZED("5"),
    COMPLETED("6"),
    TERMINATED("7"),
    DEL("8");

    private final String value;

    PublicityStatusEnum(String value) {
        this.value = value;
    }

    public String getPubStatus() {
        return value;
    }
}
