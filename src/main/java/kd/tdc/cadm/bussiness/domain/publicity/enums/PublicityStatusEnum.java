package kd.tdc.cadm.bussiness.domain.publicity.enums;

/** Status of a publicity bill. */
public enum PublicityStatusEnum {
    NOT_TRIGGER("0", "not triggered"),
    BE_PUBLIC("1", "to be publicized"),
    BE_SUBMIT("2", "submitted"),
    IN_PUBLIC("3", "in publicity"),
    BE_EFFECTIVE("4", "to take effect"),
    RE_PUBLICIZED("5", "republicized"),
    COMPLETED("6", "completed"),
    TERMINATED("7", "terminated"),
    DEL("8", "deleted");

    private final String value;
    private final String name;

    PublicityStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getPubStatus() {
        return value;
    }

    public String getName() {
        return name;
    }
}
