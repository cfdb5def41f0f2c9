/*
 * Acts as the application-level service over the cadm_expedbill (examination bill) and
 * cadm_examplan (examination plan) entities. It covers lookups, starting an examination round,
 * recomputing the completion ratio, completing or terminating a bill, and reacting when a person
 * departs or that departure is withdrawn. startExam works in a fixed order: rule-engine handler
 * matching, saving an arrange record, terminating older coop bills and history, creating new coop
 * bills, then updating the bill and the tenure record. completeOrTerminateExpedBill writes the
 * bill, the tenure record and pending coop bills in one transaction, and sends messages only after
 * that transaction closes. The only state shared between methods is the two static helpers, each
 * bound to an entity name.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.domain.exped.entityservice.ExpedArrangeHisEntityService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.service.ExpedBillDomainService;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Holds no instance fields; each method creates the domain, entity and application services it
 * needs locally.
 */
public class ExpedBillApplicationService {

    private static final Log LOG = LogFactory.getLog(ExpedBillApplicationService.class);

    /**
     * Backs every bill query and update in this class through the cadm_expedbill entity name.
     */
    private static final HRBaseServiceHelper EXPLORE = new HRBaseServiceHelper("cadm_expedbill");

    /**
     * Loads plans; queryExamPlanByExamPlanId and startExam each request their own set of entry
     * fields.
     */
    private static final HRBaseServiceHelper EXPLORE_PLAN = new HRBaseServiceHelper("cadm_examplan");


    public DynamicObject queryExpedOneById(String selectFields, Object expedId) {
        return EXPLORE.queryOne(selectFields, expedId);
    }
    /**
     * 根据ID批量查询考察信息
     * @param selectProperties 需要查询的属性
     * @param pkIds 考察单ID
     * @return 考察单
     */
    public DynamicObject[] queryExpedBillByIds(String selectProperties, List<Long> pkIds) {
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        return  expedBillDomainService.queryExpedBillByIds(selectProperties, pkIds);
    }

    /**
     * Only the id field is loaded; rows come newest first by createtime.
     */
    public DynamicObject[] queryExpedByTenure(long tenureId) {
        return EXPLORE.queryOriginalArray("id",
                new QFilter[]{new QFilter("tenure", "=", tenureId)}, "createtime desc");
    }

    /**
     * Sorting by createtime descending and taking one row yields the most recently created bill of
     * the tenure record.
     */
    public DynamicObject queryNewestExpedOneByTenureId(String selectFields, Object tenureId) {
        QFilter tenureIdFilter = new QFilter("tenure", "=", tenureId);
        return EXPLORE.queryOne(selectFields, new QFilter[]{tenureIdFilter},
                "createtime desc");
    }

    public DynamicObject queryExpedOriOneById(String selectFields, Object expedId) {
        return EXPLORE.queryOriginalOne(selectFields, expedId);
    }

