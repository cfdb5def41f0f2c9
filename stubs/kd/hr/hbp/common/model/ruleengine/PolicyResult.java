// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

public class PolicyResult {
    private final String policyNumber;
    private final List<RuleResult> ruleResults;
    private final Map<String, Object> defaultResults;

    public PolicyResult(String policyNumber, List<RuleResult> ruleResults, Map<String, Object> defaultResults) {
        this.policyNumber = policyNumber;
        this.ruleResults = ruleResults;
        this.defaultResults = defaultResults;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }
}
