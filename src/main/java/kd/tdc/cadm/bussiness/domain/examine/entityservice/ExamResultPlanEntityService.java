/*
 * Looks up an examine result plan by primary key in "cadm_examresultplan", loading only the
 * selected properties.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Examine result plans ("cadm_examresultplan"). */
public class ExamResultPlanEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("cadm_examresultplan");

    public DynamicObject queryExamResultPlanById(String selectProperties, Long id) {
        return HELPER.queryOne(selectProperties, id);
    }
}