    public void update(DynamicObject expedDy) {
        EXPLORE.updateDataOne(expedDy);
    }
    /***
     * 查询考察方案
     * @param examPlanId 考察方案ID
     * @return 考察方案
     */
    public DynamicObject queryExamPlanByExamPlanId(Long examPlanId) {
        // A narrower field set than startExam loads: it has no exam way, SLA or item remark
        // entries.
        String selectProperties = "examplanentry.itemgroup,examplanentry.planexamitem,"
                + "examplanentry.handlerpolicy,examplanentry.handlerscene,"
                + "examplanentry.addmode,examplanentry.groupmember";
        return EXPLORE_PLAN.queryOne(selectProperties, examPlanId);
    }
    /**
     * 获取考察协作项的协作人map
     *
     * @param examPlan 考察方案
     * @param tenureDy  任职档案
     * @return key-考察协作项id,value-协作人员id
     */
    public Map<String, List<Long>> getExpedCoopHandlerMap(DynamicObject examPlan,DynamicObject tenureDy) {
        // The rule engine returns a map keyed by coop item id, whose value is either a collection
        // of handlers or a single handler.
        CallRuleEngineService ruleEngineService = new CallRuleEngineService();
        Map<String, Object> resultMap = ruleEngineService.matchCoopHandler(examPlan,tenureDy);
        // Sized to the result map, since at most one entry is written per result key.
        Map<String,List<Long>> handlerMap = new HashMap<>(resultMap.size());
        for (Map.Entry<String, Object> entrySet : resultMap.entrySet()) {
            String id = entrySet.getKey();
            Object handlerDys = entrySet.getValue();
            // Collection case: every element's id is kept, in the order the collection gives.
            if (handlerDys instanceof DynamicObjectCollection) {
                List<Long> handlers = ((DynamicObjectCollection) handlerDys).stream()
                        .map(value -> value.getLong("id")).collect(Collectors.toList());
                handlerMap.put(id,handlers);
            }
            // Single-object case: wrapped into a one-element list; a value of any other type
            // leaves its key out of handlerMap.
            if (handlerDys instanceof DynamicObject) {
                List<Long> handlers = Lists.newArrayList(((DynamicObject) handlerDys).getLong("id"));
                handlerMap.put(id,handlers);
            }
        }
        return handlerMap;
    }
    public void startExam(DynamicObject expedBill,Map<String,List<Long>> intervieweeMap) {
        //初始化实例
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        // Services are created per call; none of them is kept beyond this method.
        TenureApplicationService tenureService = new TenureApplicationService();
        ExpedArrangeHisEntityService expedArrangeHisEntityService = new ExpedArrangeHisEntityService();
        long expedId = expedBill.getLong("id");
        //查询任职记录
        DynamicObject tenureBill = tenureService.loadSingler(expedBill.get("tenure.id"));
        //查询考察方案
        DynamicObject expedPlan = expedBill.getDynamicObject("expedplan");
        String selectProperties = "examplanentry.itemgroup,"
                + "examplanentry.planexamitem,examplanentry.planexamway,"
                + "examplanentry.handlerpolicy,examplanentry.handlerscene,"
                + "examplanentry.examsla,examplanentry.addmode,"
                + "examplanentry.groupmember,itemremarkentry.groupname,"
                + "itemremarkentry.examitem,itemremarkentry.itemremark,examresultplan.sourcevid";
        // Replaces the bill's plan reference with a fresh load that carries the entry and remark
        // fields the rule engine and the coop initialization read.
        expedPlan = EXPLORE_PLAN.queryOne(selectProperties,expedPlan.getLong("id"));
        //规则引擎匹配
        tenureBill.set("creator",expedBill.get("creator"));
        // Matching happens before anything is written, so a failure here leaves no new arrange
        // record and no terminated coop bills.
        Map<String, List<Long>> handlerMap = getExpedCoopHandlerMap(expedPlan,tenureBill);
        //保存考察安排记录
        DynamicObject expedHis = (DynamicObject)expedArrangeHisEntityService
                .saveByExpedBill(expedBill.getLong("id"),expedPlan.getLong("id"));
        //终止旧考察安排记录下的之前的所有考察协作单
        expedCoopService.terminateCoopBIll(expedBill.getLong("id"));
        //赋值考察协作
        long expedArrangeRecordId = expedHis.getLong("id");
        //终止旧考察安排记录
        expedArrangeHisEntityService.terminationExpedHis(expedId,expedArrangeRecordId);
        //初始化考察协作单，并且通知协作人员
        expedCoopService.initData(expedBill,expedPlan,handlerMap,intervieweeMap,expedArrangeRecordId);
        //改变考察单的最新安排记录
        expedBill.set("latestarrangerecord",expedArrangeRecordId);

        // Saves the bill after the new arrange record exists, so latestarrangerecord points at the
        // record that the new coop bills were created under.
        SaveServiceHelper.update(expedBill);
        //改变任职档案的数据
        Map<String,Object> paramMap = Maps.newHashMap();
        // The tenure record moves to in-examination status; ratio and result are reset to a single
        // space, the same blank marker used when a bill is completed or terminated.
        paramMap.put("expedstatus",ExpedStatusEnum.IN_EXAMINE.getNumber());
        paramMap.put("expedcoopratio", " ");
        paramMap.put("expedresult", " ");
        tenureService.updateExpedBillInfo(tenureBill.getLong("id"),expedBill.getLong("id"),paramMap);
    }

