// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Plain stand-in for calls into other platform apps (such as the rule engine "brm"): a call is
 * answered by the handler registered for its app, service and method, and fails when none is.
 */
public class HRMServiceHelper {
    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(app + "/" + service + "/" + method, handler);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        Function<Object[], Object> handler = HANDLERS.get(app + "/" + service + "/" + method);
        if (handler == null) {
            throw new IllegalStateException("service not available: " + app + "/" + service + "/" + method);
        }
        return handler.apply(args);
    }
}
