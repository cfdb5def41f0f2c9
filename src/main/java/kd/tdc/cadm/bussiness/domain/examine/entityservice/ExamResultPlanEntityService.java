package kd.tdc.cadm.bussiness.domain.examine.entityservice;

public class ExamResultPlanEntityService {
}
