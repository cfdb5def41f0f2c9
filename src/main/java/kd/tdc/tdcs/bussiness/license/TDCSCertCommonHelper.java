package kd.tdc.tdcs.bussiness.license;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.license.LicenseServiceHelper;

/** Asks the licence server which persons an entity may be used for. */
public class TDCSCertCommonHelper {
    private TDCSCertCommonHelper() {
    }

    /**
     * Result keys: "success" (every person holds a licence), "forbidden" (nobody does) and
     * "noCertPersons" (the persons without one).
     */
    public static Map<String, Object> verifyCertByPersonId(String licenceGroup, String entityNumber, List<Long> personIds) {
        List<Long> licensed = LicenseServiceHelper.checkPersonCert(licenceGroup, entityNumber, personIds);
        Set<Long> noCert = new LinkedHashSet<>(personIds);
        noCert.removeAll(licensed);
        Map<String, Object> result = new HashMap<>();
        result.put("entity", entityNumber);
        result.put("success", noCert.isEmpty());
        result.put("forbidden", !personIds.isEmpty() && licensed.isEmpty());
        result.put("noCertPersons", noCert);
        return result;
    }
}
