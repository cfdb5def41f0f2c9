package kd.tdc.cadm.bussiness.domain.appointaudit.entityservice;

public class AuditSchemeEntityService {
}
