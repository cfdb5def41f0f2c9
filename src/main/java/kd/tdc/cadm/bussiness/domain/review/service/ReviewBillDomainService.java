/*
 * Manages review bills (cadm_reviewbill) tied to a nominate bill and a matched activity, as an
 * IActivityBillCommonService. When the nominate bill is submitted, a bill is created or reset to
 * not-triggered. Triggering moves it to be-reviewed and sets handlers, instance id and an optional
 * deadline. It moves to in-review as cooperation is submitted, and is marked deleted on unsubmit
 * or terminated when the activity ends. Most lookups exclude deleted bills, so a deleted bill
 * never blocks a new one. Cooperation bills are reached only through ReviewHelpBillEntityService,
 * and handlers and cooperators are notified through BosMessageService.
 */
package kd.tdc.cadm.bussiness.domain.review.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

public class ReviewBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(ReviewBillDomainService.class);

    /**
     * Static helper bound to the cadm_reviewbill entity, shared by every method and instance.
     */
    private static final HRBaseServiceHelper REVIEW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewbill");

    /**
     * Reuses the non-deleted review bill for this nominate bill and matched activity, or generates
     * an empty one when none exists. It then resets the bill to not-triggered, copies billno,
     * person and org from the nominate bill, records sla and handlers, and saves it. A repeated
     * submission therefore updates the same bill instead of adding a second one.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        long nominateId = nominateBill.getLong("id");

        QFilter nominateFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter matchActFilter = new QFilter("matchactv", "=", matchActivityId);
        //查找作废外的其他评议
        QFilter nonDelFilter = new QFilter("reviewstatus", "not in", ReviewStatusEnum.DEL.getReviewStatus());
        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,handler,reviewstatus,nominatebill,matchactv,billno,person,org,creator,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});
        // 不存在未作废的评议单时，新生成一张单据
        if (HRObjectUtils.isEmpty(reviewBill)) {
            reviewBill = REVIEW_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        // 组装、保存根节点
        reviewBill.set("reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());

        reviewBill.set("nominatebill", nominateId);

        reviewBill.set("matchactv", matchActivityId);
        reviewBill.set("billno", nominateBill.get("billno"));
        reviewBill.set("person", nominateBill.get("person"));
        reviewBill.set("org", nominateBill.get("org"));
        // When the request's current user id is 0, the creator is set to 1; otherwise it is the
        // current user.
        reviewBill.set("creator",RequestContext.get().getCurrUserId()==0?1L:RequestContext.get().getCurrUserId());
        reviewBill.set("sla", sla);

        // 设置处理人
        billCommonDomainService.setActivityBillHandler(reviewBill, handlers);

        // The same saveOne call persists both a reused bill and a newly generated one.
        REVIEW_BILL_REPOSITORY.saveOne(reviewBill);
        return reviewBill;
    }

    /**
     * 触发评议，更新单据表
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        // Only the non-deleted bill for this nominate bill and activity is triggered. When none
        // exists, an error is logged and the empty query result is returned as is, so callers must
        // handle that case.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDelFilter = new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus());

        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,reviewstatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        // 触发流程的时候，将主表单据数据启用；评议状态改为“待评议”；更新评议处理人
        if (HRObjectUtils.isEmpty(reviewBill)) {
            LOG.error("trigger# non reviewBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return reviewBill;
        }
        // Bill status and audit status are both set to "A". The review status becomes be-reviewed,
        // and createtime is overwritten with the trigger time, which is also the base for the
        // deadline.
        reviewBill.set("billstatus", "A");
        reviewBill.set("auditstatus", "A");
        reviewBill.set("reviewstatus", ReviewStatusEnum.BE_REVIEW.getReviewStatus());

        Date nowDate = new Date();
        reviewBill.set("createtime", nowDate);

        //当设置了评审单时限之后，评审单时限生效
        int sla = reviewBill.getInt("sla");
        // sla counts hours, and a value of 0 leaves any existing deadline untouched. Example:
        // triggered at 09:00 with sla 24 gives a deadline of 09:00 the next day; Calendar rolls
        // the date across month and year ends.
        if (0 != sla) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            reviewBill.set("deadline", cal.getTime());
        }

        // 触发成功，设置处理人
        billCommonDomainService.setActivityBillHandler(reviewBill, approverIds);
        reviewBill.set("instanceid", instanceId);
        // Every field set above is in the select list of the query, so the single updateDataOne
        // call writes them all.
        REVIEW_BILL_REPOSITORY.updateDataOne(reviewBill);

        return reviewBill;
    }

    /**
     * 内部反提交
     * 将评议环节 reviewStatus 置为ReviewStatusEnum.NOT_TRIGGER 未触发并保存
     *
     * @param nominateId nominateBillId
     * @return 评议环节单据数据对象
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {

        // Matches on the nominate bill and skips deleted bills, with no activity filter, and resets
        // whichever bill queryOne returns to not-triggered. A missing bill is returned without
        // saving anything.
        QFilter[] filters = {new QFilter("nominatebill", "=", nominateId),
                new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus())};
        DynamicObject nextBill = REVIEW_BILL_REPOSITORY.queryOne("reviewstatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());
            REVIEW_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    /**
     * 评议是否允许反提交判断
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = {new QFilter("nominatebill", "=", nominateId),
                new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus())};
        DynamicObject nextBill = REVIEW_BILL_REPOSITORY.queryOriginalOne("id,reviewstatus", filters);

        // 判断评议单状态是否可以反提交
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("reviewstatus");

        // A missing bill yields an empty status, which fails this check. Unsubmit is therefore
        // refused both when no bill exists and when the bill has any status other than
        // be-reviewed.
        if (!HRStringUtils.equals(status, ReviewStatusEnum.BE_REVIEW.getReviewStatus())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("操作失败。仅可撤销评议状态为“待评议”的数据。", "ReviewBillDomainService_0", "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * 合作提交之后更新评议的状态及比率
     */
    public void updateReviewStatusAndRate(Long reviewId) {
        // 查主单
        DynamicObject review = REVIEW_BILL_REPOSITORY.queryOne("reviewstatus,coopcomprate,reviewpassrate,cooperateentry.coopstatus,cooperateentry.revresult,coopershowentry.coopstatusshow",
                reviewId);
        // An unknown review id ends the method without writing anything.
        if (HRObjectUtils.isEmpty(review)) {
            return;
        }

        // 合作分录(剔除合作已废弃)
        DynamicObjectCollection cooperateentry = review.getDynamicObjectCollection("cooperateentry");
        // 已提交合作次数, 合作次数
        int submitCooperate = 0, totalNum = 0;
        // Discarded entries are left out of both counts; among the rest, only processed entries
        // count as submitted.
        for (DynamicObject entry : cooperateentry) {
            // 合作状态为已废弃
            if (HRStringUtils.equals(entry.getString("coopstatus"), CoopStatusEnum.DISCARD.getVal())) {
                continue;
            }
            totalNum++;
            if (HRStringUtils.equals(entry.getString("coopstatus"), CoopStatusEnum.PROCESSED.getVal())) {
                submitCooperate++;
            }
        }
        // The completion rate is submitted over total as a whole percentage, truncated by the int
        // cast. Example: 2 processed of 3 counted entries gives 66.66 and stores "66%". With no
        // counted entries the rate is "0%", avoiding a division by zero.
        int coopcomprateInt = totalNum == 0 ? 0 : (int) ((float) submitCooperate / totalNum * 100);
        String coopcomprate = coopcomprateInt + "%";

        review.set("coopcomprate", coopcomprate);

        // 更改评议状态
        boolean judgeReviewStatus = HRStringUtils.equals(review.getString("reviewstatus"),
                ReviewStatusEnum.BE_REVIEW.getReviewStatus());
        // Only a be-reviewed bill moves to in-review; bills in any other status keep it, while the
        // rate is still refreshed.
        if (judgeReviewStatus) {
            review.set("reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
        }
        REVIEW_BILL_REPOSITORY.updateDataOne(review);
    }

    /**
     * 批量查单据
     */
    public DynamicObject[] queryOriginalReviewBillById(String selectProperties, List<Long> pkIds) { 

        // Ids with no matching bill simply produce no element in the returned array.
        QFilter idFilter = new QFilter("id", "in", pkIds);

        return REVIEW_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 批量查单据
     */
    public DynamicObject[] queryReviewBillById(String selectProperties, List<Long> pkIds) { 

        QFilter idFilter = new QFilter("id", "in", pkIds);

        return REVIEW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryReviewBillByIdAndStatus(List<ReviewStatusEnum> reviewStatusEnumList, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);

        // The enums are mapped to their stored status strings to compare with reviewstatus. Only
        // ids are selected, so the result is the subset of pkIds whose bills are in one of the
        // given statuses.
        QFilter statusFilter = new QFilter("reviewstatus", "in", reviewStatusEnumList.stream().map(ReviewStatusEnum::getReviewStatus).collect(Collectors.toList()));

        return REVIEW_BILL_REPOSITORY.query("id", new QFilter[]{idFilter,statusFilter});
    }

    /**
     * 批量查合作单
     */
    public DynamicObject[] queryOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        // Returns cooperation bills, not review bills, through a new ReviewHelpBillEntityService.
        ReviewHelpBillEntityService reviewHelpBillEntityService = new ReviewHelpBillEntityService();
        return reviewHelpBillEntityService.queryOriginalReviewHelpBillById(selectProperties,pkIds);
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties,pkId);
    }

    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter notDelFilter = new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus());

        // Returns the non-deleted review bill for the nominate bill, whatever its activity.
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties,new QFilter[]{nominateIdFilter,notDelFilter});
    }



    /**
     * 更新发送消息时间
     */
    public void updateSendMsgTime(Long entryId) {
        // Stamps the cooperation bill, not the review bill, with the current time.
        ReviewHelpBillEntityService reviewHelpBillEntityService = new ReviewHelpBillEntityService();
        reviewHelpBillEntityService.updateSendMsgTime(entryId);
    }

    /**
     * 反提交归档-更新评议为作废
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        // The bill is marked deleted only when it exists and has left the not-triggered state; the
        // returned flag is true exactly in that case. The bill, which may be absent, is returned
        // alongside the flag either way.
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actIdFilter = new QFilter("matchactv", "=", activityId);
        QFilter notDeleteFilter = new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus());

        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,billno,reviewstatus,instanceid,handler",
                new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});

        Boolean needSendMsg = Boolean.FALSE;

        // 如果是“不触发”状态说明没走流程，不用回退
        if (null != reviewBill && !ReviewStatusEnum.NOT_TRIGGER.getReviewStatus().equals(reviewBill.getString("reviewstatus"))) {
            needSendMsg = Boolean.TRUE;

            //评议反提交，设为作废
            reviewBill.set("reviewstatus", ReviewStatusEnum.DEL.getReviewStatus());
            // Once deleted, the bill is skipped by the not-deleted filters elsewhere, so a later
            // submission gets a fresh bill.
            REVIEW_BILL_REPOSITORY.updateDataOne(reviewBill);
        }

        return Tuple.create(reviewBill, needSendMsg);
    }

    /**
     * 终止活动，终止评议
     * @param appointBillIds 提名单id集合
     * @return 终止成功并已发消息的评议单
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        // Collects only bills that were both terminated and messaged to their handlers.
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        // 1.获取装配评议单
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        // Loads every bill of the given nominate bills, whatever its status or activity.
        DynamicObject[] reviewBills = REVIEW_BILL_REPOSITORY.query("id,billstatus,auditstatus,reviewstatus,modifier,modifytime,nominatebill,handler,instanceid", new QFilter[]{nominateIdQFilters});
        // 2.可终止的评议状态
        List<String> canTerminatedStatusList = Lists.newArrayList(ReviewStatusEnum.BE_REVIEW.getReviewStatus(), ReviewStatusEnum.IN_REVIEW.getReviewStatus());

        // 3.装配终止单据参数
        if (!HRArrayUtils.isEmpty(reviewBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();

            Arrays.stream(reviewBills).forEach(reviewBill -> {
                String reviewStatus = reviewBill.getString("reviewstatus");
                // Bills not in be-reviewed or in-review are left unchanged and are not returned.
                if (!canTerminatedStatusList.contains(reviewStatus)) {
                    return;
                }
                // Bill status and audit status become "F" and the review status becomes
                // terminated. All terminated bills are stamped with one shared time and the
                // current user.
                reviewBill.set("billstatus", "F");
                reviewBill.set("auditstatus", "F");
                reviewBill.set("reviewstatus", ReviewStatusEnum.TERMINATED.getReviewStatus());
                reviewBill.set("modifytime", date);
                reviewBill.set("modifier", currUserId);
                Long reviewBillId = reviewBill.getLong("id");
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(reviewBill, "handler");
                long nominateId = reviewBill.getLong("nominatebill.id");
                // A terminable bill without handlers keeps its new terminated fields, which the
                // batch update below still saves. It gets no message and is left out of the
                // returned list.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The message links to the review bill form by the bill's id.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewbill").setParameter("formPkId",
                        String.valueOf(reviewBillId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, nominateId, "cadm_reviewbill", "cadm_stop", reviewBillId);
                terminateSuccessActivityBills.add(reviewBill);
            });

            //4. 评议单id集合
            List<Long> reviewIds = Arrays.stream(reviewBills).map(value->value.getLong("id")).collect(Collectors.toList());
            //5. 终止待处理的合作单
            this.terminateUnHandledReviewCoop(reviewIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");
            // The whole loaded array is written back after the cooperation bills are updated,
            // including bills that were skipped above.
            REVIEW_BILL_REPOSITORY.update(reviewBills);
        }
        return terminateSuccessActivityBills;
    }


    /**
     * 依据提名单id查询单据处理人
     */
    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Reads only the handler field of the non-deleted bill for the nominate bill.
        return this.queryOneByNominateId("handler", nominateId);
    }

    /**
     * 终止或废弃合作单，并消息通知合作人
     *
     * @param reviewIds     评议单id集合
     * @param coopStatusEnum 评议合作中间表中枚举值
     * @param msgTempNumber 消息模板编号
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum coopStatusEnum, String msgTempNumber) {
        ReviewHelpBillEntityService reviewHelpBillEntityService = new ReviewHelpBillEntityService();
        // 查出需更改合作状态的合作单
        QFilter reviewIdFilter = new QFilter("review", "in", reviewIds);
        // For TERMINATE, the query keeps only waiting cooperation bills. For any other target it
        // keeps all non-discarded ones, and the loop below narrows them further.
        QFilter coopStatusFilter = (coopStatusEnum == CoopStatusEnum.TERMINATE) ?
                new QFilter("coopstatus", "=", CoopStatusEnum.WAIT.getVal()) : new QFilter("coopstatus", "!=", CoopStatusEnum.DISCARD.getVal());
        DynamicObject[] reviewHelpBills = reviewHelpBillEntityService.query("id,nominatebill,cooperater,coopstatus,modifier,modifytime",
                new QFilter[]{reviewIdFilter, coopStatusFilter});
        if (!HRArrayUtils.isEmpty(reviewHelpBills)) {
            Date currDate = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            DynamicObjectCollection reviewColl = new DynamicObjectCollection();
            for (DynamicObject reviewHelpBill : reviewHelpBills) {
                //枚举值为DISCARD 取消合作 不用管状态直接废弃合作
                //其他枚举值只处理状态为待合作的合作单
                boolean isDiscard = (coopStatusEnum == CoopStatusEnum.DISCARD);
                // With DISCARD every loaded bill is changed whatever its status; with any other
                // target only waiting bills are.
                if (isDiscard || CoopStatusEnum.WAIT.getVal().equals(reviewHelpBill.getString("coopstatus"))) {
                    // Each cooperator gets a separate message that links to their own cooperation
                    // bill and uses the given template.
                    List<Long> userIds = Lists.newArrayList(reviewHelpBill.getLong("cooperater.id"));

                    Long nominateId = reviewHelpBill.getLong("nominatebill.id");
                    Long reviewHelpBillId = reviewHelpBill.getLong("id");
                    // 消息通知合作人
                    String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill").setParameter("formPkId",
                            String.valueOf(reviewHelpBillId)).builder();
                    BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, "cadm_reviewhelpbill",
                            msgTempNumber, reviewHelpBillId);
                    // The new status, modifier and modification time are set after the message is
                    // sent, and changed bills are gathered for one batch update.
                    reviewHelpBill.set("coopstatus", coopStatusEnum.getVal());
                    reviewHelpBill.set("modifier", currUserId);
                    reviewHelpBill.set("modifytime", currDate);
                    reviewColl.add(reviewHelpBill);
                }
            }
            // The update runs only when at least one cooperation bill was changed.
            if (!reviewColl.isEmpty()) {
                reviewHelpBillEntityService.update(reviewColl.toArray(new DynamicObject[0]));
            }
        }
    }

    public void update(DynamicObject[] reviewBills) {
        REVIEW_BILL_REPOSITORY.update(reviewBills);
    }

    /**
     * 依据提名单id，查询结果已提交的评议单
     */
    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        // Only a result-submitted bill matches, so a nominate bill whose review is still open,
        // terminated or deleted yields nothing.
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter completeFilter = new QFilter("reviewstatus", "=", ReviewStatusEnum.RESULT_SUBMITTED.getReviewStatus());

        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateIdFilter, completeFilter});
    }

    /**
     * 依据权限查询评议单
     *
     * @param selectProperties 字段
     * @param userId           用户id
     * @param statusList       评议单状态集
     * @param permItemId       权限项
     * @return 评议单
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Starts from the permission filters for cadm_reviewbill and the given item; a null or
        // empty statusList adds no status restriction.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_reviewbill", userId, permItemId);
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("reviewstatus", "in", statusList);
            qFilters.add(qFilter);
        }
        // The user must also be one of the bill's handlers, and bills whose nominate bill is still
        // waiting for appointment are excluded.
        QFilter userFilter = new QFilter("handler.fbasedataid_id", "in", userId);
        qFilters.add(userFilter);

        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);

        return REVIEW_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
