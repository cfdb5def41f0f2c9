// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {
    private final Map<String, Object> matchResults;

    public RuleResult(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }
}
