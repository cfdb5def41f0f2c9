/*
 * Creates the initial tenure records for the employees returned by the talent service, one for
 * each current managerial position assignment that has no tenure yet. The employee ids are split
 * into chunks of at most MAX_EXECUTE_SIZE, which run in parallel on a shared pool. Each chunk
 * reads the current position assignments and drops any whose depemp already has a tenure. It
 * matches each remaining assignment to its newest effective appointment record by an employee,
 * position-type and position key, adds the admin org's HR business unit and the employee's job
 * level, and builds one tenure object. Each chunk also flags the used relation rows as pulled, and
 * all built tenures are saved in a single batch once every chunk has finished.
 */
package kd.tdc.cadm.bussiness.taskService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.external.TalentService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

/**
 * 任职信息初始化
 */
public class TenureInitService {

    private final Log LOG = LogFactory.getLog(TenureInitService.class);

    /**
     * Static, so every init run shares this one pool for its chunk tasks.
     */
    private static final ExecutorService EXECUTOR_SERVICE = ThreadPools.newCachedExecutorService("TenureInitServicePool", 5, 20);

    /**
     * Chunk size for splitting employee ids. A list no longer than this is handled on the calling
     * thread without the pool.
     */
    private static final int MAX_EXECUTE_SIZE = 1000;

    /**
     * Fixed business-field id that getHrBuByBusinessType attaches to every admin org it asks
     * about.
     */
    private static final long TDC_BUSINESS_FIELD = 106010L;

    /**
     * Entry point. Nothing is saved when the talent service returns no employees or when no chunk
     * builds a tenure.
     */
    public void init() {
        startPageInit();
    }

    /**
     * 数据初始化开始
     */
    private void startPageInit() {

        TenureApplicationService tenureApplicationService = new TenureApplicationService();

        List<DynamicObject> resultList = Lists.newArrayList();
        List<Long> employeeList = getEmployeeListFromTalent();
        if (CollectionUtils.isEmpty(employeeList)) {
            LOG.error(" tenure init fail by talent employee is empty!!!");
            return;
        }

        List<CompletableFuture<List<DynamicObject>>> futureResultList = Lists.newArrayList();
        int employSize = employeeList.size();
        if (employSize > MAX_EXECUTE_SIZE) {
            // Ceiling division gives the chunk count. For 2500 ids, (2500 + 999) / 1000 = 3, so
            // the chunks cover indexes 0-1000, 1000-2000 and 2000-2500.
            int num = (employSize + MAX_EXECUTE_SIZE - 1) / MAX_EXECUTE_SIZE;
            for (int i = 0; i < num; i++) {
                int fromIndex = i * MAX_EXECUTE_SIZE;
                int toIndex = Math.min((i + 1) * MAX_EXECUTE_SIZE, employSize);
                // subList is a view of employeeList. The tasks only read it, and employeeList is
                // not changed while they run.
                List<Long> currentEmployeeList = employeeList.subList(fromIndex, toIndex);
                CompletableFuture<List<DynamicObject>> futureResult = CompletableFuture.supplyAsync(() -> dealTenureInitTask(currentEmployeeList), EXECUTOR_SERVICE);
                futureResultList.add(futureResult);
            }
            // Futures are joined in submission order, so results keep chunk order. If any task
            // failed, join throws a CompletionException, the loop stops and batchSave below is
            // never reached.
            futureResultList.forEach(future -> {
                List<DynamicObject> result = future.join();
                if (CollectionUtils.isEmpty(result)) {
                    return;
                }
                resultList.addAll(result);
            });
        } else {
            List<DynamicObject> result = dealTenureInitTask(employeeList);
            if (!CollectionUtils.isEmpty(result)) {
                resultList.addAll(result);
            }
        }

        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }

