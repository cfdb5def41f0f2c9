/*
 * Passes message upkeep calls to AppointBaseDataDomainService. dismissingMsg takes a bill id,
 * entity name and type. addNewAfterSendMessage takes a sent message id with its sender, entity,
 * template and business data id.
 */
package kd.tdc.cadm.bussiness.application.service;

import kd.tdc.cadm.bussiness.domain.basedata.service.AppointBaseDataDomainService;

public class MsgMaintainApplicationService {

    public void dismissingMsg(Long billId, String entityName, String type) {
        AppointBaseDataDomainService baseDataDomainService = new AppointBaseDataDomainService();
        baseDataDomainService.dismissingMsg(billId,entityName,type);
    }

    public void addNewAfterSendMessage(long msgId, long senderId, String entityNumber,String tempNumber,Long bizDataId) {
        AppointBaseDataDomainService baseDataDomainService = new AppointBaseDataDomainService();
        baseDataDomainService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber, bizDataId);
    }
}
