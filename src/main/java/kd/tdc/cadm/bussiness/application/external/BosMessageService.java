/*
 * Wraps the platform message center. Each method fills a MessageInfo, sends it with
 * MessageCenterServiceHelper and returns the message id. The template variants also record every
 * sent message through MsgMaintainApplicationService, after the send and using the returned id, so
 * a failed send leaves no record. Senders default to the current request user.
 * getTagByEntityNumber maps a bill's entity number to a localized tag for the template path.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.service.MsgMaintainApplicationService;

/**
 * 消息中心api
 */
public class BosMessageService {
	private static final Log logger = LogFactory.getLog(BosMessageService.class);

	/**
	 * bos消息中心发送消息
	 * 
	 * @param <br>
	 *            title 标题 <br>
	 *            content 内容<br>
	 *            contentUrl 消息连接<br>
	 *            userIds 接收人id<br>
	 *            tag 消息标签
	 */
	public static long sendMessage(String title,String content,String contentUrl, List<Long> userIds, String tag,Long bizDataId,String entityNumber) {
		// Sends a plain message with caller-supplied title, content and tag. No template is used
		// and no sent-message record is kept.
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setBizDataId(bizDataId);
		messageInfo.setEntityNumber(entityNumber);
		messageInfo.setType("message"); 		// 消息类型
		messageInfo.setTitle(title); 			// 标题
		messageInfo.setContent(content); 		// 通知内容
		messageInfo.setContentUrl(contentUrl); 	// 消息链接
		messageInfo.setUserIds(userIds); 		// 接收人用户id
		messageInfo.setSenderId(RequestContext.get().getCurrUserId()); 		// 发送人
		messageInfo.setSendTime(new Date()); 	// 发送时间
		messageInfo.setTag(tag); 				// 标签
		return MessageCenterServiceHelper.sendMessage(messageInfo);
	}

	
	/**
	 * 创建消息模板消息
	 *
	 * @param userIds 接收人ID列表
	 *
	 * @param nominateId      消息唯一标识（例如提名ID）
	 *
	 * @param entityNumber    单据标识
	 *
	 * @param tempNumber      模板标识
	 * 
	 * @return 消息ID
	 */
	public static long sendTemplateMessage(String contentUrl, List<Long> userIds, Long nominateId, String entityNumber, String tempNumber,Long bizDataId) {
		// Delegates to the full overload, with the current request user as sender.
		return sendTemplateMessage(contentUrl,userIds, nominateId, entityNumber, tempNumber, bizDataId, RequestContext.get().getCurrUserId());
	}

