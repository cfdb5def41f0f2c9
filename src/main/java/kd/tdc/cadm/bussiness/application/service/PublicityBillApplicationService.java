/*
 * Application entry for publicity bills. Each method builds a new PublicityBillDomainService and
 * passes its arguments through, so no state is kept between calls. rejectToPreviousBill also
 * rejects the bills' workflow tasks through ActvGenerateExtService, then saves the bills. Lookups
 * come by id, original id, status, batch number, appointment id, nominate id and user permission.
 * The confirm step hands back the set of strings returned by doPublicAfterConfirmOp.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.publicity.service.PublicityBillDomainService;

public class PublicityBillApplicationService {

    //回退至上一环节
    public void rejectToPreviousBill(DynamicObject[] publicityBills, String rejectComment) {
        // Rejects the tasks first, with rejectComment as the comment, then saves the bills through
        // update. This method sets no field itself, so any status change must already be set on
        // the bills by the caller.
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // Reads one instance id per bill, in array order; an empty array gives an empty list.
        List<Long> insIds = Arrays.stream(publicityBills)
                .map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        //变更待办处理审批结果
        actvService.batchRejectTask(insIds, rejectComment);
        //变更任务状态和单据状态
        publicityBillDomainService.update(publicityBills);
    }

    /**
     * Returns a single bill, whereas queryOriginalById below returns an array for the same kind of
     * key.
     */
    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {

        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryOriginalOneById(selectProperties, pkId);
    }

    public DynamicObject[] queryOriginalById(String selectProperties, Object pkId) {

        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryOriginalById(selectProperties, pkId);
    }

    /**
     * 根据选择字段和公示状态，获取公示单数据
     *
     * @param selectProperties
     * @param pubStatus
     * @return
     */
    public DynamicObject[] queryByPubStatus(String selectProperties, String pubStatus) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryByPubStatus(selectProperties, pubStatus);
    }

    /**
     * 根据选择字段和公示单主键，获取公示单数据
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryPublicityBillById(String selectProperties, List<Object> pkIds) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryPublicityBillById(selectProperties, pkIds);
    }

    /**
     * 查询指定批次编号下的公示单
     *
     * @param selectProperties
     * @param pubBatchNum
     * @return
     */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String pubBatchNum) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryByPubBatchNum(selectProperties, pubBatchNum);
    }


    /**
     * The target status is given as a string and applied to the one bill by the domain service.
     */
    public void updatePublicityBillByStatus(DynamicObject publicityBill, String publicityStatus) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        publicityBillDomainService.updatePublicityBillByStatus(publicityBill, publicityStatus);
    }

    /**
     * Saves the bills as they stand; rejectToPreviousBill ends with the same domain call.
     */
    public void update(DynamicObject[] publicityBills) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        publicityBillDomainService.update(publicityBills);
    }

    /**
     * 确认操作后处理公示
     *
     * @return
     */
    public Set<String> doPublicAfterConfirmOp(Map<String, Object> infoMap, List<Long> pkIds) {
        // Passes infoMap and pkIds to the domain service unchanged and returns its set to the
        // caller as is.
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.doPublicAfterConfirmOp(infoMap,pkIds);
    }

    /**
     * 根据任命ID获取任前公示单
     * @param selectProperties
     * @param appointId
     * @return
     */
    public DynamicObject queryPublicityBillByAppointId(String selectProperties, Long appointId) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryPublicityBillByAppointId(selectProperties,appointId);
    }

    public DynamicObject getEffectivePublicityBillByNominateId(Long nominateId) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.getEffectivePublicityBillByNominateId(nominateId);
    }

    /**
     * Both this method and getAllByPubBatchNumList take a list of batch numbers, but each calls a
     * separate domain query.
     */
    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.getByPubBatchNumList(selectProperties,batchNumList);
    }

    public DynamicObject[] getAllByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.getAllByPubBatchNumList(selectProperties,batchNumList);
    }

    /**
     * Passes the user id, status list and permission item id straight to the domain query.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        PublicityBillDomainService publicityBillDomainService = new PublicityBillDomainService();
        return publicityBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }
}
