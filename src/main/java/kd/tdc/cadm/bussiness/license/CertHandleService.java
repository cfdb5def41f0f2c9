package kd.tdc.cadm.bussiness.license;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Acts on a licence check result. */
public class CertHandleService {
    private static final Log LOG = LogFactory.getLog(CertHandleService.class);

    private CertHandleService() {
    }

    /** Stops the work when no person holds a licence. */
    public static void handleForbidden(Map<String, Object> certResult) {
        if (Boolean.TRUE.equals(certResult.get("forbidden"))) {
            throw new IllegalStateException("no licence for " + certResult.get("entity"));
        }
    }

    @SuppressWarnings("unchecked")
    public static Set<Long> getNoCertPersonSet(Map<String, Object> certResult) {
        Object persons = certResult.get("noCertPersons");
        return persons == null ? new HashSet<>() : new HashSet<>((Set<Long>) persons);
    }

    /** Logs the persons left out for want of a licence. */
    public static void handleFail(Map<String, Object> certResult) {
        if (!Boolean.TRUE.equals(certResult.get("success"))) {
            LOG.error("licence check failed for {}: {}", certResult.get("entity"), certResult.get("noCertPersons"));
        }
    }
}
