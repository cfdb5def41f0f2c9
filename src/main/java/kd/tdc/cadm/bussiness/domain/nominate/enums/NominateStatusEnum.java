package kd.tdc.cadm.bussiness.domain.nominate.enums;

/** Nomination status of a nominate bill. */
public enum NominateStatusEnum {
    WAIT_NOMINATE("0", "waiting"),
    RESUBMIT_NOMINATE("1", "resubmitted"),
    SUCCESS_NOMINATE("2", "nominated"),
    TERMINATE_NOMINATE("3", "terminated");

    private final String value;
    private final String name;

    NominateStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getVal() {
        return value;
    }

    public String getName() {
        return name;
    }
}
