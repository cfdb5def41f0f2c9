/*
 * Drives the nominate bill lifecycle (submit, unsubmit, trigger, complete, terminate) and several
 * batch maintenance jobs. Each method creates the domain and external services it needs, so no
 * state is held between calls except the static logger and one thread pool. Activity work follows
 * one pattern: read the activity entries from the workflow's activity scheme, or the activities
 * bound to a bill. Each entry's form id is resolved through ServiceFactory to an
 * IActivityBillCommonService. Workflow task instances are then terminated or triggered, and
 * handlers or submitters get template messages. Completion and record maintenance push
 * appointment, dismissal and tenure data to the tenure and appoint-record services in a fixed
 * order.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.appointaudit.service.AppointAuditDomainService;
import kd.tdc.cadm.bussiness.domain.brew.service.BrewBillDomainService;
import kd.tdc.cadm.bussiness.domain.dismiss.service.DismissBillDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.nominate.service.NominateBillDomainService;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.helper.CadreParamHelper;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

public class NominateApplicationService {
    private static final Log LOGGER = LogFactory.getLog(NominateApplicationService.class);
    /**
     * Runs only the asynchronous activity initialisation in initActivityBillsByActivityService,
     * which means that method returns before any activity bill exists. The pool is created by the
     * platform with the arguments 2 and 10 and is shared by all callers in the JVM.
     */
    private static final ThreadPool NOMINATE_SUBMIT_INIT_THREAD_POOL = ThreadPools
            .newCachedThreadPool("nominateSubmitInit", 2, 10);
    /**
     * Property key read from position, job, standard position, company and admin org references to
     * get their boid. setOpBoId and the relational config updates write or send this value instead
     * of the reference's own id.
     */
    private static final String BOID = "boid";
    /**
     * person id
     */
    private static final String PERSON_ID = "person_id";

    /**
     * unsubmit appoint bill
     * 1、更新活动，需要时给活动处理人发送消息
     * 2、终止任务
     *
     * @param appointBills appointBills
     * @return result map
     */
    public Map<String, Object> batchUnSubmitAppointBill(DynamicObject[] appointBills) {
        // A new service instance per call. Nothing here is cached across invocations.
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // Holds the ids of bills whose activity scheme was found and whose entries were all
        // processed. Only its size is reported back.
        List<Long> successBillIds = new ArrayList<>(appointBills.length);
        List<Tuple<String, String>> failList = new ArrayList<>(appointBills.length);

        // Bills are handled one by one. A failure to find one bill's scheme is logged and the loop
        // moves on, so one bad bill does not stop the batch.
        for (DynamicObject appointBill : appointBills) {
            Long billId = appointBill.getLong("id");
            DynamicObject actvScheme = null;
            try {
                // An exception from the workflow lookup is caught and leaves actvScheme null, so
                // the null branch below handles both a thrown error and a missing scheme.
                actvScheme = actvService.getActivitySchemeFromWorkflow(appointBill);
            } catch (Exception exception) {
                String message = MessageFormat.format("getActivitySchemeByID error:{0}", billId);
                LOGGER.error(message, exception);
            }
            // A bill without a scheme still counts in allSize but not in successSize. For example,
            // three bills with one missing scheme give allSize 3 and successSize 2.
            if (actvScheme == null) {
                LOGGER.error("getActivitySchemeByID, activityPlan is null, {}", billId);
            } else {
                // Filled by handleActivityAfterUnSubmitNominate with the workflow instance ids of
                // this bill's activity bills. Entries with no instance add nothing.
                List<Long> taskIds = new ArrayList<>();
                // Each actschemeentry row describes one planned activity of the scheme. Every row
                // is passed to the handler in order.
                DynamicObjectCollection entityCol = actvScheme.getDynamicObjectCollection("actschemeentry");
                for (DynamicObject dy : entityCol) {
                    handleActivityAfterUnSubmitNominate(billId, taskIds, dy);
                }
                // terminate task
                actvService.batchTerminateTask(taskIds, null);
                successBillIds.add(billId);
            }
        }
        // Keys allSize, successSize and failList form the contract read by callers. Sizes are bill
        // counts, not task counts.
        Map<String, Object> result = new HashMap<>();
        result.put("allSize", appointBills.length);
        result.put("successSize", successBillIds.size());
        result.put("failList", failList);
        return result;
    }

    /**
     * handle activity after unSubmit nominate
     *
     * @param nominateId nominateId
     * @param taskIds    taskIds
     * @param dy         dy
     */
    private void handleActivityAfterUnSubmitNominate(Long nominateId, List<Long> taskIds, DynamicObject dy) {
        // 更新活动，需要时给活动处理人发送消息
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // Reads the activity id of this scheme entry through the dotted property path.
        Long activityId = dy.getLong("activity.id");
        // Only the first actinfo row is used. An entry with no actinfo rows makes get(0) throw,
        // and the exception is not caught here.
        DynamicObject row = dy.getDynamicObjectCollection("actinfo").get(0);
        // The number of the activity business object is the form id that ServiceFactory uses to
        // pick the matching activity service.
        String actvFormId = row.getDynamicObject("actbizobj").getString("number");

        IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory.getService(actvFormId);
        // item1 is the activity bill as updated by the service, item2 tells whether its handlers
        // should be told about the unsubmit.
        Tuple<DynamicObject, Boolean> result = activityService.updateAfterUnSubmitNominate(nominateId, activityId);
        DynamicObject dynObj = result.item1;
        // A missing activity bill or an instanceid of 0 means there is no workflow task to end and
        // nobody to notify, so the entry is skipped.
        if (dynObj == null || dynObj.getLong("instanceid") == 0) {
            return;
        }
        long instanceId = dynObj.getLong("instanceid");
        // The instance id is collected before the message check, so the task is terminated by the
        // caller whether or not a message is sent.
        taskIds.add(instanceId);
        Boolean needSendMsg = result.item2;
        if (!needSendMsg) {
            return;
        }
        // Handler user ids are read from the activity bill's handler field by the common domain
        // service. When the list is empty, only an info log is written.
        List<Long> userIds = billCommonDomainService.getActivityHandlerIds(dynObj, "handler");
        if (userIds.isEmpty()) {
            String billNo = dynObj.getString("billno");
            LOGGER.info(MessageFormat.format("NominateApplicationService.unSubmitNominateBill: {0}, send msg fail，"
                    + "handler is empty", billNo));
            return;
        }
        Long billId = dynObj.getLong("id");
        String formId = dynObj.getDataEntityType().getName();
        // The unsubmit notice uses template cadm_cx with an empty content URL. It carries the
        // nominate id and the activity bill's id and form id.
        BosMessageService.sendTemplateMessage("", userIds, nominateId, formId, "cadm_cx", billId);
    }

    /**
     * 判断拟任免申请单是否能反提交，返回结果是否能反提交
     *
     * @param nominateId 拟任免申请单ID
     * @return 判断结果
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit(Long nominateId) {
        // Pure delegation. The domain service both decides whether unsubmit is allowed and builds
        // the returned tuple.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        return nominateDomainService.judgeEnableUnSubmit(nominateId);
    }

    /**
     * init activity bills
     *
     * @param nominateBills nominateBills
     */
    public void initActivityBillsByActivityService(DynamicObject[] nominateBills) {
        // Services are created on the caller's thread and captured by the lambda below, so the
        // pool thread reuses these instances.
        AppointAuditDomainService auditDomainService = new AppointAuditDomainService();
        CallRuleEngineService ruleEngineService = new CallRuleEngineService();
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // The language tag is logged here on the caller thread and again inside the pool thread.
        // Comparing the two lines shows whether the request context language reached the worker.
        LOGGER.info("initActivityBillsByActivityService lang:{}", RequestContext.get().getLang().getLangTag());
        // The whole loop runs asynchronously. Exceptions raised inside it never reach the caller.
        // The nominateBills array is captured by reference, so changes the caller makes to it
        // after this call are visible to the worker.
        NOMINATE_SUBMIT_INIT_THREAD_POOL.execute(() -> {
            LOGGER.info("initActivityBillsByActivityService POOL lang:{}",
                    RequestContext.get().getLang().getLangTag());
            for (DynamicObject nominateBill : nominateBills) {
                String billNo = nominateBill.getString("billno");
                // actvplanhis holds the id of the activity scheme version stored on the bill. It
                // is also used for the domain parameter lookup of audit activities.
                long actvSchemeId = nominateBill.getLong("actvplanhis");
                // A bill with no scheme id is logged and skipped. The other bills in the batch
                // still get their activities.
                if (actvSchemeId == 0) {
                    LOGGER.error("actvSchemeId is null， billno: {}", billNo);
                    continue;
                }
                DynamicObject activityPlan = null;
                try {
                    // A thrown lookup error is logged and turned into a null plan, which the check
                    // below skips like a missing plan.
                    activityPlan = actvService.getActivitySchemeFromWorkflow(nominateBill);
                } catch (Exception exception) {
                    String message = MessageFormat.format("getActivitySchemeFromWorkflow error:{0}", billNo);
                    LOGGER.error(message, exception);
                }
                if (activityPlan == null) {
                    LOGGER.error("getActivitySchemeFromWorkflow error, activityPlan is null, billno:{}", billNo);
                    continue;
                }
                DynamicObjectCollection entityCol = activityPlan.getDynamicObjectCollection("actschemeentry");
                // One activity bill is created for every scheme entry. The form id and SLA come
                // from the entry's first actinfo row, the same row used on unsubmit.
                for (DynamicObject dy : entityCol) {
                    long activityId = dy.getLong("activity.id");
                    // activity -> actinfo -> actbizobj -> number
                    DynamicObject row = dy.getDynamicObjectCollection("actinfo").get(0);
                    String number = row.getDynamicObject("actbizobj").getString("number");
                    int sla = row.getInt("sla");
                    // initPlanActivity receives an empty new list as its fourth argument. The
                    // returned bill is only used further when the activity is an audit.
                    DynamicObject bill = nominateDomainService.initPlanActivity(nominateBill, number, activityId,
                            new ArrayList<>(), sla);
                    // Audit activities also need an audit scheme. The scene and policy configured
                    // for this scheme and activity are fed to the rule engine together with a
                    // freshly queried copy of the nominate bill.
                    if ("cadm_appointaudit".equals(number)) {
                        Map<String, String> scenePolicyMap = actvService.getActivitySchemeDomainParams(actvSchemeId,
                                activityId);
                        String scene = scenePolicyMap.get("scene");
                        String policy = scenePolicyMap.get("policy");
                        List<Long> planIds = ruleEngineService.matchPlan(scene, policy,
                                nominateDomainService.queryNominateBillById(nominateBill.getLong("id")));
                        // The first matched plan id wins, for example [A, B] gives A. A null or
                        // empty match falls back to the fixed id written here.
                        Long auditSchemeId = planIds != null && !planIds.isEmpty() ? planIds.get(0) : 1447677052990784512L;
                        // Builds the audit content of the new audit activity bill from the chosen
                        // audit scheme.
                        auditDomainService.initByAuditScheme(bill, auditSchemeId);
                    }
                }
            }
        });
    }

    /**
     * trigger activity
     *
     * @param nominateId    nominateId
     * @param currentFormId currentFormId
     * @param instanceId    instanceId
     * @param approverIds   approverIds
     * @param activityId    activityId
     * @return DynamicObject
     */
    public DynamicObject triggerActivity(Long nominateId,
                                         Long activityId,
                                         String currentFormId,
                                         Long instanceId,
                                         List<Long> approverIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // currentFormId selects the activity service implementation, so it must be a form id known
        // to ServiceFactory.
        IActivityBillCommonService activityBillService = (IActivityBillCommonService) ServiceFactory
                .getService(currentFormId);
        LOGGER.info(MessageFormat.format("#triggerNextActivity trigger, currentFormId: {0}", currentFormId));
        // triggerBill returns null when nothing was triggered. In that case the method returns
        // null and sends no message.
        DynamicObject bill = activityBillService.triggerBill(nominateId, activityId, instanceId, approverIds);
        if (bill == null) {
            return null;
        }
        // When the triggered bill has no handlers, an info log is written and the bill is still
        // returned without any message.
        List<Long> userIds = billCommonDomainService.getActivityHandlerIds(bill, "handler");
        if (userIds.isEmpty()) {
            String billNo = bill.getString("billno");
            LOGGER.info(MessageFormat.format("NominateApplicationService.triggerActivity: {0},"
                    + " send msg fail，handler is empty", billNo));
            return bill;
        }
        Long billId = bill.getLong("id");
        String formId = bill.getDataEntityType().getName();
        // The link opens the triggered activity bill: its form id, plus the bill id as the
        // formPkId parameter, on the domain context URL.
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), formId)
                .setParameter("formPkId", String.valueOf(billId)).builder();
        // Template cadm_db notifies handlers that the activity now waits for them. The nominate id
        // and activity bill id are both passed for message context.
        BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, formId, "cadm_db", billId);
        LOGGER.info("triggerActivity# sendTemplateMessage end");
        return bill;
    }

    /**
     * query original nominate bill by id
     *
     * @param selectProperties selectProperties
     * @param pkId             pkId
     * @return DynamicObject
     */
    public DynamicObject getOriginalNominateBillById(String selectProperties, long pkId) {
        // The domain service's original-one query is used. Which fields are loaded is set by
        // selectProperties.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        return nominateDomainService.queryNominateBillOriginalOne(selectProperties, pkId);
    }

    /**
     * query nominate bill by id
     *
     * @param selectProperties selectProperties
     * @param pkId             pkId
     * @return DynamicObject
     */
    public DynamicObject queryNominateBillById(String selectProperties, long pkId) {
        // Same delegation as the single-argument overload, but only the requested properties are
        // loaded.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        return nominateDomainService.queryNominateBillById(selectProperties, pkId);
    }


    /**
     * query nominate bill by id
     *
     * @param pkId pkId
     * @return DynamicObject
     */
    public DynamicObject queryNominateBillById(long pkId) {
        // Loads the bill by primary key through the domain service. loadSingle below makes exactly
        // the same call.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        return nominateDomainService.queryNominateBillById(pkId);
    }

    /**
     * query appoint date of nominate bill
     *
     * @param pkId pkId
     * @return DynamicObject
     */
    public DynamicObject queryNominateBillAppointDateByPKId(long pkId) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Only the appointdate property is requested, through the original-one query.
        return nominateDomainService.queryNominateBillOriginalOne("appointdate", pkId);
    }

    /**
     * judge bill is exist
     *
     * @param pkId pkId
     * @return bool
     */
    public boolean isExistBillById(long pkId) {
        // Existence check by primary key, answered by the domain service.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        return nominateDomainService.isExistBillById(pkId);
    }

    /**
     * query brew bills
     *
     * @param personId     personId
     * @param positionId   positionId
     * @param nomHandler   nomHandler
     * @return DynamicObject list
     */
    public DynamicObject[] queryBrewBills(long personId, long positionId, long nomHandler) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        // Brew bills targeting a position load brewposition. The job and standard position
        // variants below differ only in this last field.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "entryentity.person,positiontype,brewposition";
        // nomHandler is passed to the domain query together with the person and position ids,
        // which apply the filters.
        return brewBillDomainService.queryByPersonAndPosition(selectProperties, personId, positionId, nomHandler);
    }

    /**
     * 被驳回时处理
     *
     * @param nominateIds nominateIds
     */
    public void beRejected(List<Long> nominateIds) {
        // Rejection handling for all given ids is done entirely by the domain service.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        nominateDomainService.beRejected(nominateIds);
    }

    /**
     * complete appoint
     *
     * @param nominateId nominateId
     */
    public void completeAppoint(Long nominateId) {
        AppointRecordService appointRecordService = new AppointRecordService();
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        try {
            // The domain service marks the appointment complete and returns the bill that every
            // later step reads. The record, tenure and config updates only see what this returned
            // bill holds.
            DynamicObject nominateBill = nominateDomainService.completeAppoint(nominateId);
            // 维护任免记录
            appointRecordService.maintainAppointRecord(nominateBill);
            // 免职时更新任职经历的计划结束日期
            updateTenure(nominateBill);
            // 该任免类型不更新任职配置
            long appointTypeId = nominateBill.getDynamicObject("appointtype").getLong("id");
            // For this one fixed appointment type, processing stops after the appoint record and
            // tenure end date are maintained, so no relational config is updated.
            if (1472625044948646912L == appointTypeId) {
                return;
            }
            // A bill without an employee throws here. The exception is caught below, so the
            // relational config updates are silently skipped.
            DynamicObject employee = nominateBill.getDynamicObject("employee");
            Long employeeBoId = employee.getLong("id");
            // 更新任职相关配置
            updateRelationalData(nominateBill, nominateId, employeeBoId);
            // 更新免职相关配置
            updateDismissRelationalData(nominateBill, nominateId, employeeBoId);
        } catch (Exception exception) {
            // Any failure in any step is logged and swallowed, so callers never see an exception
            // and the steps after the failure are not run.
            LOGGER.error("completeAppoint error {}:", exception.getMessage(), exception);
        }
    }

    /**
     * 免职时，更新免职任职经历的计划结束日期
     */
    private void updateTenure(DynamicObject nominateBill) {
        TenureApplicationService tenureApplicationService = new TenureApplicationService();
        // Only dismiss-kind bills change a tenure. Other kinds return without a query.
        if (ApplyKindEnum.DISMISS.getNumber().equals(nominateBill.getString("applykind"))) {
            long dismissTenureId = nominateBill.getLong("dismisstenure_id");
            // Only id and planenddate are loaded, which is all the update below writes back.
            DynamicObject dismissTenure = tenureApplicationService.queryTenureOneById("id,planenddate",
                    dismissTenureId);
            if (dismissTenure != null) {
                Object appointEndDate = nominateBill.get("appointenddate");
                // The bill's appointenddate becomes the tenure's planned end date as is, even when
                // it is null.
                dismissTenure.set("planenddate", appointEndDate);
                tenureApplicationService.update(dismissTenure);
                LOGGER.info("updateTenure, update appointEndDate:{}", appointEndDate);
            }
        }
    }

    /**
     * 维护任职相关配置
     *
     * @param nominateBill 任免数据
     * @param nominateId   nominateId
     * @param employeeBoId employeeBoId
     */
    private void updateRelationalData(DynamicObject nominateBill, Long nominateId, Long employeeBoId) {
        // Written with its full package name because this class also uses the
        // TenureApplicationService of its own package.
        kd.tdc.tdcs.bussiness.application.TenureApplicationService tdcsTenureService = new kd.tdc.tdcs.bussiness.application.TenureApplicationService();
        DynamicObject aPosition = nominateBill.getDynamicObject("aposition");
        // The keys set before the branches are shared by all three target kinds. Each branch then
        // adds its target id and positiontype.
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("appointid", nominateId);
        paramMap.put("employee", employeeBoId);
        paramMap.put("person", nominateBill.getLong(PERSON_ID));
        // adminorg takes the boid of the appointment admin org through a dotted path, not the
        // reference's own id.
        paramMap.put("adminorg", nominateBill.getLong("aadminorg.boid"));
        paramMap.put("empposrel", nominateBill.getLong("empposrel_id"));
        // Targets are tried in the order position, job, standard position. Only the first one
        // present is sent. A bill with none of them sends nothing.
        if (aPosition != null) {
            Long aPositionBoId = aPosition.getLong(BOID);
            paramMap.put("position", aPositionBoId);
            paramMap.put("positiontype", PositionTypeEnum.POSITION.getNumber());
            ApiResult apiResult = tdcsTenureService.updateRelationalConfig4Nominate(paramMap);
            // A failed ApiResult is only logged, and completeAppoint carries on with the dismissal
            // config.
            if (!apiResult.getSuccess()) {
                LOGGER.error("updateRelationalConfig4Nominate fail :{}", apiResult.getData());
            }
            return;
        }
        DynamicObject aJob = nominateBill.getDynamicObject("ajob");
        if (aJob != null) {
            long aJobBoId = aJob.getLong(BOID);
            paramMap.put("job", aJobBoId);
            paramMap.put("positiontype", PositionTypeEnum.JOB.getNumber());
            ApiResult apiResult = tdcsTenureService.updateRelationalConfig4Nominate(paramMap);
            if (!apiResult.getSuccess()) {
                LOGGER.error("updateRelationalConfig4Nominate fail :{}", apiResult.getData());
            }
            return;
        }
        DynamicObject aStandardPosition = nominateBill.getDynamicObject("astandardposition");
        if (null != aStandardPosition) {
            long aStandardPositionBoId = aStandardPosition.getLong(BOID);
            paramMap.put("standardposition", aStandardPositionBoId);
            paramMap.put("positiontype", PositionTypeEnum.STANDER_POSITION.getNumber());
            ApiResult apiResult = tdcsTenureService.updateRelationalConfig4Nominate(paramMap);
            if (!apiResult.getSuccess()) {
                LOGGER.error("updateRelationalConfig4Nominate fail :{}", apiResult.getData());
            }
        }
    }


    /**
     * 维护免职相关配置
     *
     * @param nominateBill 任免数据
     * @param nominateId   nominateId
     * @param employeeBoId employeeBoId
     */
    private void updateDismissRelationalData(DynamicObject nominateBill, Long nominateId, Long employeeBoId) {
        kd.tdc.tdcs.bussiness.application.TenureApplicationService tdcsTenureService = new kd.tdc.tdcs.bussiness.application.TenureApplicationService();
        DynamicObject dPosition = nominateBill.getDynamicObject("dposition");
        Map<String, Object> dismissParamMap = Maps.newHashMap();
        // Dismissal config is keyed by dismissbillid and sends no person, unlike the appointment
        // map.
        dismissParamMap.put("dismissbillid", nominateId);
        dismissParamMap.put("employee", employeeBoId);
        dismissParamMap.put("adminorg", nominateBill.getLong("dadminorg.boid"));
        // The same position, job, standard position order as the appointment side decides which
        // dismissed target is sent.
        if (dPosition != null) {
            Long dPositionBoId = dPosition.getLong(BOID);
            dismissParamMap.put("position", dPositionBoId);
            dismissParamMap.put("positiontype", PositionTypeEnum.POSITION.getNumber());
            //查的是任职经历的empposrelid
            long empPosOrgRelId = getEmpPosOrgRelIdByTenureId(nominateBill.getLong("dismisstenure_id"));
            dismissParamMap.put("empposrel", empPosOrgRelId);

            ApiResult apiResult = tdcsTenureService.updateDismissRelationalConfig4Dismiss(dismissParamMap);
            // A failure is logged and not rethrown, matching the appointment side.
            if (!apiResult.getSuccess()) {
                LOGGER.error("updateDismissRelationalConfig4Dismiss fail :{}", apiResult.getData());
            }
            return;
        }
        DynamicObject dJob = nominateBill.getDynamicObject("djob");
        if (dJob != null) {
            long dJobBoId = dJob.getLong(BOID);
            dismissParamMap.put("job", dJobBoId);
            dismissParamMap.put("positiontype", PositionTypeEnum.JOB.getNumber());

            long empPosOrgRelId = getEmpPosOrgRelIdByTenureId(nominateBill.getLong("dismisstenure_id"));
            dismissParamMap.put("empposrel", empPosOrgRelId);
            ApiResult apiResult = tdcsTenureService.updateDismissRelationalConfig4Dismiss(dismissParamMap);
            if (!apiResult.getSuccess()) {
                LOGGER.error("updateDismissRelationalConfig4Dismiss fail :{}", apiResult.getData());
            }
            return;
        }
        DynamicObject dStandardPosition = nominateBill.getDynamicObject("dstandardposition");
        if (dStandardPosition != null) {
            long dStandardPositionBoId = dStandardPosition.getLong(BOID);

            // For standard positions, positiontype is put before the id. Key order does not matter
            // in a HashMap.
            dismissParamMap.put("positiontype", PositionTypeEnum.STANDER_POSITION.getNumber());
            dismissParamMap.put("standardposition", dStandardPositionBoId);
            long empPosOrgRelId = getEmpPosOrgRelIdByTenureId(nominateBill.getLong("dismisstenure_id"));
            dismissParamMap.put("empposrel", empPosOrgRelId);
            ApiResult apiResult = tdcsTenureService.updateDismissRelationalConfig4Dismiss(dismissParamMap);
            if (!apiResult.getSuccess()) {
                LOGGER.error("updateDismissRelationalConfig4Dismiss fail :{}", apiResult.getData());
            }
        }
    }

    /**
     * Maps a tenure to its employee–position–org relation id in two steps: tenure to depemp, then
     * depemp to relation through the external service. 0 means not found at either step.
     */
    private long getEmpPosOrgRelIdByTenureId(long tenureId) {
        TenureApplicationService tenureApplicationService = new TenureApplicationService();

        // Only depemp is requested. The id is read through the depemp_id column form.
        DynamicObject tenureDy = tenureApplicationService.queryTenureOneById("depemp", tenureId);
        if (tenureDy == null) {
            return 0;
        }
        long depempId = tenureDy.getLong("depemp_id");
        Map<String, Object> map = ExternalDataService.queryEmpPosOrgRelByDepEmpId(depempId);
        if (map != null && map.get("id") != null) {
            // The cast requires the service to put a Long under id. Any other type would throw
            // ClassCastException here.
            return (long) map.get("id");
        }
        return 0;
    }

    /**
     * 拟任免终结时，发消息
     *
     * @param nominateId nominateId
     */
    public void sendMessageByEndAppoint(Long nominateId) {
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // 根据拟任免id查询活动
        DynamicObject[] activityDys = actvService.getActivityByAppointBillId(nominateId);
        // bindbizkey of each activity bound to the nominate bill is the activity form id that
        // selects the service. The list keeps duplicates.
        List<String> actFormIds = Arrays.stream(activityDys)
                .map(activityObj -> activityObj.getString("bindbizkey"))
                .collect(Collectors.toList());
        for (String actFormId : actFormIds) {
            IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory
                    .getService(actFormId);
            // Each activity service returns the activity bill holding the handlers for this
            // nominate id, or null if it has none.
            DynamicObject actBill = activityService.queryActHandlerByNominateId(nominateId);
            if (Objects.isNull(actBill)) {
                continue;
            }
            // 获取活动处理人
            Long actId = actBill.getLong("id");
            // handler is a multi-select field. fbasedataid_id on each row is the selected user id.
            List<Long> userIds = actBill.getDynamicObjectCollection("handler")
                    .stream()
                    .map(value -> value.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(userIds)) {
                continue;
            }
            // 发消息
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), actFormId)
                    .setParameter("formPkId", String.valueOf(actId)).builder();
            // Template cadm_rmwc tells each handler that the nominate process ended, with a link
            // to their own activity bill.
            BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, actFormId, "cadm_rmwc", actId);
        }
    }

    /**
     * query all wait effect bills
     *
     * @param selectProperties selectProperties
     * @return DynamicObject list
     */
    public DynamicObject[] getAllWaitEffectBills(String selectProperties) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Which bills count as waiting to take effect is decided by the domain query. Only
        // selectProperties are loaded.
        return nominateDomainService.queryAllWaitEffectBills(selectProperties);
    }

    /**
     * load single nominate bill
     *
     * @param pkId pkId
     * @return DynamicObject
     */
    public DynamicObject loadSingle(long pkId) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Identical to queryNominateBillById(long). Both return the domain service's full load by
        // primary key.
        return nominateDomainService.queryNominateBillById(pkId);
    }

    /**
     * batch terminate appoint
     * 1、批量终止活动、流程任务
     * 2、批量发消息
     *
     * @param appointBills appointBills
     */
    public void batchTerminateAppointBill(DynamicObject[] appointBills) {
        // Activities and workflow tasks are ended before submitters are messaged. An exception
        // thrown while ending activities outside the guarded block stops the method before any
        // message is sent.
        terminateActivityAndWorkflow(appointBills);
        sendTerminateMessageToSubmitter(appointBills);
    }

    /**
     * terminate main bill workflow，根据拟任免申请单 调用终止操作
     *
     * @param appointBills     appointBills
     * @param ignoreCheckRight 是否忽略权限校验
     */
    private void terminateMainBillWorkflow(DynamicObject[] appointBills, Boolean ignoreCheckRight) {
        try {
            // Bill numbers are gathered only to log which bills are being terminated.
            List<String> billNos = Arrays.stream(appointBills)
                    .map(dynObj -> dynObj.getString("billno"))
                    .collect(Collectors.toList());
            LOGGER.info("terminate , bills: {}", billNos);
            // The form id comes from the first bill, so all bills must share one form. An empty
            // array throws here and is caught below.
            String formId = appointBills[0].getDataEntityType().getName();
            OperateOption operateOption = OperateOption.create();
            // The termination opinion is a localized resource (key NominateApplicationService_1 in
            // tdc-cadm-business). The Chinese text is its default.
            LocaleString terminationReason = ResManager.getLocaleString("员工已离职", "NominateApplicationService_1",
                    "tdc-cadm-business");
            operateOption.setVariableValue("terminationidea", String.valueOf(terminationReason));
            operateOption.setVariableValue("terminatorId", "1");
            // ishasright is set only when the caller asks to skip the right check. In this class
            // only the departed-cadre path does so.
            if (ignoreCheckRight) {
                operateOption.setVariableValue("ishasright", "true");
            }
            // One terminate operation runs over the whole array. Its outcome is only logged and
            // never returned or thrown.
            OperationResult operationResult = OperationServiceHelper.executeOperate("terminate", formId, appointBills,
                    operateOption);
            if (operationResult.isSuccess()) {
                LOGGER.error("terminate success");
            } else {
                LOGGER.error("terminate fail: {}", operationResult.getMessage());
            }
        } catch (Exception e) {
            LOGGER.error("terminate error, {}", e.getMessage());
        }
    }

    /**
     * send terminate message to submitter
     *
     * @param appointBills appointBills
     */
    private void sendTerminateMessageToSubmitter(DynamicObject[] appointBills) {
        for (DynamicObject appointBill : appointBills) {
            // The submitter is the nominateper reference. Each bill gets its own message, even
            // when several bills share a submitter.
            long submitterId = HRDyObjectPropUtil.getId(appointBill.getDynamicObject("nominateper"));
            long appointBillId = appointBill.getLong("id");
            String formId = appointBill.getDataEntityType().getName();
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), formId)
                    .setParameter("formPkId", String.valueOf(appointBillId)).builder();
            // Template cadm_stop, with a link to the terminated nominate bill itself. The bill id
            // is passed both as context id and as the business id.
            BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(submitterId), appointBillId, formId,
                    "cadm_stop", appointBillId);
        }
    }

    /**
     * batch terminate activity and workflow
     *
     * @param appointBills appointBills
     */
    private void terminateActivityAndWorkflow(DynamicObject[] appointBills) {
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // Primary keys are turned into Long through their string form, so any key whose text
        // parses as a long is accepted.
        List<Long> appointBillIds = Arrays.stream(appointBills)
                .map(dataEntity -> Long.valueOf(dataEntity.getPkValue().toString()))
                .collect(Collectors.toList());
        // terminate activity
        List<DynamicObject> terminateTaskActivityBills = new ArrayList<>();
        // A set, so each activity form's service is called only once with all bill ids. For
        // example, two bills that both have audit activities give one fireTerminateActivity([id1,
        // id2]) call.
        Set<String> allTerminateActvFormIds = new HashSet<>();
        // 收集所有需要终止的活动表单ID
        for (Long appointBillId : appointBillIds) {
            // Activity bindings are read per nominate bill, but only their form ids are kept.
            DynamicObject[] activityObjs = actvService.getActivityByAppointBillId(appointBillId);
            List<String> actvFormIds = Arrays.stream(activityObjs)
                    .map(activityObj -> activityObj.getString("bindbizkey"))
                    .collect(Collectors.toList());
            allTerminateActvFormIds.addAll(actvFormIds);
        }
        for (String actvFormId : allTerminateActvFormIds) {
            IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory
                    .getService(actvFormId);
            // Each service returns the activity bills it actually terminated. Only these have
            // their workflow instances terminated below.
            List<DynamicObject> terminateSuccessActivityBills = activityService.fireTerminateActivity(appointBillIds);
            terminateTaskActivityBills.addAll(terminateSuccessActivityBills);
        }
        // batch terminate activity instance
        try {
            List<Long> instanceTaskIds = terminateTaskActivityBills
                    .stream()
                    .map(terminateTaskActivityBill -> terminateTaskActivityBill
                            .getLong("instanceid"))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(instanceTaskIds)) {
                // The first bill's terminationidea is the reason for every task in the batch, even
                // when other bills hold different reasons.
                String terminateReason = appointBills[0].getString("terminationidea");
                actvService.batchTerminateTask(instanceTaskIds, terminateReason);
            }
        } catch (Exception e) {
            // On failure, the activity bill primary keys are logged so the unterminated tasks can
            // be traced. The exception is not rethrown.
            List<Object> billIds = terminateTaskActivityBills.stream()
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());
            LOGGER.error("batchTerminateTask error, bill : {}, msg : {}", billIds, e.getMessage());
        }
    }

    /**
     * terminate appoint
     *
     * @param nominateBills       nominateBills
     * @param terminationReason   terminationReason
     * @param terminatorId        terminatorId
     */
    public void terminateAppoint(DynamicObject[] nominateBills, String terminationReason,
                                 long terminatorId) {
        // One timestamp is shared by every bill, so terminatedate and appointfinishedtime are
        // identical across the batch.
        Date nowDay = new Date();
        for (DynamicObject nominateBill : nominateBills) {
            nominateBill.set("appointstatus", AppointStatusEnum.TERMINATE_APPOINT.getVal());
            nominateBill.set("nominatestatus", NominateStatusEnum.TERMINATE_NOMINATE.getVal());
            // An empty or null reason keeps whatever terminationidea the bill already had.
            if (!HRStringUtils.isEmpty(terminationReason)) {
                nominateBill.set("terminationidea", terminationReason);
            }
            // terminater is written as a raw id value.
            nominateBill.set("terminater", terminatorId);
            nominateBill.set("terminatedate", nowDay);
            nominateBill.set("appointfinishedtime", nowDay);
            nominateBill.set("billstatus", "F");
            nominateBill.set("auditstatus", "F");
            // The listed appointment, dismissal and history org/position fields are handed to the
            // domain service, which rewrites them to their source version ids.
            setFieldValueToSourceVid(nominateBill, "acompany", "aposition",
                    "aadminorg", "ajob", "astandardposition",
                    "dposition",
                    "dadminorg", "djob", "dstandardposition",
                    "dcompany",
                    "bpositionhis", "bjobhis",
                    "badminorghis",
                    "bcompanyhis");
        }
        // Nothing is saved until every bill is changed. All bills are then saved in one updateData
        // call.
        updateData(nominateBills);
    }

    public DynamicObject[] queryNominateByEmployee(String selectProperties, Long employeeId) {
        // Lists the nominate bills of one employee with the requested properties.
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        return nominateDomainService.queryNominateByEmployee(selectProperties, employeeId);
    }

    public DynamicObject[] queryNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Batch load by primary keys. setDefaultReasonByDepart and updateAppointRecordData both
        // use it.
        return nominateDomainService.queryNominateBillsByIds(selectProperties, pkIds);
    }

    public DynamicObject[] queryOriginalNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // The original-data variant of queryNominateBillsByIds.
        return nominateDomainService.queryOriginalNominateBillsByIds(selectProperties, pkIds);
    }

    public void setFieldValueToSourceVid(DynamicObject nominate, String... fieldKeys) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // fieldKeys are varargs, so callers list any number of reference fields in one call.
        nominateDomainService.setFieldValueToSourceVid(nominate, fieldKeys);
    }

    public void updateData(DynamicObject[] dataEntities) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Saves the given entities in their current in-memory state through the domain service.
        nominateDomainService.updateData(dataEntities);
    }

    public DynamicObject[] queryBrewBillsByJob(long personId, long jobId, long currUserId) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        // Same field list as queryBrewBills, with brewjob as the target field. currUserId is
        // passed as the domain query's user filter.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "entryentity.person,positiontype,brewjob";
        return brewBillDomainService.queryByPersonAndJob(selectProperties, personId, jobId, currUserId);
    }

    public DynamicObject[] queryBrewBillsByStandardPositon(long personId, long standardPositionId, long currUserId) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        // Same field list, targeting brewstandardposition.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "entryentity.person,positiontype,brewstandardposition";
        return brewBillDomainService.queryByPersonAndStandardPosition(selectProperties, personId, standardPositionId,
                currUserId);
    }

    /**
     * 将各组织、职位字段的值设置为其boid
     *
     * @param dataEntity dataEntity
     */
    public void setOpBoId(DynamicObject dataEntity) {
        // Each reference field that is set has its _id column overwritten with the referenced
        // object's boid. Fields left empty are not touched. For example, an aposition with boid
        // 100 leaves aposition_id at 100.
        if (null != dataEntity.getDynamicObject("aposition")) {
            DynamicObject aPosition = dataEntity.getDynamicObject("aposition");
            dataEntity.set("aposition_id", aPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("ajob")) {
            DynamicObject aJob = dataEntity.getDynamicObject("ajob");
            dataEntity.set("ajob_id", aJob.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("astandardposition")) {
            DynamicObject aStandardPosition = dataEntity.getDynamicObject("astandardposition");
            dataEntity.set("astandardposition_id", aStandardPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("acompany")) {
            DynamicObject aCompany = dataEntity.getDynamicObject("acompany");
            dataEntity.set("acompany_id", aCompany.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("aadminorg")) {
            DynamicObject aAdminOrg = dataEntity.getDynamicObject("aadminorg");
            dataEntity.set("aadminorg_id", aAdminOrg.getLong(BOID));
        }

        // The dismissal group uses the same rule with the d-prefixed fields.
        if (null != dataEntity.getDynamicObject("dposition")) {
            DynamicObject dPosition = dataEntity.getDynamicObject("dposition");
            dataEntity.set("dposition_id", dPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("djob")) {
            DynamicObject dJob = dataEntity.getDynamicObject("djob");
            dataEntity.set("djob_id", dJob.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dstandardposition")) {
            DynamicObject dStandardPosition = dataEntity.getDynamicObject("dstandardposition");
            dataEntity.set("dstandardposition_id", dStandardPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dcompany")) {
            DynamicObject dCompany = dataEntity.getDynamicObject("dcompany");
            dataEntity.set("dcompany_id", dCompany.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dadminorg")) {
            DynamicObject dAdminOrg = dataEntity.getDynamicObject("dadminorg");
            dataEntity.set("dadminorg_id", dAdminOrg.getLong(BOID));
        }

        // The history group (b...his fields) gets the same treatment, including
        // bstandardpositionhis.
        if (null != dataEntity.getDynamicObject("bpositionhis")) {
            DynamicObject bPosition = dataEntity.getDynamicObject("bpositionhis");
            dataEntity.set("bpositionhis_id", bPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("bjobhis")) {
            DynamicObject bJob = dataEntity.getDynamicObject("bjobhis");
            dataEntity.set("bjobhis_id", bJob.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("bstandardpositionhis")) {
            DynamicObject bStandardPosition = dataEntity
                    .getDynamicObject("bstandardpositionhis");
            dataEntity.set("bstandardpositionhis_id",
                    bStandardPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("bcompanyhis")) {
            DynamicObject bCompany = dataEntity.getDynamicObject("bcompanyhis");
            dataEntity.set("bcompanyhis_id", bCompany.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("badminorghis")) {
            DynamicObject bAdminOrg = dataEntity.getDynamicObject("badminorghis");
            dataEntity.set("badminorghis_id", bAdminOrg.getLong(BOID));
        }
    }

    /**
     * query brew bill by id
     *
     * @param brewId     brewId
     * @param personId   personId id
     * @param currUserId current user id
     * @return DynamicObject
     */
    public DynamicObject queryBrewById(long brewId, long personId, long currUserId) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        // Loads all three brew target fields, because the brew may target any of them. The lookup
        // is also filtered by person and current user.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "entryentity.person,positiontype,brewstandardposition,brewjob,brewposition";
        return brewBillDomainService.queryByPersonAndId(selectProperties, personId, brewId, currUserId);
    }

    /**
     * query nominate bills permission
     *
     * @param selectProperties selectProperties
     * @param userId           user Id
     * @return DynamicObject list
     */
    public DynamicObject[] queryNominateByPermission(String selectProperties, long userId,
                                                     List<String> statusList, String permItemId) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // statusList and permItemId go straight to the domain query, which applies the permission
        // filtering.
        return nominateDomainService.queryNominateByPermission(selectProperties, userId, statusList, permItemId);
    }

    /**
     * query nominate detail info with nominate id and employee id
     *
     * @param params query params
     * @return nominate detail info map list
     */
    public List<Map<String, Object>> getNominateRecord(Map<String, Object> params) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // params is passed through unchanged. The domain service defines which keys it reads.
        return nominateDomainService.getNominateRecord(params);
    }

    /**
     * 拟任免单据-任免完成时间完善
     */
    public void updateAppointFinishedTime() {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // A whole-table backfill run by the domain service with no arguments.
        nominateDomainService.updateAppointFinishedTime();
    }

    /**
     * 查询酝酿单据对应的已终止拟任免单据的任职经历
     *
     * @param brewIds 酝酿Id列表
     * @return 酝酿Id与任职经历(depemp)Id列表的映射
     */
    public Map<Long, List<Long>> queryTerminationDepemp(List<Long> brewIds) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // An empty map is returned when no terminated bills match. Brew ids without bills never
        // appear as keys, rather than mapping to empty lists.
        Map<Long, List<Long>> result = new HashMap<>(16);
        String selectProperties = "brewingbill_id,depemp_id";
        DynamicObject[] nominateBills = nominateDomainService.queryTerminationNominateByBrewIds(selectProperties,
                brewIds);
        if (nominateBills.length > 0) {
            // Groups depemp ids by brew id and keeps duplicates. For example, rows (7, 11), (7,
            // 12), (8, 13) become {7: [11, 12], 8: [13]}.
            result = Arrays.stream(nominateBills)
                    .collect(Collectors.groupingBy(p -> p.getLong("brewingbill_id"),
                            Collectors.mapping(p -> p.getLong("depemp_id"), Collectors.toList())));
        }
        return result;
    }


    /**
     * 拟/免数据维护任免记录接口
     */
    public void maintainAppointRemoveRel(long nominateId) {
        AppointRecordService appointRecordService = new AppointRecordService();
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        LOGGER.info("maintainAppointRemoveRel, nominateId:{}", nominateId);
        // When the cadre module parameter is off, nothing is read or written.
        if (!new CadreParamHelper().getOpenCadm()) {
            LOGGER.info("maintainAppointRemoveRel isOpencadm is close or not tdc");
            return;
        }
        // Only the fields the branches below read are loaded. A missing bill makes the applykind
        // read throw.
        DynamicObject nominateBill = nominateDomainService.queryNominateBillById("person_id,employee_id,appointenddate,appointtype_id,applykind,dismisstenure",
                nominateId);
        // One field list serves both record queries, so appoint and dismiss records expose the
        // same columns to buildCommonAppointRemoveRelParam.
        String selectProperties = "id,person_id,employee_id,appointid,dismissbillid,positiontype,standardposition_id," +
                "position_id,job_id,cadrecat_id,adminorg_id,appointdate,appointreason,isprimappoint,pptreasongroup_id," +
                "appointtype_id,apptreasongroup_id,dismissreasongroup,dismissreason,dismisstype_id";
        // 查询免职数据
        DynamicObject dismissRecord = appointRecordService.queryAppointRecordByDismissId(selectProperties, nominateId);
        // 查询任职数据
        DynamicObject appointRecord = appointRecordService.queryAppointRecordByAppointId(selectProperties, nominateId);

        // 单据类型为任职
        if (ApplyKindEnum.APPOINT.getNumber().equals(nominateBill.getString("applykind"))) {
            long appointTypeId = nominateBill.getLong("appointtype_id");
            // The same fixed appointment type id that completeAppoint uses. Here it selects the
            // combined path that may close one record and open another.
            if (1472625044948646912L == appointTypeId) {
                if (dismissRecord == null && appointRecord == null) {
                    LOGGER.info("dismissRecord && appointRecord is null");
                    return;
                }
                //查询不到免职数据
                if (dismissRecord == null) {
                    //维护任职记录
                    Map<String, Object> newRecordParam = buildCommonAppointRemoveRelParam("1", appointRecord);
                    newRecordParam.put("datatype", "insert");
                    newRecordParam.put("appointrecordid", appointRecord.getLong("id"));
                    Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(newRecordParam);
                    LOGGER.info("Insert new record by reappointment, result:{}", result);
                    return;
                }

                // Datatype reappointment sends the dismiss record as appointrecordid and the new
                // appointment record as newappointrecordid. The dismissal date and type come from
                // this bill.
                Map<String, Object> newRecordParam = buildCommonAppointRemoveRelParam("1", appointRecord);
                newRecordParam.put("datatype", "reappointment");
                newRecordParam.put("appointrecordid", dismissRecord.getLong("id"));
                newRecordParam.put("newappointrecordid", appointRecord.getLong("id"));
                newRecordParam.put("dismissdate", nominateBill.getDate("appointenddate"));
                newRecordParam.put("dismisstypeid", nominateBill.getLong("appointtype_id"));
                // The dispatch keys exist only when an effective release bill was found for the
                // appointment. They are copied to the dismissal side so both records carry the
                // same dispatch.
                if (newRecordParam.containsKey("appointdispatchdate")) {
                    Object appointDispatchDate = newRecordParam.get("appointdispatchdate");
                    newRecordParam.put("dismissdispatchdate", appointDispatchDate);
                }
                if (newRecordParam.containsKey("appointdispatchnymber")) {
                    Object appointDispatchNumber = newRecordParam.get("appointdispatchnymber");
                    newRecordParam.put("dismissdispatchnymber", appointDispatchNumber);
                }
                Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(newRecordParam);
                LOGGER.info("Insert new record, result:{}", result);

            } else {
                // A dismissal is closed only when the bill has a dismiss tenure and a dismiss
                // record exists. The appointment insert is sent in either case.
                DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
                if (dismissTenure != null && dismissRecord != null) {
                    handleDismiss(nominateBill, dismissRecord);
                }
                handleAppoint(appointRecord);
            }
        } else {
            // A dismiss-kind bill with no dismiss record is only logged.
            if (dismissRecord == null) {
                LOGGER.info("dismissRecord is null");
                return;
            }
            handleDismiss(nominateBill, dismissRecord);
        }
    }

    private void handleAppoint(DynamicObject appointRecord) {
        // The record is sent as an appointment (status 1) with datatype insert. Its own id becomes
        // appointrecordid.
        Map<String, Object> newRecordParam = buildCommonAppointRemoveRelParam("1", appointRecord);
        newRecordParam.put("datatype", "insert");
        newRecordParam.put("appointrecordid", appointRecord.getLong("id"));
        Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(newRecordParam);
        LOGGER.info("Insert new record, result:{}", result);
    }

    private void handleDismiss(DynamicObject nominateBill, DynamicObject dismissRecord) {
        // The record is sent with status 2, so dispatch data is looked up by its dismissbillid.
        Map<String, Object> oldRecordParam = buildCommonAppointRemoveRelParam("2", dismissRecord);
        long appointId = dismissRecord.getLong("appointid");
        // A non-zero appointid means this record came from an appointment, so the existing
        // relation is updated. Otherwise a new one is inserted.
        if (appointId != 0) {
            oldRecordParam.put("datatype", "update");
        } else {
            oldRecordParam.put("datatype", "insert");
        }
        oldRecordParam.put("appointrecordid", dismissRecord.getLong("id"));
        // The dismissal date is the nominate bill's appointenddate, and the dismissal type is the
        // bill's appointment type.
        oldRecordParam.put("dismissdate", nominateBill.getDate("appointenddate"));
        oldRecordParam.put("dismisstypeid", nominateBill.getLong("appointtype_id"));
        Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(oldRecordParam);
        LOGGER.info("Update old record, result:{}", result);
    }

    /**
     * 构建拟/免维护任免记录接口共用的参数
     *
     * @param appointTypeStatus 任免状态(1-"任职";2-"免职")
     * @param appointRecord     任免记录
     * @return 参数信息
     */
    public Map<String, Object> buildCommonAppointRemoveRelParam(String appointTypeStatus,
                                                                DynamicObject appointRecord) {
        ReleaseBillApplicationService releaseBillApplicationService =
                new ReleaseBillApplicationService();
        Map<String, Object> param = new HashMap<>(16);
        // A null record gives an empty map, and callers then add only their own keys.
        if (appointRecord == null) {
            return param;
        }
        param.put("personid", appointRecord.getLong(PERSON_ID));
        param.put("employeeid", appointRecord.getLong("employee_id"));
        param.put("stdpositionvid", appointRecord.getLong("standardposition_id"));
        param.put("positionvid", appointRecord.getLong("position_id"));
        param.put("jobvid", appointRecord.getLong("job_id"));
        param.put("apositiontype", appointRecord.getString("positiontype"));
        param.put("cadrecatid", appointRecord.getLong("cadrecat_id"));
        param.put("adminorgvid", appointRecord.getLong("adminorg_id"));
        param.put("appointtypeid", appointRecord.getLong("appointtype_id"));
        param.put("appointdate", appointRecord.getDate("appointdate"));
        param.put("apptreasonggroupid", appointRecord.getLong("apptreasongroup_id"));
        param.put("appointreason", appointRecord.getString("appointreason"));
        param.put("isprimappoint", appointRecord.getBoolean("isprimappoint"));
        // dismissreason carries the reason group id, while dismissreasondetail carries the
        // free-text reason.
        param.put("dismissreason", appointRecord.getLong("dismissreasongroup_id"));
        param.put("dismissreasondetail", appointRecord.getString("dismissreason"));
        param.put("appointtypestatus", appointTypeStatus);
        // Status 1 looks up the effective release bill by appointid, and status 2 by
        // dismissbillid. Any other status adds no dispatch keys. For example, status 2 with
        // dismissbillid 55 adds dismissdispatchdate and dismissdispatchnymber only if a release
        // for 55 exists.
        if ("1".equals(appointTypeStatus)) {
            // 通过任免id查询生效的发文单据
            long appointId = appointRecord.getLong("appointid");
            DynamicObject releaseBill = releaseBillApplicationService.getEffectiveReleaseBillByNominateId(appointId);
            if (releaseBill != null) {
                param.put("appointdispatchdate", releaseBill.getDate("releasetime"));
                param.put("appointdispatchnymber", releaseBill.getString("relsfilenum"));
            }
        } else if ("2".equals(appointTypeStatus)) {
            // 通过免职单据id查询生效的发文单据
            long dismissBillId = appointRecord.getLong("dismissbillid");
            DynamicObject releaseBill = releaseBillApplicationService.getEffectiveReleaseBillByNominateId(dismissBillId);
            if (releaseBill != null) {
                param.put("dismissdispatchdate", releaseBill.getDate("releasetime"));
                param.put("dismissdispatchnymber", releaseBill.getString("relsfilenum"));
            }
        }
        return param;
    }

    /**
     * 当干部办理离退休的单据
     *
     * @param personId             人员ID
     * @param terminationParam     自动终止单据标识
     */
    public void handleDepartCadresAppointBill(Long personId, String terminationParam) {
        DismissBillDomainService dismissDomainService = new DismissBillDomainService();
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Loads every field that termination and the messages below read or write, so the bills
        // can be saved and terminated without reloading.
        String selectProperties = "applykind,billno,appointstatus,nominatestatus,terminationidea,terminater,"
                + "terminatedate,appointfinishedtime,billstatus,auditstatus,acompany,aposition,aadminorg,ajob,"
                + "astandardposition,dposition,dadminorg,djob,dstandardposition,dcompany,bpositionhis,bjobhis,"
                + "badminorghis,bcompanyhis,nominateper,person,departpersonid";
        // 在任职办理中的单据-拟任免单据
        DynamicObject[] nominateBills = nominateDomainService.queryNominateBillsByStatus(selectProperties,
                Collections.singletonList(AppointStatusEnum.ING_APPOINT.getVal()), personId);
        // 办理成功或已终止的单据-免职单据
        List<String> dismissStatusList = Arrays.asList(AppointStatusEnum.SUCCESS_APPOINT.getVal(),
                AppointStatusEnum.TERMINATE_APPOINT.getVal());
        // The same field list is used for dismiss bills, which are only marked and never
        // terminated here.
        DynamicObject[] dismissBills = dismissDomainService.queryDismissBillsByStatus(selectProperties,
                dismissStatusList, personId);
        // 如果不存在任何单据，直接返回
        if (nominateBills.length == 0 && dismissBills.length == 0) {
            return;
        }
        // 标记人员对应的干部已离退休，并更新任免单据
        if (nominateBills.length > 0) {
            // 设置结果
            Arrays.stream(nominateBills).forEach(p -> p.set("departpersonid", personId));
            nominateDomainService.updateData(nominateBills);
        }
        if (dismissBills.length > 0) {
            // 设置结果
            Arrays.stream(dismissBills).forEach(p -> p.set("departpersonid", personId));
            dismissDomainService.updateData(dismissBills);
        }
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("dataSource", "departMsg");
        params.put("personId", String.valueOf(personId));
        // 若，自动终止状态2-消息提醒时，发消息
        // 若，自动终止状态1-是时，终止单据
        if ("2".equals(terminationParam)) {
            if (nominateBills.length > 0) {
                // 拟任免单据只发送给提交人
                List<Long> nominateSubmitUserIds = Arrays.stream(nominateBills).map(
                        p -> p.getLong("nominateper.id"))
                        .distinct().collect(Collectors.toList());
                long billId = nominateBills[0].getLong("id");
                String personNumber = nominateBills[0].getString("person.number");
                params.put("personNumber", personNumber);
                String personName = nominateBills[0].getString("person.name");
                params.put("personName", personName);
                // 发提醒消息
                BosMessageService.sendDepartMessage("cadm_nominatebill", params,
                        nominateSubmitUserIds, billId, "cadm_rmlzyj");
            }
        } else if ("1".equals(terminationParam)) {
            // 拟任免办理中的单据自动结束流程，免职单据不处理
            if (nominateBills.length > 0) {
                // 终止拟任免单据
                terminateMainBillWorkflow(nominateBills, true);
            }
            LOGGER.info("Automatically complete the cadre termination process.");
        }
    }

    /**
     * 当干部被撤回已离退休的单据
     *
     * @param personId 人员ID
     */
    public void handleWithdrawDepartCadresAppointBill(Long personId) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // departpersonid and appointstatus drive the filters. nominateper supplies the recipients.
        String selectProperties = "applykind,nominateper,person,departpersonid,nominatedate,appointstatus";
        // 查询与人员相关的单据-拟任免单据
        DynamicObject[] nominateBills = nominateDomainService.queryNominateBillsByPersonId(selectProperties,
                personId);
        // 不存在拟任免单据，直接返回
        if (nominateBills.length == 0) {
            // Without bills there is nothing to reset or announce.
            return;
        }
        // 将单据分为拟任免和免职单据
        List<DynamicObject> nominateList = Arrays.stream(nominateBills).filter(
                p -> ApplyKindEnum.APPOINT.getNumber().equals(p.getString("applykind"))).collect(Collectors.toList());
        List<DynamicObject> dismissList = Arrays.stream(nominateBills).filter(
                        p -> ApplyKindEnum.DISMISS.getNumber().equals(p.getString("applykind"))).collect(Collectors.toList());
        // 任职单据需要发消息的提交人
        List<Long> nominateSubmitUserIds = new ArrayList<>(10);
        // 免职单据需要发消息的提交人
        List<Long> dismissSubmitUserIds = new ArrayList<>(10);
        // 拟任免单据-只取已标记为该人员离退休的单据
        if (nominateList.size() > 0) {
            // Only appointment bills marked for this very person count. A zero or missing mark is
            // excluded, and submitters are deduplicated.
            nominateSubmitUserIds = nominateList.stream().filter(p -> p.get("departpersonid") != null
                            && p.getLong("departpersonid.id") != 0
                            && p.getLong("departpersonid.id") == p.getLong("person.id"))
                    .map(p -> p.getLong("nominateper.id"))
                    .distinct().collect(Collectors.toList());
        }
        // 免职单据-未标记离退休，且任免状态为任免办理中或任免成功的单据
        if (dismissList.size() > 0) {
            // Dismissal bills count only when unmarked and either in progress or successful.
            List<DynamicObject> list = dismissList.stream()
                    .filter(p -> p.get("departpersonid") == null || p.getLong("departpersonid_id") == 0)
                    .filter(p -> AppointStatusEnum.ING_APPOINT.getVal().equals(p.getString("appointstatus")) ||
                            AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(p.getString("appointstatus")))
                    .collect(Collectors.toList());
            dismissSubmitUserIds = list.stream()
                    .map(p -> p.getLong("nominateper.id"))
                    .distinct().collect(Collectors.toList());
        }
        // 更新单据数据-无论是拟任免还是免职单据
        Arrays.stream(nominateBills).forEach(p -> p.set("departpersonid", 0L));
        nominateDomainService.updateData(nominateBills);
        // 发消息过程
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("dataSource", "withdrawDepartMsg");
        params.put("personId", String.valueOf(personId));
        // 拟任免消息单据
        if (nominateList.size() > 0 && nominateSubmitUserIds.size() > 0) {
            // The bill id comes from the first appointment bill. Person number and name come from
            // the first bill overall, since all bills belong to the same person.
            long billId = nominateList.get(0).getLong("id");
            String personNumber = nominateBills[0].getString("person.number");
            params.put("personNumber", personNumber);
            String personName = nominateBills[0].getString("person.name");
            params.put("personName", personName);
            // 发撤回提醒消息
            BosMessageService.sendDepartMessage("cadm_nominatebill", params,
                    nominateSubmitUserIds, billId, "cadm_rmlzch");
        }
        // 免职消息单据
        if (dismissList.size() > 0 && dismissSubmitUserIds.size() > 0) {
            // The dismissal reminder uses its own form id and template, with the first dismiss
            // bill as the reference.
            long billId = dismissList.get(0).getLong("id");
            String personNumber = dismissList.get(0).getString("person.number");
            params.put("personNumber", personNumber);
            String personName = dismissList.get(0).getString("person.name");
            params.put("personName", personName);
            // 发撤回提醒消息
            BosMessageService.sendDepartMessage("cadm_dismissbill", params,
                    dismissSubmitUserIds, billId, "cadm_mzlzch");
        }
    }

    /**
     * 根据选中单据的人员设置减员原因参数
     *
     * @param plugin 插件信息
     */
    public void setDefaultReasonByDepart(AbstractFormPlugin plugin) {
        CadmFormService cadmFormService = new CadmFormService();
        // A null plugin returns at once, and the reason parameter is left unset.
        if (plugin == null) {
            return;
        }
        IFormView view = plugin.getView();
        // 人员id列表
        List<Long> personIdList = new ArrayList<>(10);
        // 列表界面，选中行后获取人员信息
        if (view instanceof ListView) {
            ListSelectedRowCollection selectedRows = ((ListView) view).getSelectedRows();
            if (selectedRows.size() > 0) {
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Long> ids = Arrays.stream(primaryKeyValues).filter(Long.class::isInstance)
                        .map(obj -> (Long) obj).collect(Collectors.toList());
                DynamicObject[] bills = queryNominateBillsByIds("person", ids);
                personIdList = Arrays.stream(bills).map(p -> p.getLong("person.id")).collect(Collectors.toList());
            }
        }
        // 单据界面，获取人员信息
        if (view instanceof BillView) {
            IDataModel model = view.getModel();
            Long personId = (Long) model.getValue(PERSON_ID);
            personIdList = Collections.singletonList(personId);
        }
        // 设置减员原因值
        cadmFormService.setTerminationReasonParam(plugin, personIdList);
    }

    /**
     * 批量更新任免记录数据逻辑
     */
    public void updateAppointRecordData() {
        AppointRecordService appointRecordService = new AppointRecordService();
        // Loads only the classification fields this backfill rewrites, plus the two bill links.
        String selectProperties = "appointid,apostype,dismissbillid,appointtype,apptreasongroup,appointreason,"
                + "dismisstype,dismissreasongroup,dismissreason,dpostype";
        // 查询任免记录数据
        DynamicObject[] appointRecordData = appointRecordService.queryAllAppointRecordData(selectProperties);
        // Nothing to update when there are no records.
        if (appointRecordData.length == 0) {
            return;
        }
        // 获取到所有的拟任免id
        List<Long> appointIdList = Arrays.stream(appointRecordData)
                .map(p -> p.getLong("appointid"))
                .filter(p -> p != null && p != 0L).collect(Collectors.toList());
        // 免职则以免职单据id进行查询
        List<Long> dismissIdList = Arrays.stream(appointRecordData)
                .map(p -> p.getLong("dismissbillid"))
                .filter(p -> p != null && p != 0L).collect(Collectors.toList());
        // 获取拟免单据信息
        List<Long> appointIds = Stream.concat(appointIdList.stream(), dismissIdList.stream())
                .distinct().collect(Collectors.toList());
        DynamicObject[] nominateBills = queryNominateBillsByIds("id,apostype,appointtype,apptreasongroup,appointreason,dpostype,dismisstenure",
                appointIds);
        // 获取免职任职经历的depemp id
        List<Long> depempIds = Arrays.stream(nominateBills).filter(p -> p.get("dismisstenure") != null)
                .map(p -> p.getLong("dismisstenure.depemp.id")).collect(Collectors.toList());
        // 获取部门雇员关系对应的信息
        List<Map<String, Object>> empOrgrels = ExternalService.listDataEmpOrgrels(depempIds);
        // 构造拟免数据Map
        Map<Long, DynamicObject> nominateMap = Arrays.stream(nominateBills).collect(
                Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2) -> v1));
        // 将任职记录的信息进行更新
        Arrays.stream(appointRecordData).forEach(record -> {
            // A missing link becomes 0, which finds no bill in the map because zero ids were
            // excluded from the query.
            long appointId = record.get("appointid") == null ? 0L
                    : record.getLong("appointid");
            long dismissId = record.get("dismissbillid") == null ? 0L
                    : record.getLong("dismissbillid");
            // The appointment side copies type, post type, reason group and reason from the linked
            // bill.
            DynamicObject appointBill = nominateMap.get(appointId);
            if (appointBill != null) {
                record.set("appointtype", appointBill.get("appointtype"));
                record.set("apostype", appointBill.get("apostype"));
                record.set("apptreasongroup",
                        appointBill.get("apptreasongroup"));
                record.set("appointreason",
                        appointBill.get("appointreason"));
            }
            // The dismissal side reuses the bill's appointment fields as the dismissal type,
            // reason group and reason.
            DynamicObject dismissBill = nominateMap.get(dismissId);
            if (dismissBill != null) {
                record.set("dismisstype", dismissBill.get("appointtype"));
                record.set("dismissreasongroup",
                        dismissBill.get("apptreasongroup"));
                record.set("dismissreason", dismissBill.get("appointreason"));
                if (dismissBill.get("dismisstenure") != null) {
                    long depempId = dismissBill.getLong("dismisstenure.depemp.id");
                    // 匹配部门雇员关系
                    Optional<Map<String, Object>> depempOptional = empOrgrels.stream()
                            .filter(p -> p.get("depemp") != null && (long) p.get("depemp") == depempId)
                            .findFirst();
                    if (depempOptional.isPresent()) {
                        Map<String, Object> map = depempOptional.get();
                        // postype is parsed through its string form. A null postype writes 0.
                        long posTypeId = map.get("postype") == null ? 0 : Long.parseLong(String.valueOf(map.get("postype")));
                        record.set("dpostype", posTypeId);
                    }
                }
            }
        });
        // 更新数据
        appointRecordService.save(appointRecordData);
    }

    /**
     * 更新拟任免单据免职岗位类型
     */
    public void updateNominateDPosType() {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Selects bills whose dismissal post type is empty (0 or null) and that do have a dismiss
        // tenure. Both filters in the array must hold.
        QFilter dPosTypeFilter = new QFilter("dpostype", "=", 0L).or("dpostype", "=", null);
        QFilter tenureFilter = new QFilter("dismisstenure", "!=", 0L).and("dismisstenure", "!=", null);
        // 查询免职岗位类型为空的拟免单据
        DynamicObject[] bills = nominateDomainService.query("id,dismisstenure,dpostype",
                new QFilter[]{dPosTypeFilter, tenureFilter});
        if (bills.length == 0) {
            return;
        }
        // Distinct depemp ids keep the external query small when several bills share a tenure
        // relation.
        List<Long> depempIds = Arrays.stream(bills).filter(p -> p.get("dismisstenure.depemp") != null)
                .map(p -> p.getLong("dismisstenure.depemp.id")).distinct().collect(Collectors.toList());
        // 获取部门雇员关系对应的信息
        List<Map<String, Object>> empOrgrelsList = ExternalService.listDataEmpOrgrels(depempIds);
        // With no relations found, nothing is changed or saved.
        if (empOrgrelsList.size() == 0) {
            return;
        }
        // Keys are parsed from the string form of depemp. A duplicate depemp keeps the first
        // relation.
        Map<Long, Map<String, Object>> depempMap = empOrgrelsList.stream().collect(
                Collectors.toMap(p -> Long.parseLong(String.valueOf(p.get("depemp"))), p -> p, (v1, v2) -> v1));
        // 更新免职岗位类型
        for (DynamicObject bill : bills) {
            // A bill whose tenure has no depemp reads 0 here and gets no match, so its dpostype
            // stays empty.
            long depempId = bill.getLong("dismisstenure.depemp.id");
            Map<String, Object> depemp = depempMap.get(depempId);
            if (depemp != null) {
                // postype is written as the raw value returned by the external service.
                bill.set("dpostype", depemp.get("postype"));
            }
        }
        // 保存数据
        nominateDomainService.updateData(bills);
    }

}
