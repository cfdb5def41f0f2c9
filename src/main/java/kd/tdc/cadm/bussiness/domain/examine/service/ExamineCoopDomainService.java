package kd.tdc.cadm.bussiness.domain.examine.service;

public class ExamineCoopDomainService {
}
