/*
 * Maps each activity form id to a constructor of its domain service and builds a service for a
 * form id on request. The registry is filled once in the static block and only read afterwards.
 * Callers get a plain Object and must cast it to the service type they expect for that form.
 */
package kd.tdc.cadm.bussiness;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.tdc.cadm.bussiness.domain.appointaudit.service.AppointAuditDomainService;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService;
import kd.tdc.cadm.bussiness.domain.issue.service.IssueBillDomainService;
import kd.tdc.cadm.bussiness.domain.publicity.service.PublicityBillDomainService;
import kd.tdc.cadm.bussiness.domain.release.service.ReleaseBillDomainService;
import kd.tdc.cadm.bussiness.domain.review.service.ReviewBillDomainService;

/** Gives the activity bill service that serves an activity form id. */
public class ServiceFactory {
    /**
     * Form id to supplier, written only by the static initializer, so every later access is a
     * lookup.
     */
    private static final Map<String, Supplier<Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("cadm_reviewbill", ReviewBillDomainService::new);
        SERVICES.put("cadm_examinebill", ExamineBillDomainService::new);
        SERVICES.put("cadm_publicity", PublicityBillDomainService::new);
        SERVICES.put("cadm_appointaudit", AppointAuditDomainService::new);
        SERVICES.put("cadm_appointissue", IssueBillDomainService::new);
        SERVICES.put("cadm_appointrelease", ReleaseBillDomainService::new);
    }

    private ServiceFactory() {
    }

    /**
     * Each call builds a new instance and nothing is cached, so two calls for "cadm_reviewbill"
     * give two separate ReviewBillDomainService objects.
     */
    public static Object getService(String formId) {
        Supplier<Object> service = SERVICES.get(formId);
        // An unknown form id, or a null one since HashMap.get(null) finds no entry here, fails at
        // once instead of returning null.
        if (service == null) {
            throw new IllegalArgumentException("no activity service for form " + formId);
        }
        return service.get();
    }
}
