/*
 * Coordinates review bills, their cooperation entries, review history and reviewer messages,
 * mostly by creating a new domain or entity service on each call and delegating to it. The main
 * flow is doReview. Inside one transaction it loads the bills and splits them by status. It then
 * updates the earlier history, discards the open cooperation entries, adds a new history record
 * plus one waiting entry per reviewer, and saves the bills. After the transaction closes, it
 * starts two background message tasks. rejectToPreviousBill rejects the workflow tasks, saves the
 * bills, and then terminates unhandled cooperation through terminateUnHandledReviewCoop, which
 * opens its own transaction.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.domain.review.service.ReviewBillDomainService;
import kd.tdc.cadm.bussiness.domain.review.service.ReviewHisDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.tdcs.enums.common.TDCUnifiedTaskTypeEnum;

/**
 * Holds no instance fields; each method builds its own services, so nothing carries over from one
 * call to the next.
 */
public class ReviewBillApplicationService {
    private static final Log LOG = LogFactory.getLog(ReviewBillApplicationService.class);

    /**
     * 驳回至上一环节
     *
     * @param reviewBills
     * @param rejectComment
     */
    public void rejectToPreviousBill(DynamicObject[] reviewBills, String rejectComment) {
        // The workflow rejection and the bill update run outside any transaction opened here; only
        // the final termination step opens one. Each bill must carry both "instanceid" and "id".
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        List<Long> insIds = Arrays.stream(reviewBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // Tasks are rejected by workflow instance id before the bills are saved, so a failure here
        // leaves the bills unsaved.
        actvService.batchRejectTask(insIds, rejectComment);
        reviewBillDomainService.update(reviewBills);
        List<Long> reviewIds = Arrays.stream(reviewBills).map(item -> item.getLong("id")).collect(Collectors.toList());
        // Ids are collected in the same order as the bills. Unhandled cooperation is ended with
        // TERMINATE status and message template "cadm_pyzz".
        terminateUnHandledReviewCoop(reviewIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");
    }

    /**
     * 发起复盘（执行任务）
     *
     * @param pkIds 评审单Ids列表
     * @return 不能发起复盘的评审单编号
     */
    public Set<String> doReview(List<Long> pkIds, DynamicObjectCollection reviewers, String reviewPoints, String reviewTopic, Date reviewTime, String reviewPlace) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        ReviewHisDomainService reviewHisService = new ReviewHisDomainService();
        ReviewHelpBillEntityService reviewHelpService = new ReviewHelpBillEntityService();
        // Everything up to the finally block runs in this transaction. Exceptions are logged, the
        // transaction is marked for rollback and the exception is rethrown, so no message is sent.
        TXHandle txhandle = TX.required();
        // 用于送复盘后发送消息
        List<Long> sendMessageIds = Lists.newArrayList();
        // 新弃审
        DynamicObjectCollection sendDiscardCoops = new DynamicObjectCollection();
        Set<String> failedBillNos = null;
        try {
            // Entry fields and the bill's person and nominatebill must be loaded here because the
            // new entries below copy them.
            DynamicObject[] reviewBills = reviewBillDomainService.queryReviewBillById("id,billno,reviewstatus,coopcomprate,reviewpassrate,"
                            + "cooperateentry.coopstatus,cooperateentry.coopcreatetime,cooperateentry.cooperater,"
                            + "cooperateentry.entryperson,cooperateentry.revresult,cooperateentry.entrynominatebill,"
                            + "cooperateentry.entrycreator,cooperateentry.coopsla,modifier,modifytime,"
                            + "reviewtopic,reviewpoints,person,nominatebill,reviewtime,reviewplace,"
                            + "cooperateentry.hisrevrecord",
                    pkIds);
            // 可以发起复盘的评审单
            List<DynamicObject> canReviewBills = Arrays.stream(reviewBills).filter(reviewBill -> ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus"))).collect(Collectors.toList());
            // 不满足条件的评审单，部分评审单不能发起复盘的场景
            failedBillNos = Arrays.stream(reviewBills).filter(reviewBill -> !ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus"))).map(reviewBill -> reviewBill.getString("billno")).collect(Collectors.toSet());
            // One timestamp is shared by every new entry and by each bill's modifytime in this
            // call.
            Date currDate = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            // Example: pkIds [1, 2] where bill 1's status fails canReview, so bill 1's billno goes
            // into failedBillNos and only bill 2 continues. If no bill passes, the method returns
            // here: the finally block closes the transaction with nothing written, and no message
            // task is started.
            if (CollectionUtils.isEmpty(canReviewBills)) {
                return failedBillNos;
            }
            // canReviewBills is non-empty at this point, so pkIdList is too and the check below
            // always passes.
            List<Object> pkIdList = canReviewBills.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());

            // 1.更新原有的复盘历史记录状态
            if (!CollectionUtils.isEmpty(pkIdList)) {
                // Runs before any new history is added, so this update by review id can only touch
                // earlier records.
                reviewHisService.updateStatusByReviewIds(pkIdList);
            }
            // 2.插入历史并更新评审单的数据
            canReviewBills.forEach(canReviewBill -> {
                DynamicObjectCollection entry = canReviewBill.getDynamicObjectCollection("cooperateentry");
                entry.forEach(entryRow -> {
                    // Entries already in DISCARD are skipped, so they are not queued for a second
                    // discard message. New entries are appended only after this loop, so they are
                    // never discarded here.
                    if (!CoopStatusEnum.DISCARD.getVal().equals(entryRow.getString("coopstatus"))) {
                        sendDiscardCoops.add(entryRow);
                        entryRow.set("coopstatus", CoopStatusEnum.DISCARD.getVal());
                    }
                });
                // 新增历史记录
                DynamicObject emptyDynamic = reviewHisService.createEmptyDynamic();
                emptyDynamic.set("review", canReviewBill.getPkValue());
                emptyDynamic.set("reviewtopic", reviewTopic);
                emptyDynamic.set("reviewpoints", reviewPoints);
                emptyDynamic.set("reviewtime", reviewTime);
                emptyDynamic.set("reviewplace", reviewPlace);
                emptyDynamic.set("status", ExamHisStatusEnum.VALID.getNumber());
                emptyDynamic.set("createtime", new Date());
                Object[] hisObj = reviewHisService.add(new DynamicObject[]{emptyDynamic});
                Object hisPk = ((DynamicObject) hisObj[0]).getPkValue();
                // Adds one WAIT entry per reviewer, taking the person from the reviewer row's
                // "fbasedataid". Example: 3 reviewers and 2 qualifying bills give 2 history
                // records and 6 new entries. With no reviewers, history is still written but no
                // entries are added.
                reviewers.forEach(reviewer -> {
                    DynamicObject entryDy = entry.addNew();
                    entryDy.set("hisrevrecord", Long.parseLong(hisPk.toString()));
                    entryDy.set("coopstatus", CoopStatusEnum.WAIT.getVal());
                    entryDy.set("coopcreatetime", currDate);
                    entryDy.set("cooperater", reviewer.getDynamicObject("fbasedataid"));
                    entryDy.set("entryperson", canReviewBill.get("person"));
                    entryDy.set("entrynominatebill", canReviewBill.get("nominatebill"));
                    entryDy.set("entrycreator", currUserId);
                });
                // 更新评审单数据
                canReviewBill.set("modifier", currUserId);
                canReviewBill.set("modifytime", currDate);
                canReviewBill.set("reviewtopic", reviewTopic);
                canReviewBill.set("reviewpoints", reviewPoints);
                canReviewBill.set("reviewtime", reviewTime);
                canReviewBill.set("reviewplace", reviewPlace);
                // The completion rate restarts at "0%" because every earlier entry is now
                // discarded and the new ones are all waiting.
                canReviewBill.set("coopcomprate", "0%");
                canReviewBill.set("reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
                // Collected ids drive the second background task, which looks up the saved
                // cooperation bills by review id.
                sendMessageIds.add(canReviewBill.getLong("id"));
            });
            // One batch update saves all qualifying bills together with their changed and newly
            // added entries.
            reviewBillDomainService.update(canReviewBills.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            LOG.error("ReviewBillApplicationService  error  ", e);
            txhandle.markRollback();
            throw e;
        } finally {
            txhandle.close();
        }
        // Discarded rows are entry rows of the review bill, so the nominate bill is read through
        // "entrynominatebill.id". Each row gets the "cadm_bh" template.
        HRThreadExecutorService.execute(() -> sendDiscardCoops.forEach(coopBill -> sendMessage(coopBill, "entrynominatebill.id", "cadm_bh")), TDCUnifiedTaskTypeEnum.TDC_CADM_REVIEWSENDMSGTASK, RequestContext.get(), OperationContext.get());
        HRThreadExecutorService.execute(() -> {
            // Reads the saved WAIT cooperation bills rather than the in-memory entries, so each
            // message uses the stored bill id. Each bill gets the "cadm_xz" template.
            DynamicObject[] sendMessageBills = reviewHelpService.query("id,billno,nominatebill,cooperater", new QFilter[]{
                    new QFilter("review", "in", sendMessageIds),
                    new QFilter("coopstatus", "=", CoopStatusEnum.WAIT.getVal())
            });
            Arrays.stream(sendMessageBills).forEach(sendMessageBill -> sendMessage(sendMessageBill, "nominatebill.id", "cadm_xz"));
        }, TDCUnifiedTaskTypeEnum.TDC_CADM_REVIEWSENDMSGTASK, RequestContext.get(), OperationContext.get());
        return failedBillNos;
    }

    /**
     * 发送评审待办消息
     *
     * @param reviewHelpBill  评审协作单
     * @param nominateKey     提名单属性key
     * @param msgTempNumber   消息模版
     */
    private void sendMessage(DynamicObject reviewHelpBill, String nominateKey, String msgTempNumber) {
        // nominateKey differs by caller because discarded entry rows and cooperation bills name
        // the nominate bill field differently.
        Long nominateId = reviewHelpBill.getLong(nominateKey);
        Long reviewHelpBillId = reviewHelpBill.getLong("id");
        Long cooperaterId = reviewHelpBill.getLong("cooperater.id");
        // The link opens the cadm_reviewhelpbill form with formPkId set to the row's id. The same
        // id is passed as the message's business key.
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill").setParameter("formPkId", String.valueOf(reviewHelpBillId)).builder();
        // The cooperater is the only receiver of each message.
        BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(cooperaterId), nominateId, "cadm_reviewhelpbill", msgTempNumber, reviewHelpBillId);
    }


    /**
     * 根据指定单据ID标识查找复盘内容
     *
     * @param selectProperties 查找的字段项
     * @param pkIds            单据ID标识
     * @return 评审单数据包
     */
    public DynamicObject[] getOriginalReviewBillById(String selectProperties, List<Long> pkIds) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Passes the field list and ids straight through; the domain service decides the query.
        return reviewBillDomainService.queryOriginalReviewBillById(selectProperties, pkIds);
    }

    /**
     * 根据指定单据ID标识查找评审单
     *
     * @param selectProperties 查找的字段项
     * @param pkIds            单据ID标识
     * @return
     */
    public DynamicObject[] queryReviewBillById(String selectProperties, List<Long> pkIds) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Same query that doReview uses to load bills, but with a caller-chosen field list.
        return reviewBillDomainService.queryReviewBillById(selectProperties, pkIds);
    }

    /**
     * 根据指定单据ID标识和评审单状态查找评审单
     *
     * @param pkIds            单据ID标识
     * @return
     */
    public DynamicObject[] queryReviewBillByIdAndStatus( List<ReviewStatusEnum> reviewStatusEnumList, List<Long> pkIds) {
        // Status values stay as enums here; turning them into stored values is left to the domain
        // service.
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        return reviewBillDomainService.queryReviewBillByIdAndStatus(reviewStatusEnumList, pkIds);
    }

    /**
     * 根据指定单据ID标识查找含复盘提名单信息的复盘内容
     *
     * @param selectProperties 查找的字段项
     * @param pkIds            单据ID标识
     * @return 复盘单详细分录数据包
     */
    public DynamicObject[] getOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Pure delegation; no filtering or transaction is added here.
        return reviewBillDomainService.queryOriginalReviewHelpBillById(selectProperties, pkIds);
    }

