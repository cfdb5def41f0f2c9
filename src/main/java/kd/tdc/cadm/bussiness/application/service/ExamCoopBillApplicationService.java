/*
 * Application-layer entry point for examination cooperation records, with most methods forwarding
 * to a per-call ExamineCoopDomainService or ExamineBillDomainService. urge chains three steps: the
 * domain urge returns the record, handler ids are read from it, and a template message linking
 * back to its form goes to those handlers. adjustCoopsBySeq reorders a batch of cooperation
 * records to follow their examination plan's entries.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineCoopDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

public class ExamCoopBillApplicationService {


	/**
	 * 根据id获取信息
	 */
	public DynamicObject queryExamCoopBillById(String selectedProperties, Long id) {
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
		return examineCoopDomainService.queryExamCoopById(selectedProperties, id);
	}

	/**
	 * 根据考察结果方案id获取考察结果方案信息
	 */
	public DynamicObject queryExamResultPlanByExamResultPlanId(Long examResultPlanId) {
		ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();
		//查询字段
		String selectProperties = "name,number," + "entryentity.result,entryentity.resultdesc";
		// Only the plan's name and number and each entry's result and result description are
		// requested.
		return examineBillDomainService.queryExamResultPlanByExamResultPlanId(selectProperties, examResultPlanId);
	}


	/**
	 * 催办
	 */
	public void urge(Long examCoopId) {
		ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
		DynamicObject examCoop = examineCoopDomainService.urge(examCoopId);
		// The nomination id comes from the record returned by urge, tying the message to that
		// nomination.
		Long nominateId = examCoop.getLong("nominatebill.id");
		List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(examCoop, "coophandler");
		// 消息链接
		String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate").setParameter("formPkId", String.valueOf(examCoopId)).builder();

		// The link opens cadm_examinecooperate with formPkId set to the record id, and the
		// cadm_urgeexam template goes to every handler from the coophandler field.
		BosMessageService.sendTemplateMessage(contentUrl, handlerIds, nominateId, "cadm_examinecooperate", "cadm_urgeexam", examCoopId);

	}

	/**
	 * 发起合作
	 */
	public DynamicObject startCoop(String coopType,Long coopId) {
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
        return examineCoopDomainService.startCoop(coopType,coopId);
	}

	/**
	 * 根据编制id查询合作对象
	 */
	public DynamicObject[] queryExamCoopByArrangeRecordId(Long recordId) {
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
		return examineCoopDomainService.queryExamCoopByArrangeRecordId(recordId);
	}
	/**
	 * 根据id查询合作对象
	 */
	public DynamicObject queryExamCoopById(Long id) {
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
		return examineCoopDomainService.queryExamCoopById(id);
	}
	/**
	 * 更新考察合作对象
	 */
	public void updateExamCoop(DynamicObject examCoop) {
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
		examineCoopDomainService.updateExamCoop(examCoop);
	}

	/**
	 * 终结处理中的单据
	 */
	public void terminationUnHandledExamCoop(List<Long> examineIds, ExamCoopStatusEnum examCoopStatusEnum, String msgTempNumber) {
		ExamineCoopDomainService examineCoopDomainService = new ExamineCoopDomainService();
		examineCoopDomainService.terminationUnHandledExamCoop(examineIds, examCoopStatusEnum, msgTempNumber);
	}

	/**
	 * 根据考察方案分录排序
	 */
	public DynamicObject[] adjustCoopsBySeq(DynamicObject[] coops) {
		ExamineBillDomainService examineBillDomainService = new ExamineBillDomainService();

		// Null or empty input is returned as is, and no plan query is made.
		if (coops == null || coops.length == 0){
			return coops;
		}

		DynamicObject[] coopsSeq = new DynamicObject[coops.length];

		// The plan id is read from the first record only, so that one plan orders the whole array.
		long examPlanId = coops[0].getLong("examplan.id");	 // 获取考察方案id
		//查询字段
		String selectProperties = "examplanentry.itemgroup," + "examplanentry.seq";
		//查询考察方案分录信息
		DynamicObject[] planEntry = examineBillDomainService.queryExamPlanEntryById(selectProperties, examPlanId);
		// 获取排序号和子项节点
		Map<Integer, Long> seqMap = Arrays.stream(planEntry).collect(Collectors.toMap(item -> item.getInt("examplanentry.seq"), item -> item.getLong("examplanentry.itemgroup")));
		// seqMap maps each entry's seq to its item group; Collectors.toMap throws
		// IllegalStateException if two entries share a seq. Records are placed in the order seqMap
		// yields its values.
		int i = 0;
		for (Long value : seqMap.values()) {
			// For each item group, the first record whose itemgroup.boid matches is placed. With
			// groups A, B, C and records [C, A], the result is [A, C]. A record matching no group
			// is dropped, leaving a null slot at the end.
			for (DynamicObject coop : coops) {
				long itemgroupId = coop.getLong("itemgroup.boid");
				if(itemgroupId == value){
					coopsSeq[i++] = coop;
					break;
				}
			}
		}//end for
		// A new array is returned; the caller's array is not reordered in place.
		return coopsSeq;
	}
}
