/*
 * Checks how CallRuleEngineService.matchPlan turns a rule engine answer into plan ids. Answers are
 * faked by registering a handler for the brm IBRMRuleService callRuleEngine call. Only the policy
 * whose number was requested is expected to count.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.cadm.bussiness.CadmTestSupport;

public class CallRuleEngineServiceTest extends CadmTestSupport {
    private static Map<String, Object> policy(String number, List<Map<String, Object>> rules, Map<String, Object> defaults) {
        return Map.of("policyNumber", number, "ruleResults", rules, "defaultResults", defaults);
    }

    /**
     * The handler ignores its arguments and returns the same answer every time, always with the
     * description "failed"; the code decides whether the answer is a success.
     */
    private static void answer(String code, List<Map<String, Object>> policies) {
        HRMServiceHelper.register("brm", "IBRMRuleService", "callRuleEngine",
                args -> Map.of("responseCode", code, "responseDesc", "failed", "policyResults", policies));
    }

    @Test
    public void plansComeFromTheMatchedRulesOrDefaultsOfTheRequestedPolicyOnly() {
        DynamicObjectCollection plans = new DynamicObjectCollection();
        plans.addNew().set("id", 5L);
        plans.addNew().set("id", 7L);
        // P1 matches with a collection of two plan rows and P2 with a single reference. Expecting
        // [5, 7] means the ids are taken from the collection and P2 is ignored.
        answer("200", List.of(
                policy("P1", List.of(Map.of("matchResults", Map.of("plan_code", plans))), Map.of()),
                policy("P2", List.of(Map.of("matchResults", Map.of("plan_code", ref("cadm_examplan", 9L)))), Map.of())));
        DynamicObject bill = save("cadm_nominatebill", "org", ref("bos_org", 1L));

        assertEquals(List.of(5L, 7L), new CallRuleEngineService().matchPlan("scene", "P1", bill));

        // With no matched rules, the plan comes from P1's defaults, which gives 3.
        answer("200", List.of(policy("P1", List.of(), Map.of("plan_code", ref("cadm_examplan", 3L)))));
        assertEquals(List.of(3L), new CallRuleEngineService().matchPlan("scene", "P1", bill));
    }

    @Test
    public void aFailedAnswerMatchesNoPlan() {
        // The code "500" makes even a default plan count for nothing, so the list is empty.
        answer("500", List.of(policy("P1", List.of(), Map.of("plan_code", ref("cadm_examplan", 3L)))));
        assertEquals(List.of(), new CallRuleEngineService().matchPlan("scene", "P1", save("cadm_nominatebill")));
    }
}
