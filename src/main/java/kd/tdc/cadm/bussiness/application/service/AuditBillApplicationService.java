/*
 * A thin application layer over the appointment-audit domain service. Each method makes a new
 * AppointAuditDomainService and delegates to it, so no state is kept between calls. The one
 * exception is rejectToPreviousBill, which first rejects the bills' workflow tasks and then
 * rejects the bills themselves.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.appointaudit.service.AppointAuditDomainService;

public class AuditBillApplicationService {

    /**
     * 审核-驳回至前一步
     */
    public void rejectToPreviousBill(DynamicObject[] auditBills, final String opinion) {
        AppointAuditDomainService auditDomainService = new AppointAuditDomainService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        // Task instance ids are read from each bill's "instanceid" in array order.
        List<Long> insIds =
                Arrays.stream(auditBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // The tasks are rejected before the bills. If batchRejectTask throws, rejectBill is never
        // reached and the bills stay unchanged.
        actvService.batchRejectTask(insIds, opinion);
        auditDomainService.rejectBill(auditBills);
    }

    /**
     * @param selectProperties 查询字段集合
     * @param pkIds            主键集合
     * @return DynamicObject[]
     */
    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        // A new domain service is created for every call, so nothing is cached across queries.
        AppointAuditDomainService auditDomainService = new AppointAuditDomainService();
        return auditDomainService.queryAuditBillById(selectProperties, pkIds);
    }

    /**
     * 获取审批单
     *
     * @param selectProperties 查询字段集合
     * @param pkId             单据主键
     * @return DynamicObject
     */
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        AppointAuditDomainService auditDomainService = new AppointAuditDomainService();
        return auditDomainService.queryOne(selectProperties, pkId);
    }

    /**
     * 获取具备权限的审批单
     *
     * @param selectProperties 查询字段集合
     * @param userId           用户id
     * @param statusList       范围状态类型
     * @param permItemId       权限控制点
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId,
                                             List<String> statusList, String permItemId) {
        AppointAuditDomainService auditDomainService = new AppointAuditDomainService();
        return auditDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

    /**
     * 通过委任单id获取审批单信息
     *
     * @param selectProperties 查询字段集合
     * @param appointId        委任单id
     * @return DynamicObject
     */
    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        AppointAuditDomainService auditDomainService = new AppointAuditDomainService();
        return auditDomainService.queryAuditByAppointId(selectProperties, appointId);
    }
}
