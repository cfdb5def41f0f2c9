// Host stand-in: the licence server. It always refuses; there is no key and no way to pass it.
package kd.bos.license;

import java.util.List;

public class LicenseServiceHelper {
    /** Gives the persons among personIds that hold a licence for the group: always none. */
    public static List<Long> checkPersonCert(String licenceGroup, String entityNumber, List<Long> personIds) {
        return List.of();
    }
}
