// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Plain stand-in for the workflow engine: approvers are those assigned to a business key. */
public class WorkflowServiceHelper {
    private static final Map<String, List<Long>> APPROVERS = new ConcurrentHashMap<>();

    public static void assignApprovers(String businessKey, List<Long> approverIds) {
        APPROVERS.put(businessKey, approverIds);
    }

    public static List<Long> getApproverByBusinessKey(String businessKey) {
        return new ArrayList<>(APPROVERS.getOrDefault(businessKey, List.of()));
    }
}
