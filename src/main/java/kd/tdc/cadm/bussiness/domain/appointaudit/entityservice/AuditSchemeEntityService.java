package kd.tdc.cadm.bussiness.domain.appointaudit.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Audit schemes ("cadm_auditscheme"). */
public class AuditSchemeEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("cadm_auditscheme");

    /** The scheme with the id when its "enable" is the given value, or null. */
    public DynamicObject queryAuditScheme(String selectProperties, Long schemeId, String enable) {
        return HELPER.queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", schemeId), new QFilter("enable", "=", enable)});
    }
}
