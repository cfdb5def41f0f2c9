package kd.tdc.tdcs.bussiness.application;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Keeps the relations between an appointment (or dismissal) and the position relation it
 * concerns, so tenures can later be pulled from them.
 */
public class TenureApplicationService {
    /** Adds or updates the relation of a nominate bill ("appointid"), waiting to be pulled. */
    public ApiResult updateRelationalConfig4Nominate(Map<String, Object> param) {
        return upsert(new HRBaseServiceHelper("tdcs_relational"), "appointid", param);
    }

    /** Adds or updates the relation of a dismissal ("dismissbillid"), waiting to be pulled. */
    public ApiResult updateDismissRelationalConfig4Dismiss(Map<String, Object> param) {
        return upsert(new HRBaseServiceHelper("tdcs_dismissrelation"), "dismissbillid", param);
    }

    private ApiResult upsert(HRBaseServiceHelper helper, String key, Map<String, Object> param) {
        DynamicObject row = helper.queryOne("", new QFilter[]{new QFilter(key, "=", param.get(key)),
                new QFilter("positiontype", "=", param.get("positiontype"))});
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
        }
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            row.set(entry.getKey(), entry.getValue());
        }
        row.set("ispull", Boolean.FALSE);
        row.set("modifytime", new Date());
        helper.saveOne(row);
        return new ApiResult(true, row.getLong("id"));
    }
}
