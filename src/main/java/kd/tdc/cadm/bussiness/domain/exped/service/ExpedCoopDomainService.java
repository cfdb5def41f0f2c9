package kd.tdc.cadm.bussiness.domain.exped.service;

public class ExpedCoopDomainService {
}