        // A single save for every chunk's tenures, done only after all of them have been
        // collected.
        tenureApplicationService.batchSave(resultList.toArray(new DynamicObject[0]));
    }

    /**
     * 处理任职初始化任务
     */
    private List<DynamicObject> dealTenureInitTask(List<Long> employeeList) {
        ExternalService externalService = new ExternalService();

        // 在职任职信息
        List<Map<String, Object>> inUsingEmpPosList = getInUsingEmpPos(employeeList);
        if (CollectionUtils.isEmpty(inUsingEmpPosList)) {
            return Lists.newArrayList();
        }

        // 过滤管理岗任职信息
        inUsingEmpPosList = ExternalDataService.filterManagerEmpPos(inUsingEmpPosList);
        if (CollectionUtils.isEmpty(inUsingEmpPosList)) {
            return Lists.newArrayList();
        }

        // 当前存在任职记录过滤
        List<Object> depEmpList = inUsingEmpPosList.stream().filter(map -> map.get("depemp_id") != null).map(map -> map.get("depemp_id")).collect(Collectors.toList());
        List<Map<String, Object>> tenureList = getTenureListByDepEmpIds(depEmpList);
        Map<Object, List<Map<String, Object>>> depEmpTenureMap = tenureList.stream().filter(map -> map.get("depemp") != null).collect(Collectors.groupingBy(map -> map.get("depemp")));
        List<Map<String, Object>> canUseEmpPosList = Lists.newArrayList();
        // Keeps an assignment only if no tenure has that depemp, so a second run does not create
        // another tenure for the same depemp. Assignments with no depemp_id are dropped entirely.
        inUsingEmpPosList.forEach(empPosMap -> {
            if (null == empPosMap.get("depemp_id")) {
                return;
            }
            Object depEmpId = empPosMap.get("depemp_id");
            List<Map<String, Object>> maps = depEmpTenureMap.get(depEmpId);
            if (!CollectionUtils.isEmpty(maps)) {
                return;
            }
            canUseEmpPosList.add(empPosMap);
        });
        if (CollectionUtils.isEmpty(canUseEmpPosList)) {
            LOG.info("dealTenureInitTask all empPos have tenure,no need create");
            return Lists.newArrayList();
        }

        // 任免记录
        List<Map<String, Object>> appointRecordList = getAppointRecordByEmployees(employeeList);
        // 根据员工、任职类型和岗位 分组
        Map<String, List<Map<String, Object>>> groupEmployeeInfoMap = appointRecordList.stream().collect(Collectors.groupingBy(record -> {
            Object positionType = record.get("positiontype");
            return "" + record.get("employee_id") + positionType + appendKey(positionType, "standardposition_id", record);
        }));

        // 业务单元
        Set<Object> adminOrgIdSet = canUseEmpPosList.stream().filter(map -> map.get("adminorg_id") != null).map(map -> map.get("adminorg_id")).collect(Collectors.toSet());
        // Only admin orgs of the remaining assignments are sent. An empty set returns an empty
        // list without calling the remote service.
        List<Map<String, Long>> hrBuList = getHrBuByBusinessType(Lists.newArrayList(adminOrgIdSet));
        Map<Long, List<Map<String, Long>>> adminOrgIdMap = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(hrBuList)) {
            adminOrgIdMap = hrBuList.stream().collect(Collectors.groupingBy(hrBu -> hrBu.get("adminOrgId")));
        }
        // Copied into a final variable so the lambda below can capture it, because adminOrgIdMap
        // is reassigned above.
        final Map<Long, List<Map<String, Long>>> finalAdminOrgIdMap = adminOrgIdMap;

        // One timestamp shared by every tenure in the chunk and by the pulled-time update, so they
        // all carry the same moment.
        Date now = new Date();
        List<DynamicObject> resultList = Lists.newArrayList();

        // 员工职级信息
        DynamicObject[] empJobDy = externalService.queryEmpJobLevelByEmpIds(Sets.newHashSet(employeeList));
        // Keyed by employee id. When an employee has several job-level rows, the first one is
        // kept.
        Map<Long, DynamicObject> jobLevelMap = null != empJobDy && empJobDy.length != 0 ? Arrays.stream(empJobDy).collect(Collectors.toMap(value -> value.getLong("employee"), value -> value, (v1, v2) -> v1)) : Maps.newHashMap();

        canUseEmpPosList.forEach(empPosMap -> {
            // 寻找最新的任免记录
            Object positionType = empPosMap.get("apositiontype");
            // Assignment rows use apositiontype and stdposition_id where appointment records use
            // positiontype and standardposition_id. The key layout is otherwise the same as in the
            // grouping above.
            String key = "" + empPosMap.get("employee_id") + positionType + appendKey(positionType, "stdposition_id", empPosMap);
            Map<String, Object> appointRecord = getAppointRecord(groupEmployeeInfoMap, key);
            DynamicObject tenure = buildTenure(empPosMap, appointRecord, jobLevelMap, finalAdminOrgIdMap, now);
            resultList.add(tenure);
        });
        // Runs inside the chunk task, before the caller's batch save.
        updateRelationToPulled(canUseEmpPosList, now);

        return resultList;
    }

    /**
     * 更新已抽取任职数据
     */
    private void updateRelationToPulled(List<Map<String, Object>> canUseEmpPosList, Date now) {
        AppointRecordService appointRecordService = new AppointRecordService();
        try {
            List<Object> empPosIdList = canUseEmpPosList.stream().map(map -> map.get("id")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = appointRecordService.queryRelationByEmpPosIds(empPosIdList);
            if (dynamicObjects == null || dynamicObjects.length <= 0) {
                return;
            }
            Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
                dynamicObject.set("ispull", "1");
                dynamicObject.set("pulltime", now);
            });
            appointRecordService.updateRelation(dynamicObjects);
        } catch (Exception e) {
            LOG.error("update relation to pulled fail ", e);
        }
    }

    /**
     * 构建任职信息
     */
    private DynamicObject buildTenure(Map<String, Object> empPosMap, Map<String, Object> appointRecord, Map<Long, DynamicObject> jobLevelMap, Map<Long, List<Map<String, Long>>> adminOrgIdMap, Date now) {
        TenureApplicationService tenureApplicationService = new TenureApplicationService();

        DynamicObject tenureDy = tenureApplicationService.newEmptyDynamic();
        tenureDy.set("modifier", 1);
        tenureDy.set("modifytime", now);
        tenureDy.set("creator", 1);
        tenureDy.set("createtime", now);
        tenureDy.set("expedstatus", " ");
        Date startDate = (Date) empPosMap.get("startdate");
        Date endDate = (Date) empPosMap.get("enddate");
        tenureDy.set("realstartdate", startDate);
        // 离任日期年份早于2099时才设置实际离任日期
        if (null != endDate && HRDateTimeUtils.getYear(endDate) < 2099) {
            tenureDy.set("realenddate", endDate);
        }
        tenureDy.set("apositiontype", empPosMap.get("apositiontype"));
        if (appointRecord == null) {
            // 未存在任免记录，按任职信息设置任职状态
            if (HRDateTimeUtils.dayAfter(now, endDate)) {
                // 离任日期在当前时间之前，置离任
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else if ((boolean) empPosMap.get("isexistprobation")) {
                // 根据试用期结束日期判断
                Date endProbationDate = (Date) empPosMap.get("endprobation");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endProbationDate);
                // Adds one day to the probation end date, so the expected positive date becomes
                // the day after probation ends.
                calendar.add(Calendar.DAY_OF_WEEK, 1);
                Date prePositiveDate = calendar.getTime();
                setTenureDate(now, tenureDy, prePositiveDate);
            } else {
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
            }
        } else {
            // With a record, the expected positive date comes from the record. When it is absent
            // and the end date has not passed, the status is ASSUME.
            Date prePositiveDate = null == appointRecord.get("prepositivedate") ? null : (Date) appointRecord.get("prepositivedate");
            if (HRDateTimeUtils.dayAfter(now, endDate)) {
                // 离任日期在当前时间之前，置离任
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else if (Objects.isNull(prePositiveDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());

            } else {
                setTenureDate(now, tenureDy, prePositiveDate);
            }
            tenureDy.set("appoint", appointRecord.get("appointid_id"));
            Date appointDate = null == appointRecord.get("appointdate") ? null : (Date) appointRecord.get("appointdate");
            tenureDy.set("planstartdate", appointDate);
            tenureDy.set("cadrecat", appointRecord.get("cadrecat_id"));
            tenureDy.set("planenddate", appointRecord.get("planenddate"));
            // A missing appointment type becomes 0, which never equals the fixed type id checked
            // next, so realstartdate keeps the assignment start date.
            long appointType = null == appointRecord.get("appointtype") ? 0L : (long) appointRecord.get("appointtype");
            if (1472625044948646912L == appointType) {
                // 该任免类型以任免日期作为实际任职开始日期
                tenureDy.set("realstartdate", appointDate);
            }
        }

        // A missing admin org becomes 0, and 0 is then written to both affiliateadminorg and
        // adminorg. A present value must be a Long, or the cast fails.
        long adminOrgId = null == empPosMap.get("adminorg_id") ? 0L : (long) empPosMap.get("adminorg_id");
        // The first business unit returned for the org is used. When the service returned none for
        // it, org is left unset.
        if (null != adminOrgIdMap.get(adminOrgId) && null != adminOrgIdMap.get(adminOrgId).get(0)) {
            Long buId = adminOrgIdMap.get(adminOrgId).get(0).get("hrBuId");
            tenureDy.set("org", buId);
        }
        tenureDy.set("affiliateadminorg", adminOrgId);
        tenureDy.set("company", empPosMap.get("company_id"));
        tenureDy.set("adminorg", adminOrgId);
        tenureDy.set("empgroup", 1050L);
        Long employeeId = (Long) empPosMap.get("employee_id");
        tenureDy.set("employee", employeeId);
        tenureDy.set("cmpemp", empPosMap.get("cmpemp_id"));
        tenureDy.set("depemp", empPosMap.get("depemp_id"));
        tenureDy.set("person", empPosMap.get("person_id"));
        tenureDy.set("isprimappoint", empPosMap.get("isprimary"));

        if (null != empPosMap.get("position_id")) {
            tenureDy.set("position", empPosMap.get("position_id"));
        }
        if (null != empPosMap.get("job_id")) {
            tenureDy.set("job", empPosMap.get("job_id"));
        }
        if (null != empPosMap.get("stdposition_id")) {
            tenureDy.set("standardpost", empPosMap.get("stdposition_id"));
        }

        if (null != jobLevelMap) {
            DynamicObject empJobDy = jobLevelMap.get(employeeId);
            // The job level is only set when the employee has a non-empty job-level row.
            if (!HRObjectUtils.isEmpty(empJobDy)) {
                tenureDy.set("jobgrade", empJobDy.getLong("joblevel"));
            }
        }
        return tenureDy;
    }

    /**
     * 根据业务类型获取hr业务单元
     */
    public List<Map<String, Long>> getHrBuByBusinessType(List<Object> orgIdList) {
        List<Map<String, Long>> resultList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(orgIdList)) {
            return resultList;
        }
        long startTime = System.currentTimeMillis();

        Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMap();
        Set<Long> businessFieldSet = Sets.newHashSet();
        businessFieldSet.add(TDC_BUSINESS_FIELD);
        // (long) unboxes each element, so each id must be a Long. Orgs [11, 12] give
        // {11=[TDC_BUSINESS_FIELD], 12=[TDC_BUSINESS_FIELD]}.
        orgIdList.forEach(orgId -> orgId2BusinessType.put((long) orgId, businessFieldSet));
        Long businessObjectId = 1010L;
        resultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, businessObjectId});
        LOG.info("IHRCSStrategyService-->getHrBuByBusinessType" + "input" + "orgId2BusinessType:{},businessObjectId:{}," + "output" + "list:{}", orgId2BusinessType, businessObjectId, orgIdList, resultList);
        LOG.info("IHRCSStrategyService-->getHrBuByBusinessType" + "cost" + "time:{}", System.currentTimeMillis() - startTime);

        return resultList;
    }

    /**
     * 设置任职信息时间
     */
    private void setTenureDate(Date currDate, DynamicObject tenureDy, Date prePositiveDate) {

        if (HRDateTimeUtils.dayAfter(prePositiveDate, currDate)) {
            tenureDy.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
        }
        tenureDy.set("tenurestatus", HRDateTimeUtils.dayAfter(prePositiveDate, currDate) ? TenureStatusEnum.PROBATION.getNumber() : TenureStatusEnum.ASSUME.getNumber());
        tenureDy.set("prepositivedate", prePositiveDate);
    }

    /**
     * 寻找最新的任免记录
     */
    private Map<String, Object> getAppointRecord(Map<String, List<Map<String, Object>>> groupEmployeeInfoMap, String key) {
        List<Map<String, Object>> appointRecordMapList = groupEmployeeInfoMap.get(key);
        if (!CollectionUtils.isEmpty(appointRecordMapList)) {
            // 根据创建时间排序
            appointRecordMapList = appointRecordMapList.stream().sorted(Comparator.comparing(appointRecord -> (Date) appointRecord.get("createtime"), Comparator.reverseOrder())).collect(Collectors.toList());
            return appointRecordMapList.get(0);
        }
        return null;
    }

    /**
     * 拼接key
     */
    private String appendKey(Object positionType, String stdPositionKey, Map<String, Object> map) {
        Object currentJob;
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            currentJob = map.get("position_id");
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            currentJob = map.get("job_id");
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            currentJob = map.get(stdPositionKey);
        } else {
            currentJob = "";
        }
        return "" + currentJob;
    }

    /**
     * 通过员工获取有效任免记录
     */
    private List<Map<String, Object>> getAppointRecordByEmployees(List<Long> employeeList) {
        AppointRecordService appointRecordService = new AppointRecordService();
        DynamicObject[] dynamicObjects = appointRecordService.queryEffectiveAppointRecordByEmployee(employeeList);
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return Lists.newArrayList();
        }

        // 处理boId与id对应关系
        Map<Object, Object> idMappingBoId = Maps.newHashMap();
        // First pass builds a map from referenced object id to boid, using the typed reference
        // objects before they are turned into maps.
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            String positionType = dynamicObject.getString("positiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                DynamicObject position = dynamicObject.getDynamicObject("position");
                if (null != position) {
                    idMappingBoId.put(position.get("id"), position.getLong("boid"));
                }
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                DynamicObject job = dynamicObject.getDynamicObject("job");
                if (null != job) {
                    idMappingBoId.put(job.get("id"), job.getLong("boid"));
                }
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                DynamicObject standardPosition = dynamicObject.getDynamicObject("standardposition");
                if (null != standardPosition) {
                    idMappingBoId.put(standardPosition.get("id"), standardPosition.getLong("boid"));
                }
            }
        });
        List<Map<String, Object>> result = CastUtils.castDynamicToMap(dynamicObjects);

        // Second pass swaps the id for its boid. A record position id 5 whose position has boid 3
        // becomes position_id 3. An id not in the mapping is set to null.
        result.forEach(map -> {
            Object positionType = map.get("positiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                map.put("position_id", idMappingBoId.get(map.get("position_id")));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                map.put("job_id", idMappingBoId.get(map.get("job_id")));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                map.put("standardposition_id", idMappingBoId.get(map.get("standardposition_id")));
            }
        });
        return result;
    }


    /**
     * 通过任职经历ID查询任职数据
     */
    private List<Map<String, Object>> getTenureListByDepEmpIds(List<Object> depEmpList) {

        TenureApplicationService tenureApplicationService = new TenureApplicationService();
        // Selects the fields buildTenure writes, though the caller only groups the result by
        // depemp.
        String selectProperties = "modifier,modifytime,creator,createtime,expedstatus,realstartdate,realenddate,apositiontype,tenurestatus,positivestatus,prepositivedate,appoint,planstartdate,cadrecat,planenddate,org,affiliateadminorg,company,adminorg, empgroup,employee,cmpemp,depemp,person,isprimappoint,position,job,standardpost,jobgrade";
        DynamicObject[] dynamicObjects = tenureApplicationService.queryOriginalTenuresByDepEmpIds(selectProperties, depEmpList);
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return Lists.newArrayList();
        }
        return CastUtils.castDynamicToMap(dynamicObjects);
    }

    /**
     * 查询人才档案所有员工
     */
    private List<Long> getEmployeeListFromTalent() {
        TalentService talentService = new TalentService();
        Set<Long> allEmployeesFromTalent = talentService.getAllEmployeesFromTalent();
        if (CollectionUtils.isEmpty(allEmployeesFromTalent)) {
            LOG.error("get allEmployeesFromTalent is empty!!!");
            return Lists.newArrayList();
        }
        return Lists.newArrayList(allEmployeesFromTalent);
    }

    /**
     * 当前有效的任职信息
     */
    private List<Map<String, Object>> getInUsingEmpPos(List<Long> employeeIds) {
        String selectProperties = "person,cmpemp,depemp,employee,isexistprobation,endprobation,company,adminorg,apositiontype,position,job,stdposition,isprimary,startdate,enddate";
        // Limits the query to the chunk's employees and to rows that are the current version and
        // have data status and business status 1.
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        qFilter.and("iscurrentversion", "=", "1").and("datastatus", "=", "1").and("businessstatus", "=", "1");
        return ExternalDataService.getHrpiCommonInfoByFilter(selectProperties, qFilter, "hrpi_empposorgrel");
    }
}
