package kd.tdc.cadm.bussiness.domain.basedata.service;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Base data of cadre management: sent-message records and examine items. */
public class AppointBaseDataDomainService {
    private static final HRBaseServiceHelper MSG_RECORD = new HRBaseServiceHelper("cadm_msgrecord");

    /** Records a sent message so it can be retracted later. */
    public void addNewAfterSendMessage(long msgId, long senderId, String entityNumber, String tempNumber, Long bizDataId) {
        DynamicObject record = MSG_RECORD.generateEmptyDynamicObject();
        record.set("msgid", msgId);
        record.set("sender", senderId);
        record.set("entitynumber", entityNumber);
        record.set("tempnumber", tempNumber);
        record.set("bizdataid", bizDataId);
        record.set("sendtime", new Date());
        record.set("status", "1");
        MSG_RECORD.saveOne(record);
    }

    /** Retracts the live messages of a bill sent with a template ("type") and marks them dismissed. */
    public void dismissingMsg(Long billId, String entityName, String type) {
        DynamicObject[] records = MSG_RECORD.query("msgid,status", new QFilter[]{
                new QFilter("bizdataid", "=", billId), new QFilter("entitynumber", "=", entityName),
                new QFilter("tempnumber", "=", type), new QFilter("status", "=", "1")});
        Arrays.stream(records).forEach(record -> {
            MessageCenterServiceHelper.retractMessage(record.getLong("msgid"));
            record.set("status", "0");
        });
        MSG_RECORD.update(records);
    }

    /** The enabled examine items. */
    public DynamicObject[] getExamItemData() {
        return new HRBaseServiceHelper("cadm_examitem").query("id,number,name",
                new QFilter[]{new QFilter("enable", "=", "1")}, "number");
    }
}
