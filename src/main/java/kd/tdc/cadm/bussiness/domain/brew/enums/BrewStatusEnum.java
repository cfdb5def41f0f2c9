package kd.tdc.cadm.bussiness.domain.brew.enums;

/** Status of a brew (deliberation) bill. */
public enum BrewStatusEnum {
    BREWING("0", "brewing"),
    BREWOVER("1", "brew over");

    private final String value;
    private final String name;

    BrewStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getNumber() {
        return value;
    }

    public String getName() {
        return name;
    }
}
