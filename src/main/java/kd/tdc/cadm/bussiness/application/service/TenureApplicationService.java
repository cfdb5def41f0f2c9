/*
 * Maintains cadre tenure records in `cadm_tenure`. It builds new tenures from appointment
 * relations that have not been pulled yet, and it ends tenures for dismissal relations that have
 * not been pulled yet; the rest of the class wraps domain-service queries and updates. In
 * `generateTenure`, relations are filtered by license, by the `istenure` and `iscreatetenure`
 * parameters, by change category and by existing tenures. `buildEmpExpMap` must then run before
 * `buildTenureDy`, because `buildTenureDy` reads the job-level and business-unit maps that
 * `buildEmpExpMap` fills. Built rows gather in `dyColl` and are saved in one transaction together
 * with the relation flags and the nominate bill statuses. `pullDismissRelationDataToInvalidTenure`
 * follows the same pattern, with `handleDismissRelation` choosing between the two
 * `getToBeLeavedTenureData` overloads.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.service.ProbationDomainService;
import kd.tdc.cadm.bussiness.domain.tenure.service.TenureDomainService;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.helper.CadreParamHelper;
import kd.tdc.cadm.bussiness.license.CertHandleService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;

/**
 * Every collaborator except the four static entity helpers is created per call, so the only state
 * kept on an instance lives in `dyColl`, `buIdMap` and `empJobDyMap`, which carry data between the
 * steps of a `generateTenure` run.
 */
public class TenureApplicationService {

    private static final Log LOG = LogFactory.getLog(TenureApplicationService.class);

    /**
     * The entity helpers are bound to fixed entity numbers. `TENURE` serves every tenure read and
     * write in this class, and `RELATIONAL_SERVICE` serves both the appointment-relation query and
     * the relation flag updates written in the two batch methods.
     */
    private static final HRBaseServiceHelper TENURE = new HRBaseServiceHelper("cadm_tenure");
    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper("tdcs_relational");
    private static final HRBaseServiceHelper APPOINT_RESULT_SERVICE = new HRBaseServiceHelper("tdcs_appointrecord");
    /**
     * In this class, this helper is used only to read unpulled dismissal relations.
     */
    private static final HRBaseServiceHelper DISMISS_RELATION_REPOSITORY = new HRBaseServiceHelper("tdcs_dismissrelation");
    /**
     * 异动类别-离职
     */
    private static final long LEAVE_ID = ChangeTypeEnum.TURNOVER.getNumber();
    /**
     * 异动类别-退休
     */
    private static final long RETIRE_ID = ChangeTypeEnum.RETIRED.getNumber();
    /**
     * 已存在免职信息
     */
    private static final String IS_EXIST_DISMISS = "isexistdismiss";

    /**
     * Collects the tenure rows built by `buildTenureDy` during `generateTenure`. The whole
     * collection is saved in one call inside the transaction, and an empty collection ends the run
     * before any write.
     */
    private final DynamicObjectCollection dyColl = new DynamicObjectCollection();
    // 记录<人员id,<行政组织id,业务单元id>>
    private final Map<Long, Map<Long, Long>> buIdMap = new HashMap<>();
    /**
     * Maps employee id to that employee's job-level record. It is replaced on every
     * `buildEmpExpMap` call; when one employee has several records, the first one returned is
     * kept.
     */
    private Map<Long, DynamicObject> empJobDyMap;

