/*
 * Thin layer over IssueBillDomainService for issue bills, plus task rejection through
 * ActvGenerateExtService. Each method builds a new domain service, so calls share no state. Only
 * rejectToPreviousBill combines the two services, rejecting workflow tasks before changing the
 * bills.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.issue.service.IssueBillDomainService;

public class IssueBillApplicationService {

    //回退至上一环节
    public void rejectToPreviousBill(DynamicObject[] issueBills, String opinion) {
        // Rejects the tasks with the given opinion first, then changes the bills, both for the
        // same array.
        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // Reads one task instance id per bill from instanceid, in array order; an empty array
        // yields an empty list.
        List<Long> insIds = Arrays.stream(issueBills)
                .map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        //更新任务处理审批结果
        actvService.batchRejectTask(insIds, opinion);
        //变更任务状态和单据状态
        issueBillDomainService.rejectBill(issueBills);
    }

    /**
     * 根据选择字段和下达单主键，获取下达单数据
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> pkIds) {
        // Takes keys as List<Object>, unlike queryOriginalIssueBillById, which takes List<Long>.
        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();
        return issueBillDomainService.queryIssueBillById(selectProperties, pkIds);
    }

    /**
     * 根据选择字段和源数据下达单主键，获取下达单数据
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryOriginalIssueBillById(String selectProperties, List<Long> pkIds) {
        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();
        return issueBillDomainService.queryOriginalIssueBillById(selectProperties, pkIds);
    }

    /**
     * Returns a single bill for the nominate id, loading only the selected properties.
     */
    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {

        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();

        return issueBillDomainService.queryOneByNominateId(selectProperties, nominateId);
    }

    /**
     * 获取任职通知生效的下达单
     *
     * @param nominateId
     * @return
     */
    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();
        return issueBillDomainService.getEffectiveIssueBillByNominateId(nominateId);
    }

    /**
     * 查询指定批次编号下的下达单
     *
     * @param selectProperties
     * @param batchNum
     * @return
     */
    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        // The batch number is a single string; every matching bill comes back as an array.
        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();
        return issueBillDomainService.getByIssueBatchNum(selectProperties, batchNum);
    }

    /**
     * Passes the user id, a list of status values and a permission item id straight to the domain
     * query.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        IssueBillDomainService issueBillDomainService = new IssueBillDomainService();
        return issueBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }
}
