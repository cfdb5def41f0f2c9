package kd.tdc.tdcs.enums.common;

/** Background task types. */
public enum TDCUnifiedTaskTypeEnum {
    TDC_CADM_REVIEWSENDMSGTASK
}