    public void saveOne(DynamicObject dynamicObject) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        tenureDomainService.saveOne(dynamicObject);
    }

    public DynamicObject newEmptyDynamic() {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.generateEmptyDynamicObject();
    }

    public DynamicObject queryTenureOneById(String selectFields, Object tenureId) {
        return TENURE.queryOne(selectFields, tenureId);
    }

    private DynamicObject[] queryTenureDataByIds(String selectProperties, List<Long> pkIds) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryTenureDataByIds(selectProperties, pkIds);
    }

    public DynamicObject queryTenureOriginalOneById(String selectFields, Object tenureId) {
        return TENURE.queryOriginalOne(selectFields, tenureId);
    }

    public void update(DynamicObject tenureDy) {
        TENURE.updateDataOne(tenureDy);
    }

    public void updateSupervisory(DynamicObject tenureDy) {
        TENURE.updateOne(tenureDy);
    }

    /**
     * Creates tenure rows from appointment relations not yet pulled. It stops without changes when
     * the cadre module is off or no unpulled relation with a position relation exists. Otherwise
     * it drops relations lacking an employee or a licensed person, narrows the rest by parameters
     * and existing tenures, builds one tenure per remaining relation, and writes tenures, relation
     * flags and nominate statuses together. Exceptions are logged and not rethrown.
     */
    public void generateTenure() {
        ExternalService externalService = new ExternalService();
        TenureDomainService tenureDomainService = new TenureDomainService();
        // 判断干部管理是否开启
        boolean openCadm = new CadreParamHelper().getOpenCadm();
        // This return happens before the license check, so `handleFail` in the outer finally block
        // is not reached on this path.
        if (!openCadm) {
            LOG.info("generateTenure isOpencadm is close or not tdc");
            return;
        }
        Date currDate = new Date();
        //调配未生成任职信息
        QFilter isPullQFilter = new QFilter("ispull", "=", Boolean.FALSE);
        // 兼职不生成数据
        QFilter empPosRelQFilter = new QFilter("empposrel", "!=", 0L);

        // The same user id and the same `currDate` are stamped on every relation and every new
        // tenure of the run.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] relationalArr = RELATIONAL_SERVICE.query("id,modifier,modifytime,employee,position," +
                "job,standardposition,empposrel,appointid,pulltime,ispull,positiontype", new QFilter[]{isPullQFilter, empPosRelQFilter});
        if (HRArrayUtils.isEmpty(relationalArr)) {
            LOG.info("generateTenure relationalArr1 is null");
            return;
        }
        // Relations without an employee are removed first, because the next two steps read
        // `employee.person_id` and would fail on a null employee.
        relationalArr = Arrays.stream(relationalArr).filter(dynObj -> dynObj.getDynamicObject("employee") != null).toArray(DynamicObject[]::new);
        List<Long> personIds = Arrays.stream(relationalArr).map(dynObj -> dynObj.getDynamicObject("employee").getLong("person_id")).collect(Collectors.toList());
        // The verification result drives three things: `handleForbidden`, the set of unlicensed
        // persons filtered out below, and `handleFail` in the outer finally block.
        Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("1W6FQ9DP=KX3", "cadm_tenure", personIds);
        CertHandleService.handleForbidden(certRstMap);
        Set<Long> nPermSet = CertHandleService.getNoCertPersonSet(certRstMap);
        LOG.info("generateTenure nPermSet:{}", nPermSet);
        // Example: for persons 1, 2 and 3 with `nPermSet` equal to {2}, only the relations of
        // persons 1 and 3 remain. An empty set keeps every relation.
        relationalArr = Arrays.stream(relationalArr).filter(val -> {
            long personId = val.getDynamicObject("employee").getLong("person_id");
            return !nPermSet.contains(personId);
        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
        // Only `Boolean.TRUE` takes the first branch; a null or false parameter both fall through
        // to the simpler else branch.
        Boolean isTenure = (Boolean) new CadreParamHelper().getCadmParam("istenure");
        LOG.info("generateTenure isTenure:{}", isTenure);
        DynamicObject[] nominateDynamicArray = null;
        DynamicObject[] needUpdateAppointRemoveRelArr = null;
        try {
            // 开启任职关系时的处理
            if (Boolean.TRUE.equals(isTenure)) {
                // 过滤掉兼职/调配
                relationalArr = Arrays.stream(relationalArr).filter(value -> value.getLong("empposrel.id") != 0).collect(Collectors.toList()).toArray(new DynamicObject[0]);
                // The copy is taken after the position-relation filter but before the appointment
                // filter, so it still holds the relations without an appointment, which
                // `filterVariationtype` keeps.
                DynamicObject[] relationalArrCopy = Arrays.copyOf(relationalArr, relationalArr.length);
                // 是否生成任职数据
                Boolean isCreateTenure = (Boolean) new CadreParamHelper().getCadmParam("iscreatetenure");
                // 过滤掉录用关系
                relationalArr = Arrays.stream(relationalArr).filter(value -> value.getLong("appointid") != 0).toArray(DynamicObject[]::new);
                // 处理生成任职数据
                if (Boolean.TRUE.equals(isCreateTenure)) {
                    // The copy is narrowed to non-appointed relations of an allowed change
                    // category and then appended. Example: relation A with `appointid` 5 and
                    // relation B with `appointid` 0 and a matching category give [A, B]; if B's
                    // category does not match, the result is only [A].
                    relationalArrCopy = filterVariationtype(relationalArrCopy);
                    relationalArr = (DynamicObject[]) ArrayUtils.addAll(relationalArr, relationalArrCopy);
                }
                // The flag lets the run continue past the two emptiness checks below when only
                // non-appointed relations will become tenures. When `iscreatetenure` is false, the
                // flag is false.
                boolean isCreateTenureFlag = isCreateTenure && relationalArrCopy.length > 0;
                LOG.info("generateTenure isCreateTenure: {},ids:{}", isCreateTenure, Arrays.stream(relationalArr).map(o -> o.getLong("id")).collect(Collectors.toList()));
                // Relations the employee already holds as a non-left tenure of the same type and
                // target are dropped, so an active tenure is not created a second time.
                relationalArr = filterRelationalArr(relationalArr);
                if (HRArrayUtils.isEmpty(relationalArr) && !isCreateTenureFlag) {
                    LOG.info("generateTenure relationalArr2 is null");
                    return;
                }
                // 过滤出任命单ID，用于提名任命单是否生效更新
                List<Long> appointIds = Arrays.stream(relationalArr).filter(value -> value.getLong("appointid") != 0).map(value -> value.getLong("appointid")).collect(Collectors.toList());
                // The nominate bills loaded here have their two effect statuses set to "1" inside
                // the transaction below.
                nominateDynamicArray = getBatchUpdateAppointBill(appointIds);
                if (HRArrayUtils.isEmpty(nominateDynamicArray) && !isCreateTenureFlag) {
                    LOG.info("generateTenure relationalArr3 is null");
                    return;
                }
                // 任命关系，根据任命关系获取兼职标识等信息
                Map<Long, DynamicObject> empPosOrgRel = externalService.getEmpPosOrgRel("id,org,person,cmpemp,employee," +
                        "job,position,isexistprobation,isprimary,depemp,company,adminorg,stdposition,startdate,enddate,endprobation,apositiontype,variationtype",
                        Arrays.stream(relationalArr).map(value -> value.getLong("empposrel.id")).collect(Collectors.toList()));

                // This must run before the loop below: `buildTenureDy` reads `empJobDyMap` and
                // `buIdMap`, and a person missing from `buIdMap` would make it fail.
                buildEmpExpMap(empPosOrgRel);
                DynamicObject[] appointResult = APPOINT_RESULT_SERVICE.queryOriginalArray("id,cadrecat,prepositivedate,appointid,appointdate,planenddate,appointtype,positiontype",
                        new QFilter[]{new QFilter("appointid", "in", appointIds)});
                // Appointment results are keyed by `appointid`, and the first row wins on
                // duplicates. A non-appointed relation looks up 0, gets null, and so
                // `buildTenureDy` takes its no-appointment path.
                Map<Long, DynamicObject> idAppointResultMap = Arrays.stream(appointResult).collect(Collectors.toMap(value -> value.getLong("appointid"), value -> value, (v1, v2) -> v1));
                LOG.info("generateTenure idAppointResultMap is {},relationalArr size;{}", idAppointResultMap, relationalArr.length);
                Arrays.stream(relationalArr).forEach(element -> {
                    DynamicObject empPosDy = empPosOrgRel.get(element.getLong("empposrel.id"));
                    if (Objects.isNull(empPosDy)) {
                        return;
                    }
                    buildTenureDy(empPosDy, idAppointResultMap.get(element.getLong("appointid")), currUserId, currDate);
                    // A relation is marked pulled only after a tenure was built for it, so a
                    // relation skipped at the null check stays unpulled for a later run.
                    element.set("pulltime", currDate);
                    element.set("modifier", currUserId);
                    element.set("modifytime", currDate);
                    element.set("ispull", "1");
                });
                // This copy is handed to `updateAppointRemoveRel` after the commit. In the else
                // branch it stays null, and that method returns at once on null.
                needUpdateAppointRemoveRelArr = Arrays.copyOf(relationalArr, relationalArr.length);
            } else {
                // With `istenure` off there is no appointment or change-category filtering and no
                // appointment result, so every tenure is built from the position relation alone.
                relationalArr = filterRelationalArr(relationalArr);
                // 任命关系，根据任命关系获取兼职标识等信息
                Map<Long, DynamicObject> empPosOrgRel = externalService.getEmpPosOrgRel("id,org,person,cmpemp,employee," +
                                "job,position,isexistprobation,isprimary,depemp,company,adminorg,stdposition,startdate,enddate,endprobation,apositiontype",
                        Arrays.stream(relationalArr).map(value -> value.getLong("empposrel.id")).collect(Collectors.toList()));
                buildEmpExpMap(empPosOrgRel);
                Arrays.stream(relationalArr).forEach(element -> {
                    DynamicObject empPosDy = empPosOrgRel.get(element.getLong("empposrel.id"));
                    if (Objects.isNull(empPosDy)) {
                        return;
                    }
                    buildTenureDy(empPosDy, null, currUserId, currDate);
                    element.set("pulltime", currDate);
                    element.set("modifier", currUserId);
                    element.set("modifytime", currDate);
                    element.set("ispull", "1");
                });
            }
            LOG.info("generateTenure Data, ids:{}", Arrays.stream(relationalArr).map(o -> o.getLong("id")).collect(Collectors.toList()));
            // When nothing was built, nothing is written, not even the pulled flags; the outer
            // finally block still runs `handleFail`.
            if (CollectionUtils.isEmpty(dyColl)) {
                LOG.info("generateTenure dyColl is null");
                return;
            }
            // The three writes share one transaction handle. Any exception marks it for rollback,
            // so relation flags, new tenures and nominate statuses are kept or undone together.
            TXHandle txhandle = TX.required();
            try {
                RELATIONAL_SERVICE.updateDatas(relationalArr);
                tenureDomainService.save(dyColl.toArray(new DynamicObject[0]));
                if (ArrayUtils.isNotEmpty(nominateDynamicArray)) {
                    Arrays.stream(nominateDynamicArray).forEach(nominateDynamic -> {
                        // 更新提名任命单的生效状态
                        nominateDynamic.set("appointeffectstatus", "1");
                        nominateDynamic.set("dismisseffectstatus", "1");
                    });
                    NominateApplicationService nominateApplicationService = new NominateApplicationService();
                    nominateApplicationService.updateData(nominateDynamicArray);
                }
            } catch (Exception exc) {
                LOG.error(exc);
                txhandle.markRollback();
            } finally {
                txhandle.close();
            }
            // The remove-relation sync runs only when the transaction was not rolled back, and it
            // runs after the handle is closed, so its own failures reach the outer catch without
            // undoing the saved tenures.
            if (!txhandle.isRollback()) {
                updateAppointRemoveRel(needUpdateAppointRemoveRelArr);
            }
        } catch (Exception exc) {
            // Only the message is logged: the stack trace is dropped and the caller sees a normal
            // return.
            LOG.error("generateTenure error:{}", exc.getMessage());
        } finally {
            // This runs on every path that passed the license check, including the early returns
            // inside the try block.
            CertHandleService.handleFail(certRstMap);
        }

    }

    /**
     * 是否生成任职数据过滤异动类别
     *
     * @param relationalArr
     * @return
     */
    private DynamicObject[] filterVariationtype(DynamicObject[] relationalArr) {
        // Keeps only non-appointed relations whose position relation carries a change category
        // allowed for hire-on-board.
        ExternalService externalService = new ExternalService();
        // 过滤掉任命数据
        relationalArr = Arrays.stream(relationalArr).filter(value -> value.getLong("appointid") == 0).toArray(DynamicObject[]::new);
        // The allowed categories are the `actiontype` values configured under the hire-on-board
        // change type; each relation is compared through its position relation's `variationtype`
        // id.
        DynamicObject[] dys = ExternalDataService.getChgCategory(ChangeTypeEnum.HIRE_PEOPLE_ON_BOARD.getNumber());
        List<Long> numberList = Arrays.stream(dys).map(o -> o.getLong("actiontype")).collect(Collectors.toList());
        // 任命关系，根据任命关系获取兼职标识等信息
        Map<Long, DynamicObject> empPosOrgRel = externalService.getEmpPosOrgRel("id,org,person,cmpemp,employee," +
                        "job,position,isexistprobation,isprimary,depemp,company,adminorg,stdposition,startdate,enddate,endprobation,apositiontype,variationtype",
                Arrays.stream(relationalArr).map(value -> value.getLong("empposrel.id")).collect(Collectors.toList()));
        // 过滤掉不满足异动类型集的数据
        return Arrays.stream(relationalArr).filter(element -> {
            long empPosOrgRelId = element.getLong("empposrel.id");
            DynamicObject empPosOrgRelDy = empPosOrgRel.get(empPosOrgRelId);
            if (Objects.isNull(empPosOrgRelDy)) {

                return true;
            }
            return numberList.contains(empPosOrgRelDy.getLong("variationtype.id"));
        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
    }

    /**
     * Sends one update of the appoint/remove relation per appointment through
     * `ExternalDataService`. Null or empty input, or input with no appointment id, does nothing.
     * Because the key is `appointid`, two relations sharing an appointment send one update,
     * carrying the first relation's `empposrel_id`.
     */
    private void updateAppointRemoveRel(DynamicObject[] relationalArr) {
        AppointRecordService appointRecordService = new AppointRecordService();
        if (relationalArr == null || relationalArr.length == 0) {

            return;
        }

        Map<Long, Long> map = Arrays.stream(relationalArr)
                .filter(p -> {
                    return p.getLong("appointid") != 0;
                })
                .collect(Collectors.toMap(p -> {
                            return p.getLong("appointid");
                        }
                        , p -> {
                            return p.getLong("empposrel_id");
                        }, (v1, v2) -> v1));
        if (map.isEmpty()) {

            return;
        }
        String selectProperties = "id,person_id,employee_id,appointid,dismissbillid,positiontype,standardposition_id," +
                "position_id,job_id,cadrecat_id,adminorg_id,appointdate,appointreason,isprimappoint," +
                "pptreasongroup_id,appointtype_id,apptreasongroup_id,dismissreasongroup,dismissreason,dismisstype_id";

        Set<Long> appointIds = map.keySet();

        // The records are looked up by the appointment ids only and then keyed by `appointid`,
        // first row winning.
        DynamicObject[] appointRecords = appointRecordService.queryAppointRecordByAppointIds(selectProperties, new ArrayList<>(appointIds));

        Map<Long, DynamicObject> appointRecordMap = Arrays.stream(appointRecords)
                .collect(Collectors.toMap(p -> {
                    return p.getLong("appointid");
                }, p -> {
                    return p;
                }, (v1, v2) -> v1));

        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        map.forEach((appointId, empposrelId) -> {
            DynamicObject appointRecord = appointRecordMap.get(appointId);
            // Each parameter map starts from the common fields built from the appointment record,
            // and is then marked as an update carrying the record id and the position relation id.
            Map<String, Object> param = nominateApplicationService.buildCommonAppointRemoveRelParam("1", appointRecord);
            param.put("datatype", "update");
            param.put("appointrecordid", appointRecord.getLong("id"));
            param.put("empposorgrelid", empposrelId);

            // Each call is separate and outside any transaction, and its result is only logged.
            Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(param);
            LOG.info("updateAppointRemoveRel result:{}", result);
        });

    }

    /**
     * Performs the same sync as `updateAppointRemoveRel`, but driven by nominate bills: the bill
     * id serves as the appointment id, and the position relation id is reached through the bill's
     * `atenure` depemp. The list must not be null; an empty list returns at once.
     */
    public void updateAppointRemoveRelByReAppointment(List<DynamicObject> nominateList) {
        AppointRecordService appointRecordService = new AppointRecordService();
        if (nominateList.size() == 0) {
            return;
        }
        // Only bills that have an `atenure` contribute depemp ids to the lookup.
        List<Long> depempIds = nominateList.stream()
                .filter(p -> {
                    return p.getDynamicObject("atenure") != null;
                })
                .map(p -> {
                    return p.getLong("atenure.depemp.id");
                }).collect(Collectors.toList());
        List<Map<String, Object>> empOrgrelsList = ExternalService.listDataEmpOrgrels(depempIds);
        // The rows come back as maps, and both `depemp` and `id` are read through `String.valueOf`
        // and then parsed, so any value whose text is a long number works. Example: {depemp: "88",
        // id: 501} maps 88 to 501; the first row wins on duplicates.
        Map<Long, Long> depempMap = empOrgrelsList.stream()
                .filter(p -> {
                    return p.get("depemp") != null;
                })
                .collect(Collectors.toMap(p -> {
                            return Long.parseLong(String.valueOf(p.get("depemp")));
                        }
                        , p -> {
                            return Long.parseLong(String.valueOf(p.get("id")));
                        }, (v1, v2) -> v1));

        List<Long> appointIds = nominateList.stream().map(p -> {
            return p.getLong("id");
        }).collect(Collectors.toList());

        String selectProperties = "id,person_id,employee_id,appointid,dismissbillid,positiontype,standardposition_id," +
                "position_id,job_id,cadrecat_id,adminorg_id,appointdate,appointreason,isprimappoint," +
                "pptreasongroup_id,appointtype_id,apptreasongroup_id,dismissreasongroup,dismissreason,dismisstype_id";
        // The appointment records are matched by the bill ids, because a nominate bill's id is
        // stored as `appointid` on its record.
        DynamicObject[] appointRecords = appointRecordService.queryAppointRecordByAppointIds(selectProperties, new ArrayList<>(appointIds));

        Map<Long, DynamicObject> appointRecordMap = Arrays.stream(appointRecords)
                .collect(Collectors.toMap(p -> {
                    return p.getLong("appointid");
                }, p -> {
                    return p;
                }, (v1, v2) -> v1));
        nominateList.forEach(nominate -> {
            long appointId = nominate.getLong("id");
            DynamicObject appointRecord = appointRecordMap.get(appointId);


            NominateApplicationService nominateApplicationService = new NominateApplicationService();
            Map<String, Object> param = nominateApplicationService.buildCommonAppointRemoveRelParam("1", appointRecord);
            param.put("datatype", "update");
            param.put("appointrecordid", appointRecord.getLong("id"));
            DynamicObject aTenure = nominate.getDynamicObject("atenure");
            if (aTenure != null) {
                long depempId = aTenure.getLong("depemp.id");
                // When the depemp has no relation row, the lookup gives null and the parameter
                // carries a null `empposorgrelid`. Bills without an `atenure` leave the key out
                // entirely.
                Long empposrelId = depempMap.get(depempId);
                param.put("empposorgrelid", empposrelId);
            }


            Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(param);
            LOG.info("updateAppointRemoveRelByReAppointment result:{}", result);
        });

    }


    /**
     * Loads only the id, the two effect statuses and `appointdate`, which is all `generateTenure`
     * changes or keeps on these bills.
     */
    private DynamicObject[] getBatchUpdateAppointBill(List<Long> appointIds) {
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        return nominateApplicationService.queryNominateBillsByIds("id," +
                "appointeffectstatus,dismisseffectstatus,appointdate", appointIds);
    }

    /**
     * Drops relations that would duplicate one of the employee's existing non-left tenures. A
     * relation is removed when such a tenure has the same position type and, for that type, the
     * same position, job or standard post id. Example: a POSITION relation for position 100 is
     * removed by a POSITION tenure for position 100, but kept against a JOB tenure with the same
     * job. Employees with no such tenure keep all their relations.
     */
    private DynamicObject[] filterRelationalArr(DynamicObject[] relationalArr) {
        // 关系数据过滤非离职人员数据
        List<Long> empIds = Arrays.stream(relationalArr).map(relational -> relational.getLong("employee.id")).collect(Collectors.toList());
        // Only tenures whose status is not LEAVE are read, so a tenure that has already been left
        // never blocks a new one.
        DynamicObject[] notLeaveData = TENURE.queryOriginalArray("id,employee,position,job,standardpost,apositiontype",
                new QFilter[]{new QFilter("employee", "in", empIds),
                        // 非离职人员、人员与岗位相同的数据不允许生成任职
                        new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber())});
        Map<Long, List<DynamicObject>> empTenure = Arrays.stream(notLeaveData).collect(Collectors.groupingBy(value -> value.getLong("employee.id")));
        // 过滤掉人员岗位，职务，标准岗位相同的数据，
        // 或者已经生成任职的数据
        return Arrays.stream(relationalArr).filter(element -> {
            List<DynamicObject> tenure = empTenure.get(element.getLong("employee.id"));
            if (CollectionUtils.isEmpty(tenure)) {
                return true;
            }

            return tenure.stream().noneMatch(value -> {
                return (element.getLong("position.id") == value.getLong("position")
                        && element.getString("positiontype").equals(value.getString("apositiontype")) && PositionTypeEnum.POSITION.getNumber().equals(element.getString("positiontype")))
                        || (element.getLong("job.id") == value.getLong("job")
                        && element.getString("positiontype").equals(value.getString("apositiontype")) && PositionTypeEnum.JOB.getNumber().equals(element.getString("positiontype")))
                        || (element.getLong("standardposition.id") == value.getLong("standardpost")
                        && element.getString("positiontype").equals(value.getString("apositiontype")) && PositionTypeEnum.STANDER_POSITION.getNumber().equals(element.getString("positiontype")));
            });
        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
    }

    /**
     * Fills both lookup maps for one set of position relations: `empJobDyMap` from a single
     * job-level query over the distinct employee ids, then `buIdMap` through `buildBuIdMap`. It
     * must run on the same relation map before `buildTenureDy`.
     */
    private void buildEmpExpMap(Map<Long, DynamicObject> empPosOrgRel) {
        ExternalService externalService = new ExternalService();
        // The set removes duplicates, so an employee with several relations is queried once.
        Set<Long> idSet = Sets.newHashSet();
        empPosOrgRel.forEach((key, value) -> idSet.add(value.getLong("employee_id")));
        DynamicObject[] empJobDy = externalService.queryEmpJobLevelByEmpIds(idSet);
        empJobDyMap = Arrays.stream(empJobDy).collect(Collectors.toMap(value -> value.getLong("employee"), value -> value, (v1, v2) -> v1));
        // 记录人员行政组织对应的业务单元
        buildBuIdMap(empPosOrgRel);
    }

    /**
     * Builds one unsaved tenure from a position-org relation and appends it to `dyColl`. Dates
     * come from the relation, the status comes from its end date and the optional appointment
     * result, `org` comes from `buIdMap`, and the job grade comes from `empJobDyMap`.
     */
    private void buildTenureDy(DynamicObject empPosDy, DynamicObject appointResult, long currUserId, Date currDate) {
        DynamicObject tenureDy = TENURE.generateEmptyDynamicObject();
        tenureDy.set("modifier", currUserId);
        tenureDy.set("modifytime", currDate);
        tenureDy.set("creator", currUserId);
        tenureDy.set("createtime", currDate);
        // 已提交到考核的字段赋值
        tenureDy.set("expedstatus", ExpedStatusEnum.NOT.getNumber());

        Date startDate = empPosDy.getDate("startdate");
        Date endDate = empPosDy.getDate("enddate");
        tenureDy.set("realstartdate", startDate);
        // An end date in year 2099 or later is not copied, so `realenddate` stays empty. Example:
        // an end date in 2030 is copied, one in 2099 is not.
        if (null != endDate && HRDateTimeUtils.getYear(endDate) < 2099) {
            tenureDy.set("realenddate", endDate);
        }
        tenureDy.set("apositiontype", empPosDy.getString("apositiontype"));
        // 存在生效任命单的数据，存在试用则生成试用数据，计划任职开始日期取任命的生效日期
        if (appointResult == null) {
            // Without an appointment result, the status is LEAVE when `dayAfter(currDate,
            // endDate)` holds and ASSUME otherwise.
            if (HRDateTimeUtils.dayAfter(currDate, endDate)) {

                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else {
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
            }
        } else {
            Date prePositiveDate = appointResult.getDate("prepositivedate");
            if (HRDateTimeUtils.dayAfter(currDate, endDate)) {

                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else if (Objects.isNull(prePositiveDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());

            } else {
                tenureDy.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
                tenureDy.set("tenurestatus", TenureStatusEnum.PROBATION.getNumber());
                tenureDy.set("prepositivedate", prePositiveDate);
            }
            tenureDy.set("appoint", appointResult.getLong("appointid"));
            Date appointDate = appointResult.getDate("appointdate");
            // The planned start, cadre category and planned end are always taken from the
            // appointment result, whatever status was chosen above.
            tenureDy.set("planstartdate", appointDate);
            tenureDy.set("cadrecat", appointResult.get("cadrecat"));
            tenureDy.set("planenddate", appointResult.get("planenddate"));
            // 提前结束任命，则实际开始日期=任命生效日期
            if (1472625044948646912L == appointResult.getLong("appointtype")) {
                tenureDy.set("realstartdate", appointDate);
            }
        }

        Long perId = empPosDy.getLong("person.id");
        Long adminOrgId = empPosDy.getLong("adminorg.id");
        // This relies on `buildBuIdMap` having stored this person and admin org; a missing person
        // makes the first `get` return null, and the chained `get` then fails.
        Long buId = buIdMap.get(perId).get(adminOrgId);
        // cadm_tenure.org取人员所在行政组织对应的业务单元
        tenureDy.set("org", buId);

        tenureDy.set("affiliateadminorg", adminOrgId);
        tenureDy.set("company", empPosDy.get("company"));
        tenureDy.set("adminorg", adminOrgId);
        // This is the same fixed value that `buildBuIdMap` passes to `getBuIdByAdminOrgId`.
        tenureDy.set("empgroup", 1050L);

        Long employeeId = empPosDy.getLong("employee.id");
        tenureDy.set("employee", employeeId);
        tenureDy.set("cmpemp", empPosDy.get("cmpemp"));
        tenureDy.set("depemp", empPosDy.get("depemp"));
        tenureDy.set("person", perId);
        // 是否主任职取自任命关系的isprimary
        tenureDy.set("isprimappoint", empPosDy.getString("isprimary"));
        // 任职岗位
        if (null != empPosDy.get("position")) {
            tenureDy.set("position", empPosDy.get("position"));
        }
        // 任职职务
        if (null != empPosDy.get("job")) {
            tenureDy.set("job", empPosDy.get("job"));
        }
        // 标准岗
        if (null != empPosDy.get("stdposition")) {
            tenureDy.set("standardpost", empPosDy.get("stdposition"));
        }
        // 与员工在该任职岗位或职位的相同职务等级
        DynamicObject empJobDy = empJobDyMap.get(employeeId);
        // The job grade is set only when the employee has a job-level record in the map built by
        // `buildEmpExpMap`.
        if (!HRObjectUtils.isEmpty(empJobDy)) {
            tenureDy.set("jobgrade", empJobDy.getLong("joblevel"));
        }
        dyColl.add(tenureDy);
    }

    /**
     * cadm_tenure.org取人员所在行政组织对应的业务单元
     *
     * @param empPosOrgRel
     */
    public void buildBuIdMap(Map<Long, DynamicObject> empPosOrgRel) {
        ExternalService externalService = new ExternalService();
        empPosOrgRel.forEach((id, empDy) -> {
            long adminOrgId = empDy.getLong("adminorg.id");
            long perId = empDy.getLong("person.id");
            Map<Long, Long> idMapping = buIdMap.get(perId);
            if (idMapping == null) {
                //cadm_tenure.org取人员所在行政组织对应的业务单元
                long buId = externalService.getBuIdByAdminOrgId(adminOrgId, perId, 1050L);
                LOG.info("adminOrgId:{},perId:{},buId:{}", adminOrgId, perId, buId);
                idMapping = new HashMap<>(16);
                idMapping.put(adminOrgId, buId);
                buIdMap.put(perId, idMapping);
            } else {
                Long buId = idMapping.get(adminOrgId);
                if (buId == null) {
                    //cadm_tenure.org取人员所在行政组织对应的业务单元
                    buId = externalService.getBuIdByAdminOrgId(adminOrgId, perId, 1050L);
                    idMapping.put(adminOrgId, buId);
                }
            }
        });

    }

    /**
     * Returns 0 when no tenure with that id exists; otherwise it returns the id of the tenure's
     * linked appointment.
     */
    public long getAppointIdById(long tenureId) {
        DynamicObject tenureDO = TENURE.queryOne("appoint.id", new QFilter[]{new QFilter("id", "=", tenureId)});
        if (HRObjectUtils.isEmpty(tenureDO)) {
            return 0;
        }
        return tenureDO.getLong("appoint_id");
    }

    /**
     * Writes the given values onto the tenure only when `expedId` is the newest exped bill for
     * that tenure; for an older bill nothing changes. Keys in `param` are set as field names on a
     * record loaded with only id, modifier, modifytime and the three exped fields. Modifier and
     * modifytime are stamped afterwards, so `param` cannot override them.
     */
    public void updateExpedBillInfo(Object tenureId, Long expedId, Map<String, Object> param) {
        ExpedBillApplicationService expedService = new ExpedBillApplicationService();
        DynamicObject expedDy = expedService.queryNewestExpedOneByTenureId("id", tenureId);
        if (expedDy.getLong("id") == expedId) {
            DynamicObject beUpdateTenure = TENURE.queryOne("id,modifier,modifytime,expedstatus,expedcoopratio,expedresult", tenureId);
            param.forEach(beUpdateTenure::set);
            beUpdateTenure.set("modifytime", new Date());
            beUpdateTenure.set("modifier", RequestContext.get().getCurrUserId());
            TENURE.updateDataOne(beUpdateTenure);
        }
    }

    /**
     * Unlike the query methods, this loads the full tenure object by primary key.
     */
    public DynamicObject loadSingler(Object pkValue) {
        return TENURE.loadSingle(pkValue);
    }

    public DynamicObject[] queryBeEffectiveData() {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryBeEffectiveData();
    }

    /**
     * @param beUpdateData
     * @description 批量修改数据
     */
    public void updateData(DynamicObject[] beUpdateData) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        tenureDomainService.updateData(beUpdateData);
    }

    public DynamicObject[] queryNonLeaveDataByEmployee(String selectProperties, long employeeId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryNonLeaveDataByEmployee(selectProperties, employeeId);
    }

    /**
     * This and the next two methods return one employee's non-left tenures narrowed to one target;
     * the four-argument `getToBeLeavedTenureData` picks among them by position type.
     */
    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId, long positionId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId, positionId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndJob(String selectProperties, long employeeId, long jobId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryNonLeaveDataByEmployeeAndJobId(selectProperties, employeeId, jobId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndStandardPosition(String selectProperties, long employeeId, long standardPositionId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryNonLeaveDataByEmployeeAndStandardPositionId(selectProperties, employeeId, standardPositionId);
    }

    /**
     * 根据提名任命单直接终止该员工下的任职信息
     *
     * @param employeeId
     * @param nominateBill
     * @return 需失效的任职信息
     */
    public DynamicObject[] directInvalidTenure(long employeeId, DynamicObject nominateBill) {
        // Passes no relation object and position relation id 0, so only the nominate-bill branch
        // can yield tenures. For any other appointment type all target ids are 0, no query runs,
        // and the result is an empty array.
        return getToBeLeavedTenureData(employeeId, null, nominateBill, 0);
    }

    /**
     * 获取待失效的任职数据
     * 如果是提前结束任命单，则取提名任命单上的免职任职信息；
     * 否则取免职关系上的任职岗/任职职务/标准岗对应的在岗任职
     *
     * @param employeeId
     * @param dynamicObject
     * @param nominateBill
     * @param empPosRelId
     * @return 需失效的任职信息
     */
    public DynamicObject[] getToBeLeavedTenureData(long employeeId, DynamicObject dynamicObject, DynamicObject nominateBill, long empPosRelId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        // The target ids come from the relation's position, job and standard position. A null
        // relation leaves all three at 0, which skips every query below.
        long positionBoId = (null == dynamicObject ? 0L : HRDyObjectPropUtil.getId(dynamicObject.getDynamicObject("position")));
        long jobBoId = (null == dynamicObject ? 0L : HRDyObjectPropUtil.getId(dynamicObject.getDynamicObject("job")));
        long standardPositionBoId = (null == dynamicObject ? 0L : HRDyObjectPropUtil.getId(dynamicObject.getDynamicObject("standardposition")));

        LOG.info("getToBeLeavedTenureData, employeeId: {}, dPositionBoId: {}," +
                        "dJobBoId: {}, dStandardPositionBoId: {}",
                employeeId, positionBoId, jobBoId, standardPositionBoId);

        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = new Date();
        // 待失效的任职信息
        DynamicObject[] tenures = null;
        // For this appointment type, the bill's `dismisstenure` is reloaded from the tenure entity
        // and closed with the bill's `appointenddate`. When the bill has no `dismisstenure`,
        // `tenures` stays null and null is returned, unlike the empty arrays returned by the other
        // branch.
        if (nominateBill != null && 1472625044948646912L == (nominateBill.getDynamicObject("appointtype").getLong("id"))) {
            Date appointEndDate = nominateBill.getDate("appointenddate");
            DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
            if (dismissTenure != null) {
                DynamicObject dismiss = TENURE.queryOne(dismissTenure.getPkValue());
                dismiss.set("realenddate", appointEndDate);
                dismiss.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
                dismiss.set("modifier", currUserId);
                dismiss.set("modifytime", modifyTime);
                tenures = new DynamicObject[1];
                tenures[0] = dismiss;
            }
        } else {
            // Otherwise the position relation supplies the position type and the end date; when
            // that relation is not found, the result is an empty array.
            Map<Long, DynamicObject> empPosOrgRelMap = ExternalDataService.getEmpPosOrgRel("enddate,apositiontype",
                    Lists.newArrayList(empPosRelId));
            DynamicObject empPosRel = empPosOrgRelMap.get(empPosRelId);
            if (empPosRel == null) {
                LOG.info(">>> getEmpPosOrgRel, no empPosRel data, empPosRelId: {}", empPosRelId);
                return new DynamicObject[0];
            }
            String positionType = empPosRel.getString("apositiontype");
            String selectProperties = "realenddate,tenurestatus,modifier,modifytime,position,job,standardposition,depemp";
            // Each query runs only when its id is non-zero and the relation's type matches. The
            // three checks are independent, so if more than one matched, the later query's result
            // would replace the earlier one.
            if (0 != positionBoId && PositionTypeEnum.POSITION.getNumber().equals(positionType))
                tenures = tenureDomainService.queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId, positionBoId);
            if (0 != jobBoId && PositionTypeEnum.JOB.getNumber().equals(positionType))
                tenures = tenureDomainService.queryNonLeaveDataByEmployeeAndJobId(selectProperties, employeeId, jobBoId);
            if (0 != standardPositionBoId && PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType))
                tenures = tenureDomainService.queryNonLeaveDataByEmployeeAndStandardPositionId(selectProperties, employeeId, standardPositionBoId);

            if (tenures == null || tenures.length == 0) {
                LOG.info("getToBeLeavedTenureData, no tenure data");
                return new DynamicObject[0];
            }
            // 取任职关系的结束日期作为已离任任职的实际结束日期
            for (DynamicObject tenure : tenures) {
                Date endDate = empPosRel.getDate("enddate");
                LOG.info("set tenure.realenddate = {}, empPosRelId: {}", endDate, empPosRelId);
                tenure.set("realenddate", endDate);
                tenure.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
                tenure.set("modifier", currUserId);
                tenure.set("modifytime", modifyTime);
            }
        }
        return tenures;
    }

    /**
     * 获取待失效的任职数据
     *
     * @param employeeId
     * @return 需失效的任职信息
     */
    public DynamicObject[] getToBeLeavedTenureData(long employeeId) {
        // Ends every tenure returned for the employee, each with the end date of its own current
        // position relation, matched through the depemp id.
        TenureDomainService tenureDomainService = new TenureDomainService();
        LOG.info("getToBeLeavedTenureData, employeeId: {}", employeeId);
        String selectProperties = "realenddate,tenurestatus,modifier,modifytime,position,job,standardposition,depemp";

        // The position filter passed here is 0, whereas the four-argument overload never queries
        // with a zero id.
        DynamicObject[] tenures = tenureDomainService.queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId, 0);

        if (tenures == null || tenures.length == 0) {
            LOG.info("getToBeLeavedTenureData, no tenure data");
            return new DynamicObject[0];
        }

        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = new Date();
        // 获取任职关系，用来获取离职时间
        DynamicObject[] empPosRel = ExternalDataService.getCurrentVersionEmpPosOrgRelByEmpId(employeeId,
                "depemp,enddate");
        // Maps depemp id to the end date of the current-version relation; on a duplicate depemp,
        // the later row wins.
        Map<Long, Date> depEmpEndDateMap = Arrays.stream(empPosRel).collect(Collectors.toMap(
                item -> HRDyObjectPropUtil.getId(item.getDynamicObject("depemp")),
                item -> item.getDate("enddate"), (v1, v2) -> v2));
        LOG.info("depEmpEndDateMap, {}", depEmpEndDateMap);

        // 失效（终止/离任）任职信息
        for (DynamicObject tenure : tenures) {
            long depEmpId = HRDyObjectPropUtil.getId(tenure.getDynamicObject("depemp"));
            // A tenure whose depemp has no current relation gets a null `realenddate`, but its
            // status is still set to LEAVE.
            Date endDate = depEmpEndDateMap.get(depEmpId);
            LOG.info("set tenure.realenddate = {}, depEmpId: {}", endDate, depEmpId);
            tenure.set("realenddate", endDate);
            tenure.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            tenure.set("modifier", currUserId);
            tenure.set("modifytime", modifyTime);
        }
        return tenures;
    }

    /**
     * Builds, without saving, a new tenure for a nominate bill of that appointment type by copying
     * the bill's `atenure` and overlaying the bill's data. It returns null for other types, for a
     * bill without an `atenure`, or when the `atenure` row is not found; `batchSave` is one way to
     * persist the result.
     */
    public DynamicObject directEffectiveTenure(DynamicObject nominateBill) {

        long appointTypeId = nominateBill.getDynamicObject("appointtype").getLong("id");
        // 仅提前结束任命单生成任职信息
        if (1472625044948646912L != appointTypeId) {
            return null;
        }
        DynamicObject aTenure = nominateBill.getDynamicObject("atenure");
        String selectProperties = "id,company,adminorg,empgroup,employee,depemp,person,cmpemp,affiliateadminorg,jobgrade,cadrecat,org,apositiontype,job,position,standardpost";
        if (aTenure == null) {
            LOG.error("directEffectiveTenure aTenure is null, nominominateBill id: {}", nominateBill.getLong("id"));
            return null;
        }

        DynamicObject[] query = TENURE.query(selectProperties, new QFilter[]{new QFilter("id", "=", aTenure.getPkValue())});
        if (null == query || query.length == 0) {

            LOG.error("directEffectiveTenure fail by {} getDynamic is empty");
            return null;
        }
        // Copying into a fresh object and then resetting the id to 0 means saving creates a new
        // row instead of overwriting the source tenure.
        DynamicObject dynamicObject = TENURE.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(query[0], dynamicObject);
        dynamicObject.set("id", 0L);
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        dynamicObject.set("modifier", currUserId);
        dynamicObject.set("modifytime", currDate);
        dynamicObject.set("creator", currUserId);
        dynamicObject.set("createtime", currDate);
        // 已提交到考核的字段赋值
        dynamicObject.set("expedstatus", ExpedStatusEnum.NOT.getNumber());
        // cadrecat 取至新任命单
        dynamicObject.set("cadrecat_id", nominateBill.getLong("cadrecat.id"));

        Date prePositiveDate = nominateBill.getDate("prepositivedate");
        if (null != prePositiveDate) {
            dynamicObject.set("tenurestatus", TenureStatusEnum.PROBATION.getNumber());
            dynamicObject.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
            dynamicObject.set("prepositivedate", prePositiveDate);
        } else {
            dynamicObject.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
        }

        Date appointDate = nominateBill.getDate("appointdate");
        Date planEndDate = nominateBill.getDate("planenddate");
        // Both the real start and the planned start take the bill's `appointdate`; the copied
        // tenure's own dates are replaced.
        dynamicObject.set("realstartdate", appointDate);
        dynamicObject.set("planstartdate", appointDate);
        dynamicObject.set("planenddate", planEndDate);

        // 是否主任职取新的任命单
        dynamicObject.set("isprimappoint", nominateBill.getString("isprimappoint"));

        // 按任职类型设置对应的任职字段
        String positionType = dynamicObject.getString("apositiontype");
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType) && null != nominateBill.get("aposition")) {
            dynamicObject.set("position_id", nominateBill.getDynamicObject("aposition").getLong("boid"));
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType) && null != nominateBill.get("ajob")) {
            dynamicObject.set("job_id", nominateBill.getDynamicObject("ajob").getLong("boid"));
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType) && null != nominateBill.get("astandardposition")) {
            dynamicObject.set("standardpost_id", nominateBill.getDynamicObject("astandardposition").getLong("boid"));
        }
        dynamicObject.set("appoint", nominateBill.getLong("id"));
        return dynamicObject;
    }

    public void batchSave(DynamicObject[] dynamicObjects) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        tenureDomainService.save(dynamicObjects);
    }

    /**
     * Ends tenures for dismissal relations that have not been pulled yet. With `istenure` on, it
     * keeps relations that carry a dismissal bill and, when `isexpiretenure` is on, adds bill-less
     * relations of the leave category; with `istenure` off, it takes every unpulled relation. For
     * each relation it marks the bill effective and collects the tenures to end, then writes
     * relations, tenures and bills in one transaction.
     */
    public void pullDismissRelationDataToInvalidTenure() {
        TenureDomainService tenureDomainService = new TenureDomainService();
        DismissBillApplicationService dismissBillApplicationService = new DismissBillApplicationService();
        //判断干部管理是否开启
        boolean openCadm = new CadreParamHelper().getOpenCadm();
        if (!openCadm) {
            LOG.info("dismissRelations isOpencadm is close or not tdc");
            return;
        }
        Date currDate = new Date();
        //未拉取的免职关系
        QFilter isPullQFilter = new QFilter("ispull", "=", Boolean.FALSE);
        // 兼职不生成数据
        QFilter empPosRelQFilter = new QFilter("empposrel", "!=", 0L);

        DynamicObject[] dismissRelations = DISMISS_RELATION_REPOSITORY.query("id,modifier,modifytime," +
                "empposrel,dismissbillid,pulltime,ispull,employee,position,job,standardposition,variationtypeid", new QFilter[]{isPullQFilter, empPosRelQFilter});
        if (HRArrayUtils.isEmpty(dismissRelations)) {
            LOG.info("dismissRelations is empty");
            return;
        }
        DynamicObjectCollection tenureColl = new DynamicObjectCollection();
        List<DynamicObject> needValidBillList = Lists.newArrayList();

        Boolean isTenure = (Boolean) new CadreParamHelper().getCadmParam("istenure");
        LOG.info("dismissRelations isTenure:{}", isTenure);
        boolean isExpireTenureFlag = false;
        if (Boolean.TRUE.equals(isTenure)) {
            // The copy is taken before the bill filter, so the bill-less relations are still
            // available to be appended below.
            DynamicObject[] dismissRelationsCopy = Arrays.copyOf(dismissRelations, dismissRelations.length);
            // 过滤出有免职单的关系数据
            dismissRelations = Arrays.stream(dismissRelations).filter(value -> value.getLong("dismissbillid") != 0).toArray(DynamicObject[]::new);

            // 是否生成任职关系免职数据
            Boolean isExpireTenure = (Boolean) new CadreParamHelper().getCadmParam("isexpiretenure");
            if (Boolean.TRUE.equals(isExpireTenure)) {
                // 追加无免职单的离职关系数据
                dismissRelationsCopy = Arrays.stream(dismissRelationsCopy).filter(value ->
                        value.getLong("dismissbillid") == 0 && value.getLong("variationtypeid") == LEAVE_ID).toArray(DynamicObject[]::new);
                dismissRelations = (DynamicObject[]) ArrayUtils.addAll(dismissRelations, dismissRelationsCopy);
            }
            // The flag lets the run continue past the emptiness checks below when only bill-less
            // leave relations are being processed.
            isExpireTenureFlag = Boolean.TRUE.equals(isExpireTenure) && dismissRelationsCopy.length > 0;
            LOG.info("dismissRelations isExpireTenure: {},ids:{}", isExpireTenure, Arrays.stream(dismissRelations).map(o -> o.getLong("id")).collect(Collectors.toList()));

            List<Long> ids = Arrays.stream(dismissRelations).map(item -> item.getLong("id")).collect(Collectors.toList());
            LOG.info("dismissRelations:{}", ids.toString());
            List<Long> dismissBillIdList = Arrays.stream(dismissRelations).filter(value -> value.getLong("dismissbillid") != 0).map(dismissDynamic -> dismissDynamic.getLong("dismissbillid")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = dismissBillApplicationService.getDismissBillById("appointenddate,dismisseffectstatus,appointeffectstatus",
                    dismissBillIdList);
            if (ArrayUtils.isEmpty(dynamicObjects) && !isExpireTenureFlag) {
                LOG.info(" from dismissRelations by dismissBillId: {} get NominateBill is empty", dismissBillIdList.toString());
                return;
            }
            // Bills are keyed by id. A relation whose bill is not returned still has its tenures
            // ended below, but no bill is updated for it.
            Map<Long, DynamicObject> map = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));
            if (CollectionUtils.isEmpty(map) && !isExpireTenureFlag) {
                LOG.info("dismissRelations by dismissBillId: {}  is not arrived time ", dismissBillIdList.toString());
                return;
            }
            for (DynamicObject dismissRelation : dismissRelations) {
                long dismissBillId = dismissRelation.getLong("dismissbillid");
                DynamicObject dismissBillDynamic = map.get(dismissBillId);
                if (null != dismissBillDynamic) {
                    // 修改免职单的生效与任命生效信息
                    dismissBillDynamic.set("dismisseffectstatus", "1");
                    dismissBillDynamic.set("appointeffectstatus", "1");
                    needValidBillList.add(dismissBillDynamic);
                }
                long variationTypeId = dismissRelation.getLong("variationtypeid");
                // Leave and retire relations are passed false, so they are handled even without a
                // bill; the others are passed true and yield nothing when they have no bill.
                boolean leaveOrRetire = (LEAVE_ID == variationTypeId || RETIRE_ID == variationTypeId);
                DynamicObject[] tenures = handleDismissRelation(dismissRelation, !leaveOrRetire, currDate);
                tenureColl.addAll(Arrays.asList(tenures));
            }
        } else {
            // With `istenure` off, every relation is handled and no bill statuses change.
            for (DynamicObject dismissRelation : dismissRelations) {
                DynamicObject[] tenures = handleDismissRelation(dismissRelation, false, currDate);
                tenureColl.addAll(Arrays.asList(tenures));
            }
        }

        LOG.info("dismissRelations Data, ids:{}", Arrays.stream(dismissRelations).map(o -> o.getLong("id")).collect(Collectors.toList()));
        if (tenureColl.isEmpty() && !isExpireTenureFlag) {
            LOG.info("dismissRelations tenureColl is empty");
            return;
        }
        // Relation flags, ended tenures and bill statuses are written in one transaction. Any
        // exception marks it for rollback and is only logged.
        TXHandle txhandle = TX.required();
        try {
            RELATIONAL_SERVICE.updateDatas(dismissRelations);
            tenureDomainService.updateData(tenureColl.toArray(new DynamicObject[0]));
            if (!CollectionUtils.isEmpty(needValidBillList)) {
                dismissBillApplicationService.updateBatch(needValidBillList);
            }
        } catch (Exception exc) {
            LOG.error(exc);
            txhandle.markRollback();
        } finally {
            txhandle.close();
        }
    }

    /**
     * Marks one dismissal relation as pulled, in memory only, and returns the tenures to end for
     * it; the caller persists both. When `afterDismissCanHandle` is true and there is no dismissal
     * bill, it returns an empty array and leaves the relation untouched. Leave and retire
     * relations go to the employee-wide overload, and the rest go to the target-specific one with
     * this relation and its `empposrel` id.
     */
    private DynamicObject[] handleDismissRelation(DynamicObject dismissRelation, boolean afterDismissCanHandle, Date currDate) {
        LOG.info("handleDismissRelation, dismissRelation: {}, afterDismissCanHandle: {}", dismissRelation, afterDismissCanHandle);

        if (afterDismissCanHandle) {
            //非离职/退休且无免职单时不处理
            long dismissBillId = dismissRelation.getLong("dismissbillid");
            if (dismissBillId == 0)
                return new DynamicObject[0];
        }

        long currUserId = RequestContext.get().getCurrUserId();
        // A missing employee or `empposrel` falls back to 0 instead of failing.
        long employeeId = dismissRelation.getDynamicObject("employee") == null
                ? 0 : dismissRelation.getDynamicObject("employee").getLong("id");
        long empPosRelId = dismissRelation.getDynamicObject("empposrel") == null
                ? 0 : dismissRelation.getDynamicObject("empposrel").getLong("id");
        dismissRelation.set("ispull", "1");
        dismissRelation.set("pulltime", currDate);
        dismissRelation.set("modifier", currUserId);
        dismissRelation.set("modifytime", currDate);

        long variationTypeId = dismissRelation.getLong("variationtypeid");
        boolean leaveOrRetire = (LEAVE_ID == variationTypeId || RETIRE_ID == variationTypeId);
        LOG.info("variationTypeId: {}, leaveOrRetire: {}", variationTypeId, leaveOrRetire);
        //离职或退休时终止该员工所有未离任的任职
        if (leaveOrRetire)
            return getToBeLeavedTenureData(employeeId);
        else
            return getToBeLeavedTenureData(employeeId, dismissRelation, null, empPosRelId);
    }

    public DynamicObject[] queryTenureData(QFilter[] filter, String orderBy) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryTenureData(filter, orderBy);
    }

    public DynamicObject[] queryEmployeeTenureData(String selectProperties, QFilter[] filter, String orderBy) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryEmployeeTenureData(selectProperties, filter, orderBy);
    }

    public DynamicObject[] query(String fields, QFilter[] filter) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.query(fields, filter);
    }

    public DynamicObject[] queryAllOriginalTenure() {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryAllOriginalTenure();
    }

    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

    public DynamicObject[] queryByPermissionAndQFilters(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryByPermissionAndQFilters(selectProperties, userId, qFilterList, permItemId);
    }

    public DynamicObject[] queryProbationByPermission(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId) {
        ProbationDomainService probationDomainService = new ProbationDomainService();
        return probationDomainService.queryProbationByPermission(selectProperties, userId, qFilterList, permItemId);
    }

    public DynamicObject[] queryOriginalTenuresByDepEmpIds(String fields, List<Object> depEmpIds) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.queryOriginalTenuresByDepEmpIds(fields, depEmpIds);
    }

    public List<Map<String, Object>> getTenureRecord(Map<String, Object> params) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        return tenureDomainService.getTenureRecord(params);
    }

    /**
     * Collects the person ids behind the plugin's view and hands them to
     * `setTerminationReasonParam`. A list view contributes the persons of its selected tenure
     * rows, and a bill view contributes its model's `person_id`. Any other view, or a list with
     * nothing selected, passes an empty list.
     */
    public void setDefaultReasonByDepart(AbstractFormPlugin plugin) {

        CadmFormService cadmFormService = new CadmFormService();
        if (plugin == null) {
            return;
        }
        IFormView view = plugin.getView();
        List<Long> personIdList = new ArrayList<>(10);
        if (view instanceof ListView) {
            ListSelectedRowCollection selectedRows = ((ListView) view).getSelectedRows();
            if (selectedRows.size() > 0) {
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                // Primary keys that are not Long values are dropped, so only Long keys reach the
                // tenure query.
                List<Long> ids = Arrays.stream(primaryKeyValues)
                        .filter(obj -> {
                            return obj instanceof Long;
                        })
                        .map(obj -> {
                            return (Long) obj;
                        })
                        .collect(Collectors.toList());
                DynamicObject[] tenureBills = queryTenureDataByIds("person", ids);
                personIdList = Arrays.stream(tenureBills).map(p -> {
                    return p.getLong("person.id");
                }).collect(Collectors.toList());
            }
        }
        if (view instanceof BillView) {
            IDataModel model = view.getModel();
            // A null `person_id` is passed on as a single null element of the list.
            Long personId = (Long) model.getValue("person_id");
            personIdList = Collections.singletonList(personId);
        }
        cadmFormService.setTerminationReasonParam(plugin, personIdList);
    }
}
