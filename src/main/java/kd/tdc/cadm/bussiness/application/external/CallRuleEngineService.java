/*
 * Builds rule-engine requests from a bill and calls the "brm" IBRMRuleService callRuleEngine
 * method through HRMServiceHelper. It turns the scene result into lists of match maps, which are
 * then reduced to plan ids or handler values. matchPlan and matchExpedPlan both run request
 * building, the engine call and parseResultPlanList in that order. matchCoopHandler walks the
 * plan's entry rows and either takes group members directly or asks the engine once per row.
 * Failures are logged and end in empty or partly filled results rather than exceptions. The only
 * shared state is the static helper used to turn a policy number into a policy id.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class CallRuleEngineService {
    private static final Log LOGGER = LogFactory.getLog(CallRuleEngineService.class);
    private static final String LONG_NUMBER = "longnumber";
    /**
     * 返回成功
     */
    private static final String SUCCESS = "200";
    /**
     * Used only by the three-argument constructParams, which reads just the "id" of the policy
     * whose number equals the given policy number so the engine can be limited to that policy.
     */
    private static final HRBaseServiceHelper RULE_ENGINE_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    /**
     * handlerRuleNum is sent as the scene number. strategyNum both limits execution to that policy
     * and filters the returned results, so only that policy's matches become plan ids. A failed
     * call yields an empty list.
     */
    public List<Long> matchPlan(String handlerRuleNum, String strategyNum, DynamicObject nominateBill) {
        // 1.拼装请求参数
        Map<String, Object> constructParams = constructParams(handlerRuleNum, strategyNum, nominateBill);
        // 2.调用规则引擎
        List<Map<String, Object>> matchResults = planCallRuleEngine(constructParams, strategyNum);
        // 3.解析定庚计划列表
        return parseResultPlanList(matchResults);
    }

    /**
     * 匹配协同处理人
     */
    public Map<String, Object> matchCoopHandler(DynamicObject examPlan, DynamicObject billDy) {
        // Results are keyed by the entry row's "id"; if two rows share an id, the later row
        // overwrites the earlier one.
        DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
        Map<String, Object> resultMap = new HashMap<>(16);
        for (DynamicObject examPlanEntryRow : examPlanEntry) {
            String id = examPlanEntryRow.getString("id");
            String addMode = examPlanEntryRow.getString("addmode");
            // Mode "20" takes users straight from the row's group members with no engine call; an
            // empty member list adds no key for that row. Any other mode asks the rule engine with
            // the row's own scene and policy.
            if ("20".equals(addMode)) {
                DynamicObjectCollection groupMemberCollect =
                    examPlanEntryRow.getDynamicObjectCollection("groupmember");
                if (!CollectionUtils.isEmpty(groupMemberCollect)) {
                    DynamicObjectCollection userCollect = new DynamicObjectCollection();
                    // Each member's "fbasedataid" object is copied into a new collection, so the
                    // stored value is a collection of user objects rather than the member rows.
                    groupMemberCollect.forEach(item -> userCollect.add((DynamicObject)item.get("fbasedataid")));
                    resultMap.put(id, userCollect);
                }
            } else {
                String sceneNumber = examPlanEntryRow.getDynamicObject("handlerscene").getString("number");
                String policyNumber = HRDyObjectPropUtil.getString(examPlanEntryRow.getDynamicObject("handlerpolicy"), "number");
                Map<String, Object> requestMap = constructParams(sceneNumber, policyNumber, billDy);
                List<Map<String, Object>> matchResults = callRuleEngineReturnAll(requestMap);
                if (!CollectionUtils.isEmpty(matchResults)) {
                    // Every match writes to the same row id, so only the last match's
                    // "cadm_handler" survives. For example, if two rules match, the second rule's
                    // handler is stored.
                    matchResults.forEach(value -> resultMap.put(id, value.get("cadm_handler")));
                }
            }
        }
        return resultMap;
    }

    /**
     * 调用规则引擎
     */
    private List<Map<String, Object>> planCallRuleEngine(Map<String, Object> requestMap, final String strategyNum) {
        // The list starts empty and is returned unchanged on a non-"200" response code or an
        // exception, so callers see failure and "nothing matched" the same way.
        LOGGER.info("plan requestMap == {}", requestMap);
        List<Map<String, Object>> matchResults = Lists.newArrayListWithExpectedSize(10);
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> responseMap = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService",
                "callRuleEngine", new Object[] {requestMap});
            LOGGER.info("plan responseMap == {}", responseMap);
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            if (!SUCCESS.equals(sceneResult.getResponseCode())) {
                LOGGER.error((String)responseMap.get("responseDesc"));
                return matchResults;
            }
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            LOGGER.info("sceneResult==:{},policyResults==:{}", sceneResult, policyResults);
            // For each policy, if it has no rule results, its default results are used, but only
            // when they are non-empty and the policy number equals strategyNum. Otherwise each
            // rule's match map is added when the policy number matches. The lambda's return only
            // moves on to the next policy.
            policyResults.forEach(value -> {
                List<RuleResult> ruleResults = value.getRuleResults();
                if (CollectionUtils.isEmpty(ruleResults)) {
                    Map<String, Object> defaultResults = value.getDefaultResults();
                    if (!CollectionUtils.isEmpty(defaultResults)
                        && HRStringUtils.equals(value.getPolicyNumber(), strategyNum)) {
                        matchResults.add(defaultResults);
                    }
                    return;
                }
                if (HRStringUtils.equals(value.getPolicyNumber(), strategyNum)) {
                    ruleResults.forEach(element -> matchResults.add(element.getMatchResults()));
                }
            });
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
        LOGGER.info("matchResults==:{}", matchResults);
        return matchResults;
    }

    /**
     * 调用规则引擎
     */
    private List<Map<String, Object>> callRuleEngineReturnAll(Map<String, Object> requestMap) {
        // Works like planCallRuleEngine but keeps every policy's results. Before adding a map it
        // writes "handlerpolicy" with that policy's number into it, so the maps that come back
        // from the engine are changed in place.
        LOGGER.info("plan requestMap == {}", requestMap);
        List<Map<String, Object>> matchResults = Lists.newArrayListWithExpectedSize(10);
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> responseMap = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[] {requestMap});
            LOGGER.info("plan responseMap == {}", responseMap);
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            if (!SUCCESS.equals(sceneResult.getResponseCode())) {
                LOGGER.error((String)responseMap.get("responseDesc"));
                return matchResults;
            }
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            LOGGER.info("sceneResult==:{},policyResults==:{}", sceneResult, policyResults);
            policyResults.forEach(value -> {
                List<RuleResult> ruleResults = value.getRuleResults();
                String policyNumber = value.getPolicyNumber();
                if (CollectionUtils.isEmpty(ruleResults)) {
                    Map<String, Object> defaultResults = value.getDefaultResults();
                    if (!CollectionUtils.isEmpty(defaultResults)) {
                        defaultResults.put("handlerpolicy", policyNumber);
                        matchResults.add(defaultResults);
                    }
                    return;
                }
                ruleResults.forEach(element -> {
                    Map<String, Object> matchResult = element.getMatchResults();
                    matchResult.put("handlerpolicy", policyNumber);
                    matchResults.add(matchResult);
                });
            });
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
        LOGGER.info("matchResults==:{}", matchResults);
        return matchResults;
    }

    /**
     * The request carries bizApp "cadm", the scene number, buNumber from the bill's "org.number",
     * and inputParams holding the bill under "cadm_base". executePolicyIds is a one-element list,
     * added only when a policy with that number is found. On an exception the partly built map is
     * still returned.
     */
    private Map<String, Object> constructParams(String sceneNumber, String policyNumber, DynamicObject billDy) {
        Map<String, Object> requestMap = new HashMap<>(16);
        try {
            requestMap.put("bizApp", "cadm");
            requestMap.put("sceneNumber", sceneNumber);
            requestMap.put("buNumber", billDy.getString("org.number"));
            DynamicObject dy = RULE_ENGINE_HELPER.queryOriginalOne("id", new QFilter[] {new QFilter("number", "=", policyNumber)});
            if (!Objects.isNull(dy)) {
                requestMap.put("executePolicyIds", Lists.newArrayList(dy.getLong("id")));
            }
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("cadm_base", billDy);
            requestMap.put("inputParams", paramMap);
            return requestMap;
        } catch (Exception e) {
            LOGGER.info("constructParams exception: {}", e.getMessage());
            return requestMap;
        }

    }

    /**
     * Uses the fixed scene "cadm_expedplan" with no policy restriction, so plan ids from all
     * returned policies are combined.
     */
    public List<Long> matchExpedPlan(DynamicObject billDy) {
        // 1.拼装请求参数
        Map<String, Object> requestMap = constructParams(billDy);
        // 2.调用规则引擎
        List<Map<String, Object>> matchResults = callRuleEngineReturnAll(requestMap);
        // 3.解析定庚计划列表
        return parseResultPlanList(matchResults);
    }

    /**
     * 解析调用规则引擎组装的定庚方案id列表
     */
    private List<Long> parseResultPlanList(List<Map<String, Object>> matchResults) {
        // Each map's "plan_code" may be a collection, whose elements each give an id, or a single
        // object, which gives one id; any other value, including absence, is skipped. Duplicates
        // are kept, so codes [id 5, id 7] and then id 5 give [5, 7, 5].
        List<Long> resultList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(matchResults)) {
            return resultList;
        }
        try {
            matchResults.forEach(value -> {
                Object planCode = value.get("plan_code");
                if (planCode instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection)planCode).forEach(
                        element -> resultList.add(element.getLong("id")));
                } else if (planCode instanceof DynamicObject) {
                    resultList.add(((DynamicObject)planCode).getLong("id"));
                }
            });
        } catch (Exception exception) {
            // An exception stops the loop, but ids collected before it are still returned.
            LOGGER.error(exception);
        }
        return resultList;
    }

    /**
     * Unlike the three-argument overload, this version never sets executePolicyIds, so the engine
     * is not limited to one policy.
     */
    private Map<String, Object> constructParams(DynamicObject billDy) {
        Map<String, Object> requestMap = new HashMap<>(16);
        try {
            requestMap.put("bizApp", "cadm");
            requestMap.put("sceneNumber", "cadm_expedplan");
            requestMap.put("buNumber", billDy.getString("org.number"));
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("cadm_base", billDy);
            requestMap.put("inputParams", paramMap);
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
        return requestMap;
    }
}
