package kd.tdc.cadm.bussiness.domain.tenure.service;

public class ProbationDomainService {
}