    /**
     * 完成协作率
     *
     * @param expedId 考察单ID
     */
    public void updateExamCoopRatio(Long expedId) {
        //初始化实例
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        TenureApplicationService tenureService = new TenureApplicationService();

        //查询考察安排记录，并且查询考察协作单据
        Long arrangeId = this.getLatestArrangeId(expedId);
        // Only coop bills of the latest arrangement count; when no arrangement exists,
        // getLatestArrangeId yields 0.
        DynamicObject[] expedCoops = expedCoopService.queryExpedCoopByArrangeRecordId(
                "coopstatus",arrangeId);
        //计算完成协作率
        long handlerNum = Stream.of(expedCoops).filter(expedCoop ->
                ExpedCoopStatusEnum.COMPLETED.getNumber().equals(
                        expedCoop.getString("coopstatus"))
        ).count()*100;
        // Completed count times 100 divided by all coop bills, rounded half-up to one decimal; for
        // example, 3 of 4 gives 300/4 = 75.0 and 1 of 3 gives 33.3. With no coop bills the divisor
        // is zero and divide throws ArithmeticException, so at least one coop bill must exist.
        BigDecimal ratio = new BigDecimal(handlerNum)
                .divide(new BigDecimal(expedCoops.length),1,BigDecimal.ROUND_HALF_UP);
        String ratioStr = ratio.toString() + "%";

        //更新考察结果单
        DynamicObject expedBill = this.queryExpedOneById("expedcoopratio,tenure.id",
                expedId);
        // With scale 1 there is exactly one dot, so this only drops a zero decimal: "75.0%"
        // becomes "75%", "100.0%" becomes "100%", and "33.3%" is kept.
        String expedCoopRatio = ratioStr.replace(".0", "");
        expedBill.set("expedcoopratio", expedCoopRatio);
        //更新完成率
        this.update(expedBill);
        //更新任职档案
        Map<String,Object> paramMap = Maps.newHashMap();
        paramMap.put("expedcoopratio",expedCoopRatio);
        // The tenure record receives the same ratio string as the bill, addressed by tenure id and
        // bill id.
        tenureService.updateExpedBillInfo(expedBill.get("tenure.id"),expedId,paramMap);
    }