    /**
     * 根据id查询单行数据
     *
     * @param selectProperties 查找的字段项
     * @param pkId             单据ID标识
     * @return 复盘单数据包
     */
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Returns whatever the domain service finds for this single primary key.
        return reviewBillDomainService.queryOne(selectProperties, pkId);
    }

    /**
     * 根据提名单ID查询评审单
     *
     * @param selectProperties 查找的字段项
     * @return 复盘单详细分录数据包
     */
    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Lookup is by nominate bill id, not by review bill id.
        return reviewBillDomainService.getCompleteOneByNominateId(selectProperties,nominateId);
    }

    /**
     * 根据评审单ID，更新评审单状态和通过率
     *
     * @param reviewId 评审单ID
     */
    public void updateReviewStatusAndRate(Long reviewId) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Status and pass-rate calculation lives wholly in the domain service; this call adds no
        // transaction.
        reviewBillDomainService.updateReviewStatusAndRate(reviewId);
    }

    /**
     * 更新送复盘的消息提醒时间
     *
     * @param entryId 送复盘记录明细主键
     */
    public void updateSendMsgTime(Long entryId) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // entryId is a cooperation entry key, not a review bill key.
        reviewBillDomainService.updateSendMsgTime(entryId);
    }

    /**
     * 终止未处理的复盘协作单
     *
     * @param reviewIds 评审单ID
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum coopStatusEnum, String msgTempNumber) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        // Failures are rolled back, logged and rethrown, so callers such as rejectToPreviousBill
        // see a failed termination.
        TXHandle txhandle = TX.required();
        try {
            reviewBillDomainService.terminateUnHandledReviewCoop(reviewIds, coopStatusEnum, msgTempNumber);
        } catch (Exception e) {
            txhandle.markRollback();
            LOG.error("terminateUnHandledReviewCoop fail by exception ", e);
            throw e;
        } finally {
            txhandle.close();
        }

    }

    /**
     * 根据复盘单id获取复盘内容
     *
     * @param selectProperties 查询字段属性
     * @param reviewId         复盘单ID
     * @return
     */
    public DynamicObject[] getReviewHelpByReviewId(String selectProperties, Object reviewId) {
        ReviewHelpBillEntityService reviewHelpService = new ReviewHelpBillEntityService();
        // Matches every cooperation bill whose review field equals reviewId, with no status
        // filter.
        return reviewHelpService.query(selectProperties, new QFilter[]{new QFilter("review", "=", reviewId)});
    }

    /**
     * 根据复盘历史记录id获取复盘内容
     *
     * @param selectProperties 查询字段属性
     * @param hisRevRecordPkId 复盘历史记录ID
     * @return
     */
    public DynamicObject[] getReviewHelpListByHisRevRecord(String selectProperties, Object hisRevRecordPkId) {
        ReviewHelpBillEntityService reviewHelpService = new ReviewHelpBillEntityService();
        // Filters only on the history record link, so it returns cooperation rows from one review
        // round.
        return reviewHelpService.query(selectProperties, new QFilter[]{new QFilter("hisrevrecord", "=", hisRevRecordPkId)});
    }

    /**
     * 根据不同的参数查询复盘协作单
     *
     * @param qFilters 查询条件
     * @return
     */
    public boolean ifExistReviewHelp(QFilter[] qFilters) {
        ReviewHelpBillEntityService reviewHelpService = new ReviewHelpBillEntityService();
        // Filters come from the caller unchanged; an empty array puts no limit on the check.
        return reviewHelpService.ifExistReviewHelp(qFilters);
    }

    /**
     * 根据复盘记录ID获取复盘历史记录
     *
     * @param selectProperties 查询字段属性
     * @param recordId         复盘记录ID
     * @return
     */
    public DynamicObject getReviewHisByRecordId(String selectProperties, Object recordId) {
        ReviewHisDomainService reviewHisService = new ReviewHisDomainService();
        // recordId is passed through as given, with no conversion.
        return reviewHisService.getReviewHisByRecordId(selectProperties, recordId);
    }

    /**
     * Delegates a permission-limited query; the user, status list and permission item are passed
     * on unchanged.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        ReviewBillDomainService reviewBillDomainService = new ReviewBillDomainService();
        return reviewBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }
}
