package kd.tdc.cadm.bussiness.domain.brew.enums;

/** Status of a brew (deliberation) bill. */
public enum BrewStatusEnum {
    BREWING("0"),
    BREWOVER("1");

    private final String value;

    BrewStatusEnum(String value) {
        this.value = value;
    }

    public String getNumber() {
        return value;
    }
}
