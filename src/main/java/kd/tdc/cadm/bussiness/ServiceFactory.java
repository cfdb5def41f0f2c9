package kd.tdc.cadm.bussiness;

public class ServiceFactory {
}
