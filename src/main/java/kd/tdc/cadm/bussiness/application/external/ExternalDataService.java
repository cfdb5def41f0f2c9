package kd.tdc.cadm.bussiness.application.external;

public class ExternalDataService {
}
