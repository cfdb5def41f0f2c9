// Host stand-in: starts the plug-in the way the platform would, on a small in-memory data set.
package kd.bos.start;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.cadm.bussiness.actv.ActivityConsumer;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.taskService.TenureInitService;

/**
 * Submits one nominate bill, delivers the workflow's activity message to the activity consumer,
 * runs the tenure initialisation task and the tenure generation, and prints what each did.
 */
public final class HostStart {
    private static final long USER = 10L;
    private static final long APPROVER = 20L;
    private static final long ACTIVITY = 501L;
    private static final long INSTANCE = 9001L;

    private HostStart() {
    }

    public static void main(String[] args) throws InterruptedException {
        RequestContext.get().setCurrUserId(USER);
        HRMServiceHelper.register("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", HostStart::hrBuOfOrgs);

        DynamicObject nominate = seedNominateBill();
        new NominateApplicationService().initActivityBillsByActivityService(new DynamicObject[]{nominate});
        DynamicObject review = waitForReviewBill(nominate.getLong("id"));
        System.out.println("review bill created: " + review.getString("billno") + " status " + review.getString("reviewstatus"));

        WorkflowServiceHelper.assignApprovers(String.valueOf(nominate.getLong("id")), List.of(APPROVER));
        DynamicObject instance = new DynamicObject("hrcs_activityins");
        instance.set("id", INSTANCE);
        instance.set("bizbillid", nominate.getLong("id"));
        instance.set("bindbizkey", "cadm_reviewbill");
        DataStore.save(instance);
        String message = "{\"activityId\":" + ACTIVITY + ",\"instanceId\":" + INSTANCE + ",\"bizBillId\":"
                + nominate.getLong("id") + ",\"bindBizKey\":\"cadm_reviewbill\"}";
        new ActivityConsumer().onMessage(message, "msg-1", false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                System.out.println("activity message " + messageId + " acked");
            }

            @Override
            public void deny(String messageId) {
                System.out.println("activity message " + messageId + " denied");
            }
        });
        review = new HRBaseServiceHelper("cadm_reviewbill").queryOne("", review.getLong("id"));
        System.out.println("review bill status " + review.getString("reviewstatus") + ", bound to instance "
                + review.getLong("instanceid"));
        MessageCenterServiceHelper.SENT.values().forEach(sent -> System.out.println("message sent: " + sent));

        seedPersonnel();
        new TenureInitService().init();
        for (DynamicObject tenure : new HRBaseServiceHelper("cadm_tenure").query("", new QFilter[0])) {
            System.out.println("tenure initialised: employee " + tenure.getLong("employee") + ", position "
                    + tenure.getLong("position") + ", status " + tenure.getString("tenurestatus"));
        }
        DynamicObject relation = new DynamicObject("tdcs_relational");
        DynamicObject employee = ref("hrpi_employee", 4001L);
        employee.set("person_id", 3001L);
        relation.set("employee", employee);
        relation.set("empposrel", 1L);
        relation.set("ispull", Boolean.FALSE);
        DataStore.save(relation);
        try {
            new TenureApplicationService().generateTenure();
        } catch (IllegalStateException refused) {
            System.out.println("tenure generation refused: " + refused.getMessage());
        }
    }

    private static Object hrBuOfOrgs(Object[] args) {
        @SuppressWarnings("unchecked")
        Map<Long, ?> orgs = (Map<Long, ?>) args[0];
        return orgs.keySet().stream().map(orgId -> Map.of("adminOrgId", orgId, "hrBuId", 1L)).collect(Collectors.toList());
    }

    private static DynamicObject ref(String entity, long id) {
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        return ref;
    }

    private static DynamicObject seedNominateBill() {
        DynamicObject scheme = new DynamicObject("hrcs_activityscheme");
        DynamicObject entry = scheme.getDynamicObjectCollection("actschemeentry").addNew();
        entry.set("activity", ref("hrcs_activity", ACTIVITY));
        DynamicObject actInfo = entry.getDynamicObjectCollection("actinfo").addNew();
        DynamicObject bizObj = ref("bos_objecttype", 1L);
        bizObj.set("number", "cadm_reviewbill");
        actInfo.set("actbizobj", bizObj);
        actInfo.set("sla", 24);
        DataStore.save(scheme);

        DynamicObject nominate = new DynamicObject("cadm_nominatebill");
        nominate.set("billno", "NOM-0001");
        nominate.set("person", ref("hrpi_person", 3001L));
        nominate.set("org", ref("bos_org", 1L));
        nominate.set("applykind", "1");
        nominate.set("appointstatus", "1");
        nominate.set("actvplanhis", scheme.getLong("id"));
        return DataStore.save(nominate)[0];
    }

    private static DynamicObject waitForReviewBill(long nominateId) throws InterruptedException {
        HRBaseServiceHelper reviews = new HRBaseServiceHelper("cadm_reviewbill");
        for (int i = 0; i < 100; i++) {
            DynamicObject review = reviews.queryOne("", new QFilter("nominatebill", "=", nominateId));
            if (review != null) {
                return review;
            }
            Thread.sleep(50L);
        }
        throw new IllegalStateException("no review bill was created");
    }

    private static void seedPersonnel() {
        DynamicObject talent = new DynamicObject("tdcs_talentfile");
        talent.set("employee", ref("hrpi_employee", 4001L));
        DynamicObject position = ref("hbpm_positionhr", 6001L);
        position.set("ismanager", Boolean.TRUE);
        position.set("boid", 6001L);
        DynamicObject rel = new DynamicObject("hrpi_empposorgrel");
        rel.set("employee", ref("hrpi_employee", 4001L));
        rel.set("person", ref("hrpi_person", 3001L));
        rel.set("depemp", ref("hrpi_depemp", 5001L));
        rel.set("adminorg", ref("haos_adminorghr", 7001L));
        rel.set("position", position);
        rel.set("apositiontype", "1");
        rel.set("isprimary", Boolean.TRUE);
        rel.set("isexistprobation", Boolean.FALSE);
        rel.set("startdate", new Date(0L));
        rel.set("enddate", new Date(32503593600000L));
        rel.set("iscurrentversion", "1");
        rel.set("datastatus", "1");
        rel.set("businessstatus", "1");
        DataStore.save(talent, position, rel);
    }
}
