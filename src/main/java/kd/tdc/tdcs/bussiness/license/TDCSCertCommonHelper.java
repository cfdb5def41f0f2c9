package kd.tdc.tdcs.bussiness.license;

public class TDCSCertCommonHelper {
}
