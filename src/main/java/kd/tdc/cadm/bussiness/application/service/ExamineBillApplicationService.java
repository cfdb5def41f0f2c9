/*
 * Application-level entry points for examine bills. Every method builds new domain, entity or
 * rule-engine services and delegates to them, so no state is kept between calls. Rejection rejects
 * the workflow tasks, then the bills, then ends their unhandled coop records. Starting an exam
 * reloads the plan, asks the rule engine for coop handlers, saves a new arrange history record,
 * discards old coops, creates new ones and points the bill at the new record. Coop queries go
 * through that latest arrange record.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.domain.basedata.service.AppointBaseDataDomainService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamArrangeHisEntityService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineCoopDomainService;

public class ExamineBillApplicationService {

    /**
     * Only queryExamPlanIds writes to this logger, to record the scheme, activity and domain
     * parameters used for plan matching.
     */
    private final static Log logger = LogFactory.getLog(ExamineBillApplicationService.class);


    /**
     * 作用:考核任办退回到上一节点
     **/
    public void rejectToPreviousBill(final DynamicObject[] examineBills, final String opinion) {

        ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();

        final ActvGenerateExtService actvService = new ActvGenerateExtService();

        // Each bill gives one workflow instance id, read from "instanceid" and kept in bill order.
        // The tasks are rejected with the opinion before the bills themselves are marked rejected.
        final List<Long> insIds = Arrays.stream(examineBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        actvService.batchRejectTask(insIds, opinion);
        examineBillDomainService.rejectBill(examineBills);

        // Coops are found by the bill ids and closed with TERMINATED and "cadm_stopexam".
        // startExam instead uses DISCARD with "cadm_closeexam".
        final List<Long> examineIds = Arrays.stream(examineBills).map(item -> item.getLong("id")).collect(Collectors.toList());
        examineCoopDomainService.terminationUnHandledExamCoop(examineIds, ExamCoopStatusEnum.TERMINATED, "cadm_stopexam");

    }

    public DynamicObject[] queryExamineBillById(final String selectProperties, final List<Object> pkIds) {
        ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        return examineBillDomainService.queryExamineBillById(selectProperties, pkIds);
    }

    public DynamicObject queryOne(final String selectProperties, final Object pkId) {
        ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        return examineBillDomainService.queryOne(selectProperties, pkId);
    }

    public List<Long> queryExamPlanIds(final Long id) {
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        CallRuleEngineService ruleEngineService = new CallRuleEngineService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();

        // Follows a chain of lookups: bill, then its matched activity and nominate bill, then the
        // nominate bill's scheme id "actvplanhis_id", then the scheme's domain parameters.
        DynamicObject bill = examineBillDomainService.queryOriginalOneById("matchactv,nominatebill", id);
        final long activityId = bill.getLong("matchactv");
        final long nominateBillId = bill.getLong("nominatebill");

        final DynamicObject nominateBill = nominateApplicationService.loadSingle(nominateBillId);
        final long activitySchemeId = nominateBill.getLong("actvplanhis_id");

        final Map<String, String> domainParams = actvService.getActivitySchemeDomainParams(activitySchemeId, activityId);
        logger.info("activitySchemeId:{},activityId:{},domainParams:{}", activitySchemeId, activityId, domainParams);
        // Both values come from a plain Map.get, so a missing "scene" or "policy" key reaches
        // matchPlan as null.
        final String scene = domainParams.get("scene");
        final String policy = domainParams.get("policy");

        return ruleEngineService.matchPlan(scene, policy, nominateBill);
    }

    public DynamicObject[] queryExamineCoopById(final String selectProperties, final  Long examineId) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        // Reads only the bill's "latestarrangerecord". The coops returned therefore belong to the
        // current arrangement only, not to earlier ones.
        final DynamicObject examine = examineBillDomainService.queryOriginalOneById("latestarrangerecord", examineId);
        final long latestArrangeRecord = examine.getLong("latestarrangerecord");
        return this.queryExamineCoopByArrangeRecordId(selectProperties, latestArrangeRecord);
    }

    public DynamicObject[] queryExamineCoopByArrangeRecordId(final String selectProperties, final  Long arrangeRecordId) {
        final ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
        return examineCoopDomainService.queryExamineCoopByArrangeRecordId(selectProperties, arrangeRecordId);
    }

    public void startExam(final DynamicObject examineBill, final Map<String, List<Long>> intervieweeMap) {

        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        final ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
        final ExamArrangeHisEntityService examArrangeHisEntityService = new ExamArrangeHisEntityService();

        final long examineId = examineBill.getLong("id");

        final DynamicObject nominateBill = examineBill.getDynamicObject("nominatebill");

        // The plan on the bill is used only for its id. It is reloaded below with the entry, item
        // remark and result plan fields that handler matching and coop creation read.
        DynamicObject examPlan = examineBill.getDynamicObject("examplan");
        final String selectProperties = "examplanentry.itemgroup,examplanentry.planexamitem,examplanentry.planexamway," +
                "examplanentry.handlerpolicy,examplanentry.handlerscene,examplanentry.examsla,examplanentry.addmode," +
                "examplanentry.groupmember,itemremarkentry.groupname,itemremarkentry.examitem,itemremarkentry.itemremark," +
                "examresultplan.sourcevid";

        examPlan = examineBillDomainService.queryExamPlanByExamPlanId(selectProperties, examPlan.getLong("id"));

        // Handlers are resolved before anything is saved. A rule engine failure here leaves the
        // history and coops untouched.
        final Map<String, List<Long>> handlerMap = this.getExamCoopHandlerMap(examPlan, nominateBill);

        // The new history record is saved first, so its id exists before old coops are discarded
        // and before terminationExamHis is given that id.
        final DynamicObject examineHis =
                (DynamicObject)examArrangeHisEntityService.saveByExamineBill(examineBill.getLong("id"), examPlan.getLong("id"));

        // Discards this bill's unhandled coops. It runs before initData creates the coops for the
        // new arrangement.
        examineCoopDomainService.terminationUnHandledExamCoop(Lists.newArrayList(examineId),ExamCoopStatusEnum.DISCARD, "cadm_closeexam");

        final long examineArrangeRecordId = examineHis.getLong("id");

        examArrangeHisEntityService.terminationExamHis(examineId, examineArrangeRecordId);

        examineCoopDomainService.initData(examineBill, examPlan, handlerMap, intervieweeMap, examineArrangeRecordId);

        // The bill's pointer moves to the new arrangement and is saved last. queryExamineCoopById
        // depends on this field to find the current coops.
        examineBill.set("latestarrangerecord",examineArrangeRecordId);

        examineBillDomainService.updateData(new DynamicObject[]{examineBill});

    }

    /**
     * Converts the rule engine result into lists of handler ids. A DynamicObjectCollection value
     * yields the id of every element. A single DynamicObject yields a one-element list. A value of
     * any other type is skipped, so its key is left out. Example: {"A": collection with ids 11 and
     * 12, "B": object with id 5, "C": a string} becomes {"A": [11, 12], "B": [5]}.
     */
    public Map<String, List<Long>> getExamCoopHandlerMap(final DynamicObject examPlan, final DynamicObject nominateBill) {
        final CallRuleEngineService ruleEngineService = new CallRuleEngineService();

        final Map<String, Object> resultMap = ruleEngineService.matchCoopHandler(examPlan, nominateBill);

        // The initial capacity is the result size, because there is never more than one entry per
        // result key.
        final Map<String, List<Long>> handlerMap = new HashMap<>(resultMap.size());

        for(final Map.Entry<String, Object> entrySet : resultMap.entrySet()){
            final String id = entrySet.getKey();
            final Object handlerDys = entrySet.getValue();
            if(handlerDys instanceof DynamicObjectCollection) {
                final List<Long> handlers = ((DynamicObjectCollection)handlerDys).stream()
                        .map(value -> value.getLong("id")).collect(Collectors.toList());
                handlerMap.put(id, handlers);
            }
            if(handlerDys instanceof DynamicObject) {
                final List<Long> handlers = Lists.newArrayList(((DynamicObject)handlerDys).getLong("id"));
                handlerMap.put(id, handlers);
            }

        }
        return handlerMap;
    }

    public DynamicObject queryExamPlanByExamPlanId(final Long examPlanId) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        // Loads fewer fields than startExam: it adds "seq" but leaves out examway, examsla, item
        // remarks and the result plan.
        final String selectProperties = "examplanentry.itemgroup,examplanentry.seq,examplanentry.planexamitem,examplanentry.handlerpolicy,examplanentry.handlerscene,examplanentry.addmode,examplanentry.groupmember";
        return  examineBillDomainService.queryExamPlanByExamPlanId(selectProperties, examPlanId);
    }

    public void updateExamCoopRatio(final Long examineId) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        final ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
        // When no arrange record exists, getLatestArrangeId returns 0. The coop query then runs
        // with id 0.
        Long latestArrangeId = this.getLatestArrangeId(examineId);
        final DynamicObject[] examCoops = examineCoopDomainService.queryExamineCoopByArrangeRecordId("handler", latestArrangeId);
        examineBillDomainService.updateExamCoopRatio(examineId, examCoops);
    }

    public DynamicObject[] getExamItem() {
        final AppointBaseDataDomainService baseDataDomainService = new AppointBaseDataDomainService();
        return baseDataDomainService.getExamItemData();
    }

    public DynamicObject getExamInfo(final long appointId) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        // Looks up by nominate id, so appointId is a nominate bill id. A null or empty result
        // gives null, and several matches give the first one.
        final DynamicObject[] dynamicObjects = examineBillDomainService.
                queryOriginalOneByNominateId("id,examplan.id,examplan.name,examcomment",appointId);
        if (dynamicObjects != null && dynamicObjects.length > 0){
            return dynamicObjects[0];
        }
        return null;
    }
    public long getExamPlanResultByExamPlanId(final Long examPlanId) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        final String selectProperties = "examresultplan.id";
        final DynamicObject dynamicObject = examineBillDomainService.queryExamPlanByExamPlanId(selectProperties, examPlanId);
        // When the plan is empty according to HRObjectUtils.isEmpty, the result is 0 rather than
        // null, so callers must treat 0 as "no result plan".
        if (HRObjectUtils.isEmpty(dynamicObject)){
            return 0;
        }else {
            return dynamicObject.getLong("examresultplan.id");
        }
    }


    public void updateData(final DynamicObject[] examineBills) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        examineBillDomainService.updateData(examineBills);
    }

    public DynamicObject getExamArrangeHisById(final String selectProperties, final long id ) {
        final ExamArrangeHisEntityService examArrangeHisEntityService = new ExamArrangeHisEntityService();
        return examArrangeHisEntityService.getExamArrangeHisById(selectProperties, id);
    }

    public Long getLatestArrangeId(final Long examId) {
        final ExamArrangeHisEntityService examArrangeHisEntityService = new ExamArrangeHisEntityService();
        // This takes the latest arrange record from the history service, not from the bill's
        // "latestarrangerecord" field that queryExamineCoopById reads.
        final DynamicObject latestArrange = examArrangeHisEntityService.getLatestArrange(examId);
        if(null == latestArrange) {
            // Returns 0L instead of null, so callers such as updateExamCoopRatio can pass the
            // value straight on as a primitive-compatible id.
            return 0L;
        }else {
            return latestArrange.getLong("id");
        }

    }

    public DynamicObject[]  queryByPermission(final String selectProperties, final long userId, final List<String> statusList, final String permItemId) {
        final ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
        // Filtering by user, status list and permission item is done entirely by the domain
        // service. This method adds no extra checks.
        return examineBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

}
