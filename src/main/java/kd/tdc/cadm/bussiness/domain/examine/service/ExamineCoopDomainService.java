/*
 * Examine-side cooperation bills, built on the shared cooperation support and linking each bill to
 * its examine bill and exam plan. New bills are created as NOT_START and become TO_BE_HANDLED when
 * started. terminationUnHandledExamCoop closes both kinds with a status the caller chooses and
 * sends a template message to the handlers of those already started. The examine-named query and
 * update methods only forward to the base.
 */
package kd.tdc.cadm.bussiness.domain.examine.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/** The examine cooperation bills ("cadm_examinecooperate"). */
public class ExamineCoopDomainService extends CoopBillDomainSupport {
    /**
     * Entity number used for the helper, the message link and the message's entity.
     */
    private static final String ENTITY = "cadm_examinecooperate";

    public ExamineCoopDomainService() {
        super(ENTITY, "examinebill", "examplan");
    }

    public DynamicObject queryExamCoopById(String selectProperties, Long id) {
        return queryCoopById(selectProperties, id);
    }

    public DynamicObject queryExamCoopById(Long id) {
        return queryCoopById("", id);
    }

    public DynamicObject[] queryExamCoopByArrangeRecordId(Long arrangeRecordId) {
        return queryCoopByArrangeRecordId("", arrangeRecordId);
    }

    public DynamicObject[] queryExamineCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        return queryCoopByArrangeRecordId(selectProperties, arrangeRecordId);
    }

    public void updateExamCoop(DynamicObject examCoop) {
        updateCoop(examCoop);
    }

    public DynamicObject startCoop(String coopType, Long coopId) {
        // Starting always moves the bill to TO_BE_HANDLED and stamps the start time.
        return start(coopType, coopId, ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
    }

    public void initData(DynamicObject examineBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap,
            Map<String, List<Long>> intervieweeMap, long arrangeRecordId) {
        // Every bill created here begins as NOT_START.
        init(examineBill, examPlan, handlerMap, intervieweeMap, arrangeRecordId, ExamCoopStatusEnum.NOT_START.getNumber());
    }

    /** Whether the examine bill has a cooperation bill that is not discarded. */
    public boolean isExistsCoopNotDiscard(long examineId) {
        // Any status other than DISCARD counts, so terminated bills also make this true.
        return coopHelper.isExists(new QFilter[]{new QFilter("examinebill", "=", examineId),
                new QFilter("coopstatus", "!=", ExamCoopStatusEnum.DISCARD.getNumber())});
    }

    /**
     * Ends the cooperation bills of the examine bills that are not started or still to be handled,
     * with the given status; the handlers of those already started get the template message.
     */
    public void terminationUnHandledExamCoop(List<Long> examineIds, ExamCoopStatusEnum statusEnum, String msgTempNumber) {
        // Only not-started and to-be-handled bills are loaded; bills in any other status keep it.
        DynamicObject[] coops = queryByBills(examineIds, Arrays.asList(ExamCoopStatusEnum.NOT_START.getNumber(),
                ExamCoopStatusEnum.TO_BE_HANDLED.getNumber()));
        ActivityBillCommonDomainService billCommonService = new ActivityBillCommonDomainService();
        for (DynamicObject coop : coops) {
            // Read before the status is overwritten on the next line; afterwards it would show the
            // new status.
            boolean started = ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coop.getString("coopstatus"));
            coop.set("coopstatus", statusEnum.getNumber());
            List<Long> handlerIds = billCommonService.getActivityHandlerIds(coop, "coophandler");
            // Not-started bills, and started bills without handlers, change status without a
            // message.
            if (started && !handlerIds.isEmpty()) {
                long coopId = coop.getLong("id");
                // The link opens this cooperation bill's form by its primary key under the current
                // domain context URL.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), ENTITY)
                        .setParameter("formPkId", String.valueOf(coopId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, coop.getLong("nominatebill.id"), ENTITY,
                        msgTempNumber, coopId);
            }
        }
        // One batch update after the loop, so all status changes are written together once the
        // messages have gone out.
        coopHelper.update(coops);
    }
}
