package kd.tdc.cadm.bussiness.domain.release;

public class ReleaseValidateHelper {
}
