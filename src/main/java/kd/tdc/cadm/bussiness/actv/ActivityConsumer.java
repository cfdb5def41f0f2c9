/*
 * Handles a workflow activity message for a bill. It parses the message into a map and reads the
 * activity, instance and business bill ids and the bind key. It looks up the bill's approvers and
 * denies the message when there are none. Otherwise it triggers the activity through
 * NominateApplicationService and binds the workflow instance to the returned bill's id. The
 * message is acknowledged only after that binding call returns, and each early return denies it
 * instead.
 */
package kd.tdc.cadm.bussiness.actv;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;

/**
 * the message consumer of activity
 *
 */
public class ActivityConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(ActivityConsumer.class);
    private static final String ACTIVITY_ID = "activityId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String BIND_BIZ_KEY = "bindBizKey";

    @Override
    public void onMessage(Object message, String messageId,  boolean resend, MessageAcker messageAcker) {
        // Both services are created fresh for every message, so nothing is shared between
        // deliveries.
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        logger.info(MessageFormat.format("ActivityConsumer.onMessage---start---message:{0}", message));
        Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        // String.valueOf on a missing key gives the text "null" rather than a null reference, so
        // bindBizKey is never null.
        String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));

        Long bindBizId = null;
        // 获取流程审批人
        List<Long> approverIds = WorkflowServiceHelper.getApproverByBusinessKey(String.valueOf(bizBillId));
        // Approvers are looked up with the bill id as the workflow business key. An empty list
        // stops processing before any activity is triggered.
        if (approverIds.isEmpty()) {
            logger.info("approverIds is empty, deny message {}", messageId);
            messageAcker.deny(messageId);
            return;
        }
        logger.info("trigger activity, form {}, activityId {}, instanceId {}", bindBizKey, activityId, instanceId);
        logger.info("ActivityConsumer onMessage lang:{}",RequestContext.get().getLang().getLangTag());
        // The approver ids found above are handed on, so the activity is triggered with the same
        // approvers the guard checked.
        DynamicObject bill = nominateApplicationService.triggerActivity(bizBillId,activityId, bindBizKey, instanceId, approverIds);
        // An empty result means no bill to bind, so the message is denied and the task binding is
        // never updated.
        if(HRObjectUtils.isEmpty(bill)){
            // 直接拒绝消息
            messageAcker.deny(messageId);
            return;
        }
        // The id read from the returned bill, not bizBillId, is what gets bound to the workflow
        // instance.
        long billId = bill.getLong("id");
        bindBizId = billId;
        logger.info("updateTaskBindBillInfo, instanceId {}, billId {}", instanceId, billId);
        //update taskBindingBillInfo
        actvService.updateTaskBindBillInfo(instanceId, billId, " ");

        logger.info(MessageFormat.format("cadm ActivityConsumer.onMessage---end---bindBizId:{0}", bindBizId));
        // The ack comes last, so an exception in triggerActivity or updateTaskBindBillInfo leaves
        // the message neither acked nor denied.
        messageAcker.ack(messageId);
    }
}