    /**
     * Sets the given status on a bill, stamps the handler or terminator, terminates its
     * still-pending coop bills, then notifies. Only COMPLETE and TERMINATED have extra fields;
     * other statuses change status and modifier fields only.
     */
    public void completeOrTerminateExpedBill(ExpedStatusEnum expedStatusEnum,
                                                Object terminationReason, Object tenureBillId,
                                                Long expedId,long handlerUserId) {
        // 初始化实例
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        TenureApplicationService tenureService = new TenureApplicationService();

        // 查询任职记录, 如果终止的考察单就是当前的考察单则更新任职档案, 不是的只更新考察单
        DynamicObject tenureDy = tenureService.queryTenureOneById(
                "id,expedstatus,expedresult,modifier,modifytime", tenureBillId);
        // One timestamp is shared by the bill, the tenure record and every coop bill changed
        // below.
        Date currDate = new Date();
        String selectFields = "id,creator,expedstatus,expedcoopratio,expedresult,modifier,modifytime,"
                + "handler,handlertime,terminator,terminatedate,terminatereason";
        DynamicObject newestExpedDy = queryNewestExpedOneByTenureId(
                selectFields, tenureDy.getLong("id"));
        // expedId 0 means the tenure's newest bill. For example, expedId 0, or expedId equal to
        // the newest id, updates the tenure record too, while an older bill id updates only that
        // bill and its coop bills. A null expedId fails on unboxing.
        boolean isUpdateTenure = expedId == 0 || newestExpedDy.getLong("id") == expedId;
        // Reuses the newest bill already loaded when it is the target, avoiding a second query.
        DynamicObject expedDy = isUpdateTenure ? newestExpedDy : this.queryExpedOneById(selectFields, expedId);
        if (expedStatusEnum == ExpedStatusEnum.COMPLETE) {
            expedDy.set("handler", handlerUserId);
            expedDy.set("handlertime", currDate);
            // On completion the tenure record mirrors the result already stored on the bill; this
            // method does not compute the result.
            tenureDy.set("expedresult",
                    expedDy.getString("expedresult"));
        } else if (expedStatusEnum == ExpedStatusEnum.TERMINATED) {
            expedDy.set("terminator", handlerUserId);
            expedDy.set("terminatedate", currDate);
            expedDy.set("terminatereason", terminationReason);
        }
        tenureDy.set("expedstatus", expedStatusEnum.getNumber());
        tenureDy.set("modifier", handlerUserId);
        tenureDy.set("modifytime", currDate);

        expedDy.set("expedstatus", expedStatusEnum.getNumber());
        expedDy.set("modifier", handlerUserId);
        expedDy.set("modifytime", currDate);
        // 如果完成率是未考察，则给空
        String coopRatio = expedDy.getString("expedcoopratio");
        // "-" marks a ratio that was never examined; it is blanked to a single space, matching the
        // marker startExam writes.
        if (HRStringUtils.isNotEmpty(coopRatio) && coopRatio.equals("-")) {
            expedDy.set("expedcoopratio", " ");
        }
        // Uses the resolved bill's id, so with expedId 0 the newest bill's coop bills are loaded.
        DynamicObject[] expedCoopData = expedCoopService.queryNotAbandonedDataByExpedId(
                "id,coopstatus,coophandler,modifier,modifytime",
                expedDy.getLong("id"));
        // 终止时将未处理的考察协作单的状态更改为已终止
        DynamicObjectCollection expedCoopColl = new DynamicObjectCollection();
        Arrays.stream(expedCoopData).forEach(expedCoopDy -> {
            // In both completion and termination only coop bills still to be handled become
            // terminated; completed or already terminated ones are neither changed nor notified.
            if (ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(
                    expedCoopDy.getString("coopstatus"))) {
                expedCoopDy.set("coopstatus", ExpedCoopStatusEnum.TERMINATED.getNumber());
                expedCoopDy.set("modifier", handlerUserId);
                expedCoopDy.set("modifytime", currDate);
                expedCoopColl.add(expedCoopDy);
            }
        });

        // Tenure, bill and coop bill writes share one required transaction. An exception is logged,
        // rollback marked and the exception rethrown, so no message below is sent.
        TXHandle txhandle = TX.required();
        try {
            if (isUpdateTenure) {
                tenureService.update(tenureDy);
            }
            this.update(expedDy);
            if (!CollectionUtils.isEmpty(expedCoopColl)) {
                expedCoopService.update(expedCoopColl.toArray(new DynamicObject[0]));
            }
        } catch (Exception exc) {
            LOG.error(exc);
            txhandle.markRollback();
            throw exc;
        } finally {
            txhandle.close();
        }

        // 终止时通知发起人
        if (expedStatusEnum == ExpedStatusEnum.TERMINATED) {
            // Only a termination notifies the bill creator, with a link to the bill form built
            // from the resolved bill's id.
            List<Long> creatorId = Collections.singletonList(expedDy.getLong("creator.id"));
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedbill")
                    .setParameter("formPkId", String.valueOf(expedDy.getLong("id"))).builder();
            String messageTemplateNumber = "cadm_stopexped";
            BosMessageService.sendTemplateMessage(contentUrl,
                    creatorId, expedDy.getLong("id"), "cadm_expedbill", messageTemplateNumber,
                    expedDy.getLong("id"));
        }
        // 终止或完成都要给所有协作单协作人发送消息,除去之前已终止的考察协作单
        expedCoopColl.forEach(expedCoopDy -> {
            long expedCoopId = expedCoopDy.getLong("id");
            // Handler ids are read from the multi-select rows of coophandler through their
            // fbasedataid_id column.
            List<Long> handlerIds = expedCoopDy.getDynamicObjectCollection("coophandler")
                    .stream()
                    .map(value -> value.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),
                    "cadm_expedcooperate")
                    .setParameter("formPkId", String.valueOf(expedCoopId)).builder();
            // The template depends on the outcome, while the recipients are always the handlers of
            // the coop bills terminated above.
            String messageTemplateNumber = (expedStatusEnum == ExpedStatusEnum.COMPLETE) ?
                            "cadm_finishexplore" : "cadm_stopexplore";
            BosMessageService.sendTemplateMessage(contentUrl,
                            handlerIds, Long.valueOf(expedCoopId), "cadm_expedcooperate",
                    messageTemplateNumber, Long.valueOf(expedCoopId));
        });
    }

    /*
     * 根据任职记录的id查询考察单
     *
     * @param selectFields 选择的字段
     * @param pkValue 任职记录的ID
     * @return 考察单
     */
    public DynamicObject[] queryOriByTenureIdOrderByTime(String selectFields, Object pkValue) {
        // Same filter and order as queryExpedByTenure, but the caller chooses the fields.
        return EXPLORE.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("tenure", "=", pkValue)},
                "createtime desc");
    }

    /**
     * 根据考察安排id查询考察安排记录的详情信息
     *
     * @param selectProperties 需要查询的属性
     * @param id 安排记录ID
     * @return 安排记录DynamicObject
     */
    public DynamicObject getExpedArrangeHisById(String selectProperties, long id) {
        ExpedArrangeHisEntityService expedArrangeHisEntityService = new ExpedArrangeHisEntityService();
        //获取考察记录
        return expedArrangeHisEntityService.getExpedArrangeHisById( selectProperties,id);
    }

    public DynamicObject queryOne(String selectProperties,long id){
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        //获取考察记录
        return expedBillDomainService.queryOne(selectProperties,id);

    }

    /**
     * Callers always get a number: 0 when the bill has no arrange record, never null.
     */
    public Long getLatestArrangeId(Long expedId){
        ExpedArrangeHisEntityService expedArrangeHisEntityService = new ExpedArrangeHisEntityService();
        DynamicObject latestArrange = expedArrangeHisEntityService.getLatestArrange(expedId);
        if (null == latestArrange){
           return 0L;
        }
        return latestArrange.getLong("id");
    }

    public DynamicObject[] queryByExpedStatus(String selectProperties,List<String> statusList,Long personId){
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        return expedBillDomainService.queryByExpedStatus(selectProperties,statusList,personId);
    }

    public DynamicObject[] queryByPersonId(String selectProperties,Long personId){
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        return expedBillDomainService.queryByPersonId(selectProperties,personId);
    }

    /*
     * 处理离职干部避险检查
     */
    public void handleDepartCadresExpedBill(Long personId, String terminationParam){
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        // Only bills still in examination for the person are affected.
        DynamicObject[] expedBills = this.queryByExpedStatus("id,tenure,creator,person,departpersonid",
                Collections.singletonList(ExpedStatusEnum.IN_EXAMINE.getNumber()),personId);
        if(expedBills.length == 0){
            return;
        }
        //设置departpersonid，并不过滤掉设置失败的数据
        Arrays.stream(expedBills).forEach(p->p.set("departpersonid",personId));
        // Every bill is stamped with the departing person and saved first, whichever branch
        // follows and whether or not any branch runs.
        expedBillDomainService.updateData(expedBills);

        // Message parameters shared by the branch below; personNumber and personName are taken
        // from the first bill, because all bills belong to the same person.
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("dataSource", "departMsg");
        params.put("personId", String.valueOf(personId));
        //通知发起人
        if("2".equals(terminationParam)){
            // "2" only notifies: one message goes to every creator, and repeated creators are not
            // removed here.
            List<Long> creatorIds = Arrays.stream(expedBills).map(p->p.getLong("creator.id")).collect(Collectors.toList());
            DynamicObject expedBill = expedBills[0];
            long expedId = expedBill.getLong("id");
            String personNumber = expedBill.getString("person.number");
            params.put("personNumber",personNumber);
            String personName = expedBill.getString("person.name");
            params.put("personName",personName);
            BosMessageService.sendDepartMessage("cadm_expedbill", params,
                    creatorIds, expedId, "cadm_zzlzyj");
        }else if("1".equals(terminationParam)){
            //自动终止考察流程
            LocaleString terminationReason = ResManager.
                    getLocaleString("员工已离职", "NominateApplicationService_1",
                            "tdc-cadm-business");
            // "1" terminates each bill that has a tenure record through
            // completeOrTerminateExpedBill, with handler user id 1 and the localized reason; each
            // call runs its own transaction. Bills whose tenure id is 0 are skipped, and any other
            // parameter value only stamps.
            for (DynamicObject expedBill : expedBills) {
                Long tenureBillId = expedBill.getLong("tenure.id");
                if(tenureBillId != 0) {
                    Long expedBillId = expedBill.getLong("id");
                    this.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,
                            String.valueOf(terminationReason), tenureBillId, expedBillId,
                            1);
                }
            }
            LOG.info("Automatically complete the cadre termination process.");
        }
    }
    /*
     * 处理离职干部撤回避险检查
     */

    public void handleWithdrawDepartCadresExpedBill(Long personId){
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        // Loads every bill of the person, whatever its status, so stamps on any bill are cleared.
        DynamicObject[] expedBills = this.queryByPersonId("id,tenure,creator,person,departpersonid",personId);
        if(expedBills.length == 0){
            return;
        }

        //清除离职干部避险策略后，仍然考察中（已清除成功）的发起人列表
        List<Long> creatorIds = Arrays.stream(expedBills)
                .filter(p->p.get("departpersonid")!=null && p.getLong("departpersonid.id") != 0)
                .map(p->p.getLong("creator.id")).distinct()
                .collect(Collectors.toList());

        // Creators were collected before this reset; clearing first would leave no stamped bill to
        // find.
        Arrays.stream(expedBills).forEach(p->p.set("departpersonid",0L));
        expedBillDomainService.updateData(expedBills);

        // A message is sent only when at least one bill was stamped, and each creator appears
        // once.
        if(creatorIds.size() > 0){
            Map<String, String> params = new HashMap<>(16);
            params.put("type", "list");
            params.put("dataSource", "withdrawDepartMsg");

            params.put("personId", String.valueOf(personId));
            //发送离职干部规则撤回消息
            DynamicObject expedBill = expedBills[0];
            long expedId = expedBill.getLong("id");
            String personNumber = expedBill.getString("person.number");
            params.put("personNumber",personNumber);
            String personName = expedBill.getString("person.name");
            params.put("personName",personName);
            BosMessageService.sendDepartMessage("cadm_expedbill", params,
                    creatorIds, expedId, "cadm_zzkclzch");
        }

    }

    /*
     * 根据列表选中行或单据中的人员设置终止原因参数
     */
    public void setDefaultReasonByDepart(AbstractFormPlugin plugin) {
        CadmFormService cadmFormService = new CadmFormService();
        // A null plugin returns with no reason parameter set.
        if (plugin == null) {
            return;
        }
        IFormView view = plugin.getView();

        // 终止原因获取人员id
        List<Long> personIdList = new ArrayList<>(10);
        // List view: the selected primary keys that are Long values are used to load each bill's
        // person, giving one person id per bill.
        if (view instanceof ListView) {
            ListSelectedRowCollection selectedRows = ((ListView) view).getSelectedRows();
            if (selectedRows.size() > 0) {
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Long> ids = Arrays.stream(primaryKeyValues).filter(obj -> obj instanceof Long).map(obj -> ((Long) obj)).collect(Collectors.toList());
                DynamicObject[] bills = this.queryExpedBillByIds("person",ids);
                personIdList = Arrays.stream(bills).map(p->p.getLong("person.id")).collect(Collectors.toList());
            }
        }
        // Bill view: the single person comes from the model's person_id value, which replaces any
        // list result.
        if (view instanceof BillView) {
            IDataModel model = view.getModel();
            Long personId = ((Long) model.getValue("person_id"));
            personIdList = Collections.singletonList(personId);
        }
        // The list stays empty when no row is selected or the view is neither kind.
        cadmFormService.setTerminationReasonParam(plugin,personIdList);
    }
}
