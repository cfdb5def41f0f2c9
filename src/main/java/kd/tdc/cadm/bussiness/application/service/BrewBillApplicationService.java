/*
 * Serves brew bills and mostly delegates to BrewBillDomainService and ExternalDataService,
 * creating a new domain service on each call. It has logic of its own in a few places: joining a
 * person's certification texts, building and sending add-nomination messages per candidate row,
 * building the parameters for the employee-organisation query, and turning id lists into Longs.
 * The only shared state is the static helper over "tdcs_cerprocessrecord".
 */
package kd.tdc.cadm.bussiness.application.service;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.brew.service.BrewBillDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

public class BrewBillApplicationService {

    private final static Log LOG = LogFactory.getLog(BrewBillApplicationService.class);
    /**
     * Read only by getCerProService, which queries the "cerstandtxt" field by person.
     */
    private final static HRBaseServiceHelper cerProService = new HRBaseServiceHelper("tdcs_cerprocessrecord");

    /**
     * 通过id查询酝酿单
     *
     * @param selectedProperties 查询字段
     * @param pkId id
     * @return 酝酿单
     */
    public DynamicObject getBrewBillById(String selectedProperties, long pkId) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.getBrewBillById(selectedProperties, pkId);
    }

    public DynamicObject[] getBrewBillByIds(String selectedProperties, List<Long> pkIds) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.getBrewBillByIds(selectedProperties, pkIds);
    }

    public String getCerProService(long personId){
        // An empty string is returned when no record exists. Otherwise each record's "cerstandtxt"
        // is joined with commas in query order, so texts "A" and "B" give "A,B". A null text is
        // joined as "null" by String.join.
        DynamicObject[] dynamicObjects = cerProService.query("cerstandtxt", new QFilter[]{new QFilter("person", "=", personId)});
        if(dynamicObjects == null || dynamicObjects.length == 0){
            return "";
        }
        List<String> currCerStandList = new ArrayList<>(dynamicObjects.length);
        for(int i = 0 ;i < dynamicObjects.length ;i++){
            currCerStandList.add(dynamicObjects[i].getString("cerstandtxt"));
        }
        return  String.join(",", currCerStandList);
    }

    /**
     * 通过list筛选查询酝酿单
     *
     * @param selectedProperties 查询字段
     * @param enumList 酝酿单状态
     * @param positionId 招聘标准职务id
     * @param selfId 当前用户人员id
     * @param positionType 酝酿单对应岗位类型
     * @return 酝酿单
     */
    public DynamicObject getBrewBillByList(String selectedProperties, List<String> enumList, long positionId, long selfId,String positionType) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.getBrewBillByList(selectedProperties, enumList, positionId, selfId,positionType);
    }

    /**
     * 发送补充提名消息
     *
     * @param brewBills 补充提名消息的酝酿单
     */
    public void sendAddNominateMessage(DynamicObject[] brewBills) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        // Person ids are collected from the "entryentity" rows of the passed bills, so those bills
        // must be loaded with that entry. Duplicates are passed on unchanged to the employment
        // check.
        List<Long> candidatePersonIds = Arrays.stream(brewBills)
                .map(p -> p.getDynamicObjectCollection("entryentity"))
                .flatMap(Collection::stream)
                .map(p -> p.getLong("person.id"))
                .collect(Collectors.toList());
        Map<Long, Boolean> checkEmployeeStatusMap = ExternalService.checkEmployeeStatusByPersonIds(candidatePersonIds);
        for (DynamicObject brewBill : brewBills) {
            long brewId = brewBill.getLong("id");
            String positionType = brewBill.getString("positiontype");
            // The position type chooses which field supplies the id and which URL parameter name
            // carries it. For a type that matches none of the three branches, id stays 0 and the
            // name stays empty, and both are passed to the URL builder unchanged.
            long id = 0L;
            String name = "";
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                id = brewBill.getLong("brewposition.id");
                name = "brewposition";
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                id = HRDyObjectPropUtil.getId(brewBill.getDynamicObject("brewjob"));
                name = "brewjob";
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                id = HRDyObjectPropUtil.getId(brewBill.getDynamicObject("brewstandardposition"));
                name = "brewstandardposition";
            }
            // The rows that get messages are reloaded by brew id through the domain service, while
            // the employment map was built from the passed bills' own entry rows.
            DynamicObjectCollection entryEntity = brewBillDomainService.getBrewEntryEntity(brewId);
            // These effectively final copies exist because the lambda below cannot capture the
            // reassigned locals.
            String finalName = name;
            long finalId = id;
            entryEntity.forEach(entryRow -> {
                Long rowPkId = (Long) entryRow.getPkValue();
                long nominateUserId = entryRow.getLong("nomhandler.id");
                long depempId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("depemp"));
                long candidatePersonId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("person"));
                // A person missing from the map counts as employed; only an explicit false skips
                // the row.
                Boolean isEmployed = checkEmployeeStatusMap.getOrDefault(candidatePersonId, Boolean.TRUE);
                if(!isEmployed){
                    return;
                }
                List<Long> userIds = new ArrayList<>();
                userIds.add(nominateUserId);
                // The long 0L is boxed to Long, so remove(Object) is chosen over remove(int). This
                // drops a handler id of 0, so a row with no nomination handler sends no message.
                userIds.remove(0L);
                if (CollectionUtils.isNotEmpty(userIds)) {
                    // The link opens "cadm_nominatebill" with the department, position type, the
                    // chosen position field and the brew bill id as parameters. It is passed with
                    // the row's primary key, the entity name "cadm_brewcandidateentry" and the key
                    // "cadm_addNominate".
                    String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_nominatebill")
                            .setParameter("depemp", String.valueOf(depempId))
                            .setParameter("positiontype", positionType)
                            .setParameter(finalName, String.valueOf(finalId))
                            .setParameter("cadm_brewbill", String.valueOf(brewId))
                            .builder();
                    BosMessageService.sendAndRecordMessage(contentUrl, userIds, rowPkId, "cadm_brewcandidateentry", "cadm_addNominate");
                }
            });
        }
    }

    /**
     * 校验是否可撤回
     *
     * @param brewId 酝酿单id
     * @param operationKey 操作key
     * @return Tuple
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableRevocation(Long brewId, String operationKey) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.judgeEnableRevocation(brewId, operationKey);
    }

    /**
     * 撤回酝酿单
     *
     * @param brewSucIds 需要撤回的酝酿单id
     * @param revokeReason 撤回理由
     */
    public void revokeUpdateBrewBill(List<Long> brewSucIds, String revokeReason) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        brewBillDomainService.revokeUpdateBrewBill(brewSucIds, revokeReason);
    }

    /**
     * 查询经理的管理岗位
     *
     * @param positionIds 岗位id
     * @return List<Long>
     */
    public List<Long> queryManagePosition(List<Object> positionIds) {
        DynamicObject[] managePosition = ExternalDataService.queryManagePosition(positionIds);
        // Only the "id" of each returned object is kept, in the order the external query returns
        // them.
        return Arrays.stream(managePosition).map(p -> p.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 查询经理的管理职务
     *
     * @param standardPositionIdList standardPositionIdList
     * @return List<Long>
     */
    public List<Long> queryManageStandardPosition(List<Object> standardPositionIdList) {
        List<Object> manageStandardPosition = ExternalDataService.queryManageStandardPosition(standardPositionIdList);
        // Each id is converted through its string form. A value whose text is not a number,
        // including null, makes Long.valueOf throw NumberFormatException.
        return manageStandardPosition.stream().map(p -> Long.valueOf(String.valueOf(p)))
                .collect(Collectors.toList());
    }

    /**
     * 查询经理的管理职位
     *
     * @param jobIdList jobIdList
     * @return List<Long>
     */
    public List<Long> queryManageJob(List<Object> jobIdList) {
        List<Object> manageJob = ExternalDataService.queryManageJob(jobIdList);
        return manageJob.stream().map(p -> Long.valueOf(String.valueOf(p)))
                .collect(Collectors.toList());
    }

    /**
     * 查询岗位对应实体信息
     *
     * @param sign 标识符
     * @param posId 岗位id
     * @return Map<String, Object>
     */
    public Map<String, Object>  queryEmpOrgRelByPos(String sign, Long posId) {
        // The query is for one position only: signList holds just posId, qTimeModel is "-1", and
        // dateOne is a fixed far-future date parsed from the literal. If parsing fails, the error
        // is logged, dateOne is left out and the query still runs.
        Map<String, Object> param = new HashMap<>(16);
        param.put("sign", sign);
        param.put("signList", Collections.singletonList(posId));
        param.put("qTimeModel", "-1");
        try {
            Date dateOne = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            param.put("dateOne", dateOne);
        } catch (ParseException e) {
            LOG.error("parse date error", e);
        }
        return ExternalDataService.listEmpOrgRelByPos(param);
    }

    /**
     * 查询人员履历信息
     *
     * @param personIds 人员id
     * @return Map<Long, List<Map<String, Object>>>
     */
    public Map<Long, List<Map<String, Object>>> queryEmpposorgrels(List<Long> personIds){
        return ExternalDataService.queryEmpposorgrels(personIds, "1");
    }

    /**
     * 查询人员当前任职经历信息
     *
     * @param employeeIds 人员id
     * @return Map<Long, Map<String, Object>>
     */
    public Map<Long, Map<String, Object>> getEmpJobRelGroupByPersonId(List<Long> employeeIds) {
        List<Map<String, Object>> empJobRelObjs = ExternalDataService.getEmpJobRelObj(employeeIds);
        // Results are keyed by the "person" value cast to Long. If a person has two relations, the
        // merge function keeps the later one; for example, two maps for person 9 leave only the
        // second.
        return empJobRelObjs.stream().collect(Collectors.toMap(empJobRelObj -> (Long) empJobRelObj.get("person"), empJobRelObj -> empJobRelObj, (v1, v2) -> v2));
    }

    /**
     * 通过工号查询人员基本信息
     *
     * @param number 工号
     * @return 人员基本信息
     */
    public DynamicObject getPersonBaseInfoByNumber(String number) {
        return ExternalDataService.getPersonBaseInfoByNumber(number);
    }

    /**
     * 查询酝酿单匹配结果
     *
     * @param brewBillId 酝酿单id
     * @return BrewMatchResult
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.queryBrewMatchResult(brewBillId);
    }

    /**
     * 通过提名单匹配结果
     *
     * @param brewBillId 酝酿单id
     * @param employeeId 人员id
     * @return BrewMatchResult
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        // This overload narrows the match results of one brew bill to a single employee.
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.queryBrewMatchResult(brewBillId, employeeId);
    }

    /**
     * 保存酝酿单匹配结果数据
     *
     * @param brewBillId 酝酿单id
     * @param matchData 匹配数据
     */
    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        brewBillDomainService.saveBrewMatchData(brewBillId, matchData);
    }

    /**
     * 通过酝酿单id查询酝酿单
     * @param selectProperties 查询字段
     * @param ids 酝酿单id
     */
    public DynamicObject[] queryByIds(String selectProperties, List<Long> ids) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.queryByIds(selectProperties, ids);
    }

    /**
     * 通过酝酿单id查询酝酿单候选人信息
     * @param selectProperties 查询字段
     * @param brewIds 酝酿单id
     */
    public DynamicObject[] queryBrewCandidateByBrewIds(String selectProperties, List<Long> brewIds) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.queryBrewCandidateByBrewIds(selectProperties, brewIds);
    }

    /**
     * 通过单据状态查询酝酿单
     * @param selectProperties 查询字段
     * @param statusList 单据状态
     * @return 酝酿单列表
     */
    public DynamicObject[] queryBrewByStatus(String selectProperties, List<String> statusList) {
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        return brewBillDomainService.queryBrewByStatus(selectProperties, statusList);
    }

    /**
     * 更新酝酿单处理人和履行时间
     */
    public void updateBrewHandleInfo() {
        // The handle time is updated before the handler, each through its own domain call.
        BrewBillDomainService brewBillDomainService = new BrewBillDomainService();
        brewBillDomainService.updateBrewHandleTimeTask();
        brewBillDomainService.updateBrewHandlerTask();
    }

}
