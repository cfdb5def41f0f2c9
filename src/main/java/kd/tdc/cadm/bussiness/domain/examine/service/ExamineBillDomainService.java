/*
 * Manages examination bills tied to a nomination bill and a matched activity. A bill is created in
 * the not-triggered state after the nomination is submitted, triggered into to-be-examined or
 * in-examination, rolled back on unsubmit or rejection, and terminated with notification messages.
 * Every read and write goes through one static repository for the cadm_examinebill entity, and
 * most lookups exclude bills in the DEL status, which acts as a soft delete. Callers must init a
 * bill before triggering it, because triggerBill only updates an existing non-deleted bill.
 * Queries for plans, result plans and permission-filtered lists delegate to entity services and
 * PermissionUtil.
 */
package kd.tdc.cadm.bussiness.domain.examine.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamResultPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 考察单领域服务
 *
 */
public class ExamineBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(ExamineBillDomainService.class);
    /**
     * Shared by every method; because it is static, all instances of this service write through
     * the same helper.
     */
    private static final HRBaseServiceHelper EXAMINE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_examinebill");

    @Override
    public DynamicObject initAfterSubmitNominateBill(final DynamicObject nominateBill, final long matchActivityId, final List<Long> handlers,
                                                      int sla) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // 存储考察单为未触发状态
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter matchActvFilter = new QFilter("matchactv", "=", matchActivityId);
        QFilter nonDelFilter = new QFilter("examinestatus", "!=", ExamineStatusEnum.DEL.getNumber());
        LOG.info("init# query examine start");
        // Looks for a live bill for this nomination and activity, so resubmitting a nomination
        // reuses and resets the existing bill instead of creating a second one; deleted bills are
        // ignored, so after a soft delete a fresh bill is generated.
        DynamicObject examine = EXAMINE_BILL_REPOSITORY.queryOne(
                "examinestatus,nominatebill,matchactv,billno,createtime,org,creator,person,handler,billstatus,auditstatus,sla",
                new QFilter[]{nominateFilter, matchActvFilter, nonDelFilter});
        if (Objects.isNull(examine)) {
            examine = EXAMINE_BILL_REPOSITORY.generateEmptyDynamicObject();

        }
        // Whether new or reused, the bill is reset to not-triggered with bill and audit status A,
        // so no earlier trigger state survives a resubmission.
        examine.set("examinestatus", ExamineStatusEnum.NOT_TRIGGER.getNumber());
        examine.set("nominatebill", nominateId);
        examine.set("matchactv", matchActivityId);

        examine.set("billno", nominateBill.getString("billno"));
        examine.set("createtime", new Date());
        examine.set("org", nominateBill.getLong("org.id"));
        examine.set("creator", RequestContext.get().getCurrUserId());
        examine.set("billstatus", "A");
        examine.set("auditstatus", "A");
        examine.set("sla", sla);
        examine.set("person", nominateBill.getLong("person.id"));
        // Handlers go into the multi-valued handler field through the common service before the
        // single save below.
        billCommonDomainService.setActivityBillHandler(examine, handlers);

        EXAMINE_BILL_REPOSITORY.save(new DynamicObject[]{examine});
        LOG.info("init# save examine end");
        return examine;
    }


    @Override
    public DynamicObject triggerBill(final Long nominateId, final Long activityId, final Long instanceId, final List<Long> approverIds) {
        ExamineCoopDomainService examineCoopService = new ExamineCoopDomainService();
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        // 触发考察单，并转换为待考察或考察中
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actvIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDelFilter = new QFilter("examinestatus", "!=", ExamineStatusEnum.DEL.getNumber());
        LOG.info("trigger# query examine start");
        DynamicObject examine = EXAMINE_BILL_REPOSITORY.queryOne(
                "billno,auditstatus,billstatus,examinestatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[] {nominateIdFilter, actvIdFilter, notDelFilter});
        LOG.info("trigger# query examine end");
        // Returns null rather than throwing, so callers must handle a bill that was never
        // initialised or was soft-deleted.
        if (Objects.isNull(examine)) {
            LOG.error("trigger# non examine to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return null;
        }
        // 判断是否有合作单，如果有，进入考察中，如果没有，进入待考察
        boolean isExistsCoopNotDiscard = examineCoopService.isExistsCoopNotDiscard(examine.getLong("id"));
        if (isExistsCoopNotDiscard) {
            examine.set("examinestatus", ExamineStatusEnum.IN_EXAMINE.getNumber());
        } else {
            examine.set("examinestatus", ExamineStatusEnum.TO_BE_EXAMINE.getNumber());
        }
        examine.set("auditstatus", "A");
        examine.set("billstatus", "A");
        // 设置截止日期（当前时间 + sla 小时数）
        final Date nowDate = new Date();
        // createtime is overwritten with the trigger time, so the deadline below is measured from
        // triggering, not from creation.
        examine.set("createtime", nowDate);
        int sla = examine.getInt("sla");
        // sla is in hours and was stored during init; for example, triggering at 09:00 with sla 30
        // gives a deadline of 15:00 the next day. With sla 0 no deadline is written, so any
        // earlier deadline value stays on the bill.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            examine.set("deadline", cal.getTime());
        }

        // Handlers set at init are replaced by the approver list passed in.
        billCommonDomainService.setActivityBillHandler(examine, approverIds);
        examine.set("instanceid", instanceId);

        EXAMINE_BILL_REPOSITORY.save(new DynamicObject[]{examine});
        LOG.info("trigger# save examine end");
        return examine;
    }

    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // Filters on the nomination id and skips deleted bills, but unlike the lookups above does
        // not match the activity.
        QFilter[] filters = {
                new QFilter("nominatebill", "=", nominateId),
                new QFilter("examinestatus", "!=", ExamineStatusEnum.DEL.getNumber())
        };
        DynamicObject nextBill =
                EXAMINE_BILL_REPOSITORY.queryOne("examinestatus, id", filters);
        // When no bill exists, nothing is saved and the empty result is returned to the caller
        // unchanged.
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("examinestatus", ExamineStatusEnum.NOT_TRIGGER.getNumber());
            EXAMINE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = {
                new QFilter("nominatebill", "=", nominateId),
                new QFilter("examinestatus", "!=", ExamineStatusEnum.DEL.getNumber())
        };
        DynamicObject nextBill =
                EXAMINE_BILL_REPOSITORY.queryOriginalOne("id,examinestatus", filters);
        // A missing bill maps to an empty status, which fails the check below; for example, a bill
        // in IN_EXAMINE and no bill at all both yield false with the localized message, and only
        // TO_BE_EXAMINE yields true with an empty message.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("examinestatus");
        if (!HRStringUtils.equals(status, ExamineStatusEnum.TO_BE_EXAMINE.getNumber())) {
            return Tuple.create(false,
                    ResManager.loadKDString("操作失败。仅可撤销考察状态为“待考察”的数据。",
                            "ExamineBillDomainService_0", "tdc-cadm-business"));
        }
        return Tuple.create(true, "");
    }

    /**
     * 驳回流程
     * @param examineBills 考察单
     */
    public void rejectBill(DynamicObject[] examineBills) {
        // Every bill passed in is set back to not-triggered regardless of its current status, then
        // all of them are written in one update call.
        Arrays.stream(examineBills).forEach(bill -> bill.set("examinestatus", ExamineStatusEnum.NOT_TRIGGER.getNumber()));
        EXAMINE_BILL_REPOSITORY.update(examineBills);
    }


    /**
     * 根据提名单id查询考察单主表（原始对象）
     * @param selectProperties 选择字段
     */
    public DynamicObject[] queryOriginalOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter notDelFilter = new QFilter("examinestatus", "!=", ExamineStatusEnum.DEL.getNumber());
        // Unlike the activity-specific lookups, this matches every non-deleted bill of the
        // nomination, across activities.
        return EXAMINE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[] {nominateIdFilter, notDelFilter});
    }

    /**
     * 查询考察方案
     */
    public DynamicObject queryExamPlanByExamPlanId(String selectProperties, Long id) {
        ExamPlanEntityService examPlanEntityService = new ExamPlanEntityService();
        return examPlanEntityService.queryExamPlanById(selectProperties, id);
    }

    /**
     * 考察方案分录
     */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, Long id) {
        ExamPlanEntityService examPlanEntityService = new ExamPlanEntityService();
        return examPlanEntityService.queryExamPlanEntryById(selectProperties, id);
    }

    /**
     * 根据合作单的指定人员，设置考察合作率
     * @param examineId 考察单 id
     * @param examCoops 合作单 dynamic object
     */
    public void updateExamCoopRatio(Long examineId, DynamicObject[] examCoops) {
        // 计算 examcoopratio
        long handlerNum = Stream.of(examCoops).filter(examCoop -> examCoop.get("handler") != null).count() * 100L;
        // 如果无指定人员，合作率为0
        BigDecimal ratio = BigDecimal.ZERO;
        // handlerNum is the count of cooperation bills that have a handler, multiplied by 100 so
        // the division yields a percentage at one decimal, rounded half up. For example, 2
        // handlers among 3 bills gives 200/3 = 66.7, and 1 among 4 gives 25.0. A zero count skips
        // the division, so an empty array never divides by zero.
        if (handlerNum != 0) {
            ratio =
                    new BigDecimal(handlerNum).divide(new BigDecimal(examCoops.length), 1, BigDecimal.ROUND_HALF_UP);
        }
        String ratioStr = ratio.toString() + "%";
        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("examcoopratio", examineId);
        // Removing ".0" turns whole percentages such as 25.0% into 25% and keeps 66.7% as it is; a
        // zero ratio is already 0%. The bill looked up by examineId must exist, because the result
        // is used without a null check.
        examineBill.set("examcoopratio", ratioStr.replace(".0", ""));
        EXAMINE_BILL_REPOSITORY.updateDataOne(examineBill);
    }

    /**
     * 查询考察结果方案
     */
    public DynamicObject queryExamResultPlanByExamResultPlanId(String selectProperties, Long examResultPlanId) {
        ExamResultPlanEntityService examResultPlanEntityService = new ExamResultPlanEntityService();
        return examResultPlanEntityService.queryExamResultPlanById(selectProperties, examResultPlanId);
    }

    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(final Long nominateId, final Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actvIdFilter = new QFilter("matchactv", "=", activityId);
        // 未删除
        QFilter notDeleteFilter = new QFilter("examinestatus", "!=",
                ExamineStatusEnum.DEL.getNumber());
        LOG.info("trigger# query examine start");
        DynamicObject examine = EXAMINE_BILL_REPOSITORY.queryOne(
                "billno,examinestatus,instanceid,handler", new QFilter[]{nominateIdFilter,
                        actvIdFilter,
                        notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        // A bill still in NOT_TRIGGER was never started, so it is left untouched and the flag
        // stays false; any other status is soft-deleted through DEL and flagged true. The tuple
        // carries the bill (null if none) and that flag.
        if (examine != null) {
            // 如果状态不为未触发，则需要删除
            if (!ExamineStatusEnum.NOT_TRIGGER.getNumber().equals(examine.getString("examinestatus"))) {
                needSendMsg = Boolean.TRUE;
                examine.set("examinestatus", ExamineStatusEnum.DEL.getNumber());
                EXAMINE_BILL_REPOSITORY.updateDataOne(examine);
            }
        }
        return Tuple.create(examine, needSendMsg);
    }

    @Override
    public List<DynamicObject> fireTerminateActivity(final List<Long> appointBillIds) {
        ExamineCoopDomainService examineCoopService = new ExamineCoopDomainService();
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        // appointBillIds are matched against the nomination reference; soft-deleted bills are not
        // filtered out here, but the status check below skips them.
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);

        DynamicObject[] examineBills = EXAMINE_BILL_REPOSITORY.query(
                "id,billstatus,auditstatus,examinestatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // 能够终止的考察提名单考察状态
		List<String> canTerminatedStatusList = Lists.newArrayList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(), ExamineStatusEnum.IN_EXAMINE.getNumber());
		if (!HRArrayUtils.isEmpty(examineBills)) {
			final Date date = new Date();
			final long currUserId = RequestContext.get().getCurrUserId();
			// 终止考察
			for (final DynamicObject examineBill : examineBills) {
                // Only TO_BE_EXAMINE and IN_EXAMINE bills are terminated; bills in any other
                // status, including deleted or not-triggered ones, are left unchanged but still go
                // to the batch update below.
                String examineStatus = examineBill.getString("examinestatus");
                // 只有在待考察、考察中的才往下执行
                if (!canTerminatedStatusList.contains(examineStatus)) {
                    continue;
                }
				// Terminated bills get bill and audit status F, plus the shared timestamp and the
				// current user as modifier.
				examineBill.set("billstatus", "F");
				examineBill.set("auditstatus", "F");
				examineBill.set("examinestatus", ExamineStatusEnum.TERMINATED.getNumber());
				examineBill.set("modifytime", date);
				examineBill.set("modifier", currUserId);
				final Long examineBillId = examineBill.getLong("id");
				// 获取指定人
				final List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(examineBill, "handler");
				// A terminated bill is added to the returned list only when it has at least one
				// handler, after a stop message linking to the bill's form is sent to those
				// handlers; terminated bills without handlers are saved but not returned.
				if (!CollectionUtils.isEmpty(handlerIds)) {
					final String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),
							"cadm_examinebill").setParameter("formPkId",
									String.valueOf(examineBillId)).builder();
					BosMessageService.sendTemplateMessage(contentUrl, handlerIds, examineBill.getLong("nominatebill.id"),
							"cadm_examinebill", "cadm_stop",
							examineBillId);
					terminateSuccessActivityBills.add(examineBill);
				}
			}
			// One batch update after the loop saves the whole queried array, so messages are sent
			// before the status change is persisted.
			EXAMINE_BILL_REPOSITORY.update(examineBills);

			// Ids of every queried bill, not only the terminated ones, are passed on to terminate
			// their unhandled cooperation bills.
			List<Long> examineIds =
					Stream.of(examineBills).map(dynObj -> dynObj.getLong("id")).collect(Collectors.toList());
			// 终止考察合作单
            examineCoopService.terminationUnHandledExamCoop(examineIds, ExamCoopStatusEnum.TERMINATED, "cadm_stopexam");
		}
		// Empty list when no bill matched the ids.
		return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(final Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter notDelFilter = new QFilter("examinestatus", "!=", ExamineStatusEnum.DEL.getNumber());
        // Returns only the handler field of the nomination's non-deleted bill.
        return EXAMINE_BILL_REPOSITORY.queryOne("handler", new QFilter[]{nominateQFilter, notDelFilter});
    }


    /**
     * 根据主键id查询考察单
     * @param selectProperties 选择字段
     * @param pkIds 主键id
     */
    public DynamicObject[] queryExamineBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return EXAMINE_BILL_REPOSITORY.query(selectProperties, new QFilter[] {idFilter});
    }

    /**
     * 按 id 查询单个（ORM 对象）
     * @param selectProperties 选择字段
     * @param pkId id
     */
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return EXAMINE_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    /**
     * 按 id 查询单个（db 对象）
     * @param selectProperties 选择字段
     * @param pkId id
     */
    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {
        return EXAMINE_BILL_REPOSITORY.queryOriginalOne(selectProperties, pkId);
    }

    /**
     * update 列表
     * @param examineBills 考察单
     */
    public void updateData(DynamicObject[] examineBills) {
        EXAMINE_BILL_REPOSITORY.updateDatas(examineBills);
    }


    /**
     * 按权限查找指定考察单状态列表的单据
     * @param selectProperties 选择字段
     * @param userId 人员id
     * @param statusList 状态列表
     * @param permItemId 权限项ID
     * @return dynamic
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList,
                                                     String permItemId) {
        // Starts from the permission filters for the given permission item; the status filter is
        // added only when a list is given, so a null or empty list means any status.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_examinebill",
                userId, permItemId);
        // 非空，则加上条件
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("examinestatus", "in", statusList);
            qFilters.add(qFilter);
        }
        // 只能看指定给自己的考察单
        QFilter userFilter = new QFilter("handler.fbasedataid_id", "in", userId);
        // Restricts results to bills whose multi-valued handler field contains this user.
        qFilters.add(userFilter);
        // 关联提名单的拟任状态不能是待拟任
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus",
                "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        // Also excludes bills whose linked nomination is still waiting for appointment.
        qFilters.add(appointStatusQFilter);
        return EXAMINE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