	/**
	 * 创建消息模板消息
	 *
	 * @param userIds 接收人ID列表
	 *
	 * @param nominateId      消息唯一标识（例如提名ID）
	 *
	 * @param entityNumber    单据标识
	 *
	 * @param tempNumber      模板标识
	 *
	 * @param senderId        发送人
	 * 
	 * @return 消息ID
	 */
	public static long sendTemplateMessage(String contentUrl, List<Long> userIds, Long nominateId, String entityNumber, String tempNumber,Long bizDataId,long senderId) {
	    MsgMaintainApplicationService msgMaintainApplicationService = new MsgMaintainApplicationService();
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setTitle("title"); 							// 标题(消息中没有)
		// The message's business id is nominateId. The separate bizDataId parameter is used only
		// for the sent-message record below.
		messageInfo.setBizDataId(nominateId);					// 业务主键id
		// The entity number defaults to cadm_nominatebill, and only cadm_expedcooperate and
		// cadm_expedbill replace it. For example, entityNumber "cadm_reviewbill" sends the message
		// under cadm_nominatebill, while the tag and the record still use "cadm_reviewbill".
		messageInfo.setEntityNumber("cadm_nominatebill");
		if (HRStringUtils.equals(entityNumber, "cadm_expedcooperate")){
			messageInfo.setEntityNumber("cadm_expedcooperate");
		}
		if (HRStringUtils.equals(entityNumber, "cadm_expedbill")){
			messageInfo.setEntityNumber("cadm_expedbill");
		}
		messageInfo.setTemplateNumber(tempNumber); 				// 消息模板标识
		messageInfo.setType("message"); 						// bos默认message
		messageInfo.setContentUrl(contentUrl); 					// 消息url
		messageInfo.setUserIds(userIds); 						// 接收人用户id
		messageInfo.setSenderId(senderId);						// 发送人
		messageInfo.setSendTime(new Date()); 					// 发送时间

		// 消息标签
		BosMessageService bosMessageService = new BosMessageService();
        // The tag comes from the caller's entityNumber, not from the number set on the message. It
        // is null when that number is not in the map.
        LocaleString tag = bosMessageService.getTagByEntityNumber(entityNumber);
		logger.info("sendTemplateMessage tag:{}",tag);
		messageInfo.setMessageTag(tag);

		// 记录当前语言
		logger.info("sendTemplateMessage lang:{}",RequestContext.get().getLang().getLangTag());

		long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);
		// 记录已发送消息
		msgMaintainApplicationService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber,bizDataId);
		return msgId;
	}
	/**
	 * 
	 * @param entityNumber 单据标识
	 * @return 返回标签
	 */
	public LocaleString getTagByEntityNumber(String entityNumber) {
		// The map is rebuilt on every call, so each label is resolved through ResManager in the
		// current request's language. An unknown or null entity number returns null.
		Map<String, LocaleString> billInfoNames = Maps.newHashMap();
		billInfoNames.put("cadm_publicity", ResManager.getLocaleString("公示", "BosMessageService_0", "tdc-cadm-business") );
		billInfoNames.put("cadm_reviewbill", ResManager.getLocaleString("评议记录", "BosMessageService_1", "tdc-cadm-business") );
		billInfoNames.put("cadm_examinebill", ResManager.getLocaleString("考察记录", "BosMessageService_2", "tdc-cadm-business") );
		billInfoNames.put("cadm_appointrelease", ResManager.getLocaleString("发布", "BosMessageService_3", "tdc-cadm-business") );
		billInfoNames.put("cadm_appointaudit", ResManager.getLocaleString("资格审查", "BosMessageService_4", "tdc-cadm-business") );
		billInfoNames.put("cadm_appointissue", ResManager.getLocaleString("签发", "BosMessageService_5", "tdc-cadm-business") );
		billInfoNames.put("cadm_reviewhelpbill", ResManager.getLocaleString("评议协作", "BosMessageService_6", "tdc-cadm-business") );
		billInfoNames.put("cadm_examinecooperate", ResManager.getLocaleString("考察协作", "BosMessageService_7", "tdc-cadm-business") );
		billInfoNames.put("cadm_dismissbill", ResManager.getLocaleString("免职申请", "BosMessageService_8", "tdc-cadm-business") );
		billInfoNames.put("cadm_nominatebill", ResManager.getLocaleString("任命提名","BosMessageService_9","tdc-cadm-business"));
		billInfoNames.put("cadm_nominatedata", ResManager.getLocaleString("干部任免","BosMessageService_10","tdc-cadm-business"));
		billInfoNames.put("cadm_expedcooperate", ResManager.getLocaleString("转正考察协作","BosMessageService_11","tdc-cadm-business"));
		billInfoNames.put("cadm_expedbill", ResManager.getLocaleString("转正考察记录","BosMessageService_12","tdc-cadm-business"));
		return billInfoNames.get(entityNumber);
	}
	
	
	/**
	 * 创建并记录消息模板消息
	 * 
	 * @param userIds
	 *            接收人ID列表
	 * 
	 * @param contentUrl
	 *            消息内容url
	 * 
	 * @param tempNumber
	 *            模板标识
	 * @param bizDataId
	 *            业务主键ID
	 * @param entityNumber
	 *            元数据标识
	 * 
	 * @return 消息ID
	 */
	public static long sendAndRecordMessage(String contentUrl, List<Long> userIds, Long bizDataId,String entityNumber,String tempNumber) {
		// Unlike sendTemplateMessage, this sends entityNumber unchanged, sets no tag and always
		// uses the current user as sender.
		MsgMaintainApplicationService msgMaintainApplicationService = new MsgMaintainApplicationService();
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setTitle("title"); 							// 标题(消息中没有)
		messageInfo.setBizDataId(bizDataId);					// 业务主键id
		messageInfo.setEntityNumber(entityNumber);				// 元数据标识
		messageInfo.setTemplateNumber(tempNumber); 				// 消息模板number
		messageInfo.setType("message"); 						// bos默认message
		messageInfo.setContentUrl(contentUrl); 					// 消息url
		messageInfo.setUserIds(userIds); 						// 接收人用户id
		Long senderId = RequestContext.get().getCurrUserId();
		messageInfo.setSenderId(senderId);						// 发送人
		messageInfo.setSendTime(new Date()); 					// 发送时间
        long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);
        // 记录已发送消息
        msgMaintainApplicationService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber,bizDataId);
        return msgId;

	}

	/**
	 *  消息撤回
	 * 
	 * @param messageId
	 *            消息ID
	 */
	public static void retractMessage(Long messageId) {
		// Passes the id straight to the message center. No sent-message record is touched here.
		MessageCenterServiceHelper.retractMessage(messageId);
	}

	/**
	 * 发送单据提醒消息
	 * 
	 * @param formId
	 *            单据标识
	 * @param params
	 *            消息参数
	 * @param receivers
	 *            接收人
	 * @param billId
	 *            业务主键
	 * @param tempNumber
	 *            模板标识
	 */
	public static void sendDepartMessage(String formId, Map<String, String> params, List<Long> receivers, Long billId,
			String tempNumber) {

		// Uses billId both as the message's business id and as the recorded business id. It sends
		// with no content URL and with sender id 0 instead of the current user.
		sendTemplateMessage(null, receivers, billId, formId, tempNumber, billId, 0L);

	}


}
