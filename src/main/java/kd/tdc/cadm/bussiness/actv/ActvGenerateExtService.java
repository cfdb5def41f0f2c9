package kd.tdc.cadm.bussiness.actv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The activity schemes of nominate bills and the workflow activity instances ("tasks") created
 * from them. An instance row ("hrcs_activityins") is keyed by its instance id and holds the
 * nominate bill ("bizbillid"), the activity form ("bindbizkey"), the bound activity bill and its
 * task status.
 */
public class ActvGenerateExtService {
    private static final HRBaseServiceHelper SCHEME = new HRBaseServiceHelper("hrcs_activityscheme");
    private static final HRBaseServiceHelper INSTANCE = new HRBaseServiceHelper("hrcs_activityins");

    /** The activity scheme version stored on the nominate bill ("actvplanhis"). */
    public DynamicObject getActivitySchemeFromWorkflow(DynamicObject nominateBill) {
        return SCHEME.queryOne("", nominateBill.getLong("actvplanhis"));
    }

    /** The "scene" and "policy" of one activity in a scheme; empty when the activity is not in it. */
    public Map<String, String> getActivitySchemeDomainParams(long schemeId, long activityId) {
        Map<String, String> params = new HashMap<>();
        DynamicObject scheme = SCHEME.queryOne("", schemeId);
        if (scheme == null) {
            return params;
        }
        scheme.getDynamicObjectCollection("actschemeentry").stream()
                .filter(entry -> entry.getLong("activity.id") == activityId)
                .findFirst()
                .ifPresent(entry -> {
                    params.put("scene", entry.getString("scene"));
                    params.put("policy", entry.getString("policy"));
                });
        return params;
    }

    /** The activity instances of a nominate bill. */
    public DynamicObject[] getActivityByAppointBillId(Long nominateId) {
        return INSTANCE.query("id,bindbizkey,bizbillid,billid,taskstatus", new QFilter[]{new QFilter("bizbillid", "=", nominateId)});
    }

    /** Binds the activity bill to its instance. */
    public void updateTaskBindBillInfo(Long instanceId, long billId, String bindBizId) {
        DynamicObject instance = INSTANCE.queryOne("", instanceId);
        if (instance == null) {
            return;
        }
        instance.set("billid", billId);
        instance.set("bindbizid", bindBizId);
        INSTANCE.updateOne(instance);
    }

    public void batchTerminateTask(List<Long> instanceIds, String reason) {
        closeTasks(instanceIds, "terminated", reason);
    }

    public void batchRejectTask(List<Long> instanceIds, String opinion) {
        closeTasks(instanceIds, "rejected", opinion);
    }

    public void batchConsentTask(List<Long> instanceIds, String opinion) {
        closeTasks(instanceIds, "consented", opinion);
    }

    private void closeTasks(List<Long> instanceIds, String status, String opinion) {
        if (instanceIds == null || instanceIds.isEmpty()) {
            return;
        }
        DynamicObject[] instances = INSTANCE.query("", new QFilter[]{new QFilter("id", "in", instanceIds)});
        Arrays.stream(instances).forEach(instance -> {
            instance.set("taskstatus", status);
            instance.set("opinion", opinion);
        });
        INSTANCE.update(instances);
    }
}
