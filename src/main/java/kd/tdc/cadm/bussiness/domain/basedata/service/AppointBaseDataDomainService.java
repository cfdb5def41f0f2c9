package kd.tdc.cadm.bussiness.domain.basedata.service;

public class AppointBaseDataDomainService {
}
