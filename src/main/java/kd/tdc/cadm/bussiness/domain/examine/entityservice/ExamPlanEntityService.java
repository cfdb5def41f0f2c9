/*
 * Reads examination plan records by primary key through one shared repository bound to the
 * cadm_examplan entity, and both queries use the same id filter.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考察方案实体服务
 *
 */
public class ExamPlanEntityService {
    private static final HRBaseServiceHelper EXAM_PLAN_REPOSITORY = new HRBaseServiceHelper("cadm_examplan");

    /**
     * 查询考察方案
     */
    public DynamicObject queryExamPlanById(String selectProperties, Long id) {
        QFilter idFilter = new QFilter("id", "=", id);
        return EXAM_PLAN_REPOSITORY.queryOne(selectProperties, new QFilter[] {idFilter});
    }

    /**
     * 查询考察方案分录
     */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, Long id) {
        QFilter idFilter = new QFilter("id", "=", id);
        // Uses the same header id filter as queryExamPlanById; only the query call differs,
        // returning an array instead of a single object.
        return EXAM_PLAN_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[] {idFilter});
    }
}
