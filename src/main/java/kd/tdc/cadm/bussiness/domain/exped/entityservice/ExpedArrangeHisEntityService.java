package kd.tdc.cadm.bussiness.domain.exped.entityservice;

public class ExpedArrangeHisEntityService {
}
