package kd.tdc.tdcs.enums.common;

/** Background task types. */
public enum TDCUnifiedTaskTypeEnum {
    TDC_CADM_REVIEWSENDMSGTASK("tdc_cadm_reviewsendmsgtask", "review message sending");

    private final String value;
    private final String name;

    TDCUnifiedTaskTypeEnum(String value, String name) {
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
