package kd.tdc.tdcs.bussiness.application.external;

public class ExternalService {
}
