package kd.tdc.cadm.bussiness.domain.nominate.service;

public class ActivityBillCommonDomainService {
}
