// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a rule engine answer: {"responseCode", "policyResults": [{"policyNumber",
 * "ruleResults": [{"matchResults": {...}}], "defaultResults": {...}}]}.
 */
public class RuleEngineResponseUtils {
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        List<PolicyResult> policies = new ArrayList<>();
        for (Map<String, Object> policy : (List<Map<String, Object>>) response.getOrDefault("policyResults", List.of())) {
            List<RuleResult> rules = new ArrayList<>();
            for (Map<String, Object> rule : (List<Map<String, Object>>) policy.getOrDefault("ruleResults", List.of())) {
                rules.add(new RuleResult((Map<String, Object>) rule.get("matchResults")));
            }
            policies.add(new PolicyResult((String) policy.get("policyNumber"), rules,
                    (Map<String, Object>) policy.get("defaultResults")));
        }
        return new SceneResult(String.valueOf(response.get("responseCode")), policies);
    }
}
