package kd.tdc.cadm.bussiness.domain.release.enums;

/** Status of a release bill. */
public enum ReleaseStatusEnum {
    NOT_TRIGGER("0", "not triggered"),
    BE_RELEASE("1", "to be released"),
    BE_EFFECTIVE("2", "to take effect"),
    RE_PUBLICIZED("3", "republicized"),
    COMPLETED("4", "completed"),
    TERMINATED("5", "terminated"),
    DEL("6", "deleted");

    private final String value;
    private final String name;

    ReleaseStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getNum() {
        return value;
    }

    public String getName() {
        return name;
    }
}
