package kd.tdc.cadm.bussiness.domain.resume.service;

public class CadreResumeDomainService {
}
