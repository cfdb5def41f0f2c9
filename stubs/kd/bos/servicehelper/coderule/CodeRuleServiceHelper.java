// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/** Numbering rules: one running number per entity and organisation. */
public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static String getNumber(String entity, DynamicObject row, String orgId) {
        long next = COUNTERS.computeIfAbsent(entity + "/" + orgId, key -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entity.toUpperCase(), next);
    }
}
