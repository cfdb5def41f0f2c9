package kd.tdc.cadm.bussiness.domain.dismiss.service;

public class DismissBillDomainService {
}
