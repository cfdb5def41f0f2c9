package kd.tdc.cadm.bussiness.license;

public class CertHandleService {
}
