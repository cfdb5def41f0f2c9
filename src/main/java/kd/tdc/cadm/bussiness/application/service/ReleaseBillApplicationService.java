/*
 * Application entry for release bills. Each method builds a new ReleaseBillDomainService, and
 * those that touch workflow also build an ActvGenerateExtService. Rejection rejects the bills'
 * tasks, then saves the bills. Batch release lets the domain service pick which bills can move on
 * and consents only their tasks. Single release returns the domain's flag without touching tasks,
 * and withdrawal, initIssueFile and update pass the bills straight to the domain service.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.release.service.ReleaseBillDomainService;

public class ReleaseBillApplicationService {

    //回退至上一环节
    public void rejectToPreviousBill(DynamicObject[] releaseBills, String rejectComment) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // Follows the publicity flow: task instance ids in array order, reject with the comment,
        // then save the bills as passed.
        List<Long> insIds = Arrays.stream(releaseBills)
                .map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        //更新任务处理审批结果
        actvService.batchRejectTask(insIds, rejectComment);
        //变更任务状态和单据状态
        releaseBillDomainService.update(releaseBills);
    }

    //撤回发文单，保存已变更的单据
    public void withdrawReleaseBill(DynamicObject[] releaseBills) {
        // Only saves, so the withdrawn state must already be set on the bills by the caller.
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        releaseBillDomainService.update(releaseBills);
    }

    /**
     * Takes List<Long> keys, while queryReleaseBills takes List<Object>.
     */
    public DynamicObject[] getOriginalReleaseBillById(String selectProperties, List<Long> pkIds) {
        ReleaseBillDomainService releaseBillDomainService= new ReleaseBillDomainService();
        return releaseBillDomainService.queryOriginalReleaseBillById(selectProperties, pkIds);
    }

    public DynamicObject[] queryReleaseBills(String selectProperties, List<Object> pkIds) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        return releaseBillDomainService.queryReleaseBillById(selectProperties, pkIds);
    }

    /**
     * 批量发文，可进入下一环节的单据同意其任务
     *
     * @param releaseBills
     */
    public void doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> returnData) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // The domain service gets the bills and returnData, and returns the bills that can go on
        // to the next step.
        List<DynamicObject> canToNext = releaseBillDomainService.doReleaseForBatchBill(releaseBills, returnData);
        // When no bill can move on, no task is touched.
        if (CollectionUtils.isEmpty(canToNext)) {
            return;
        }
        // Consents only the returned bills' tasks, with a single space as the comment.
        List<Long> insIds = canToNext.stream()
                .map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        //更新任务处理审批结果
        actvService.batchConsentTask(insIds, " ");
    }

    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        // Returns the domain's flag as is; unlike the batch path, no task is consented here.
        return releaseBillDomainService.doReleaseForSingleBill(releaseBill);
    }

    /**
     * 查询指定批次编号下的发文单
     *
     * @param selectProperties
     * @param pubBatchNum
     * @return
     */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String pubBatchNum) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        return releaseBillDomainService.queryByPubBatchNum(selectProperties, pubBatchNum);
    }

    public void initIssueFile(DynamicObject[] issueBills) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        releaseBillDomainService.initIssueFile(issueBills);
    }

    /**
     * 获取任职通知生效的发文单
     * @param nominateId
     * @return
     */
    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        return releaseBillDomainService.getEffectiveReleaseBillByNominateId(nominateId);
    }

    public void update(DynamicObject[] dynamicObjects) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        releaseBillDomainService.update(dynamicObjects);
    }

    /**
     * Passes the user id, status list and permission item id straight to the domain query.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        ReleaseBillDomainService releaseBillDomainService = new ReleaseBillDomainService();
        return releaseBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }
}
