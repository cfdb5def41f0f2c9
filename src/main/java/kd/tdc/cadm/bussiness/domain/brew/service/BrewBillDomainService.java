/*
 * Reads and updates brew bills (entity cadm_brewbill) and their candidate rows
 * (cadm_brewcandidateentry), and hands entry and match work to entity services that are created
 * fresh on each call. Lookups build QFilter arrays that the repository combines, so a bill must
 * pass every filter in the array. judgeEnableRevocation checks whether a bill can be revoked or
 * deleted. It looks at the bill's brew status and at the nominate bills linked to it, and
 * revokeUpdateBrewBill then writes the revoked state back. The two update...Task methods are batch
 * repairs: they fill in a missing handle time or handler on completed bills from the bill's own
 * modify data.
 */
package kd.tdc.cadm.bussiness.domain.brew.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.brew.entityservice.BrewEntryEntityService;
import kd.tdc.cadm.bussiness.domain.brew.entityservice.BrewMatchEntityService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.NominateBillDomainService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

public class BrewBillDomainService {
    /**
     * Shared repository for brew bills; every bill query and update in this class goes through
     * this one static instance.
     */
    private static final HRBaseServiceHelper BREW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_brewbill");
    /**
     * Repository for candidate rows, which are linked to a bill through brewbillid rather than
     * stored as an entry on the bill.
     */
    private static final HRBaseServiceHelper brewCandidateHelper = new HRBaseServiceHelper("cadm_brewcandidateentry");

    public DynamicObject getBrewBillById(String selectedProperties, long pkId) {
        return BREW_BILL_REPOSITORY.queryOne(selectedProperties, pkId);
    }

    public DynamicObject[] getBrewBillByIds(String selectedProperties, List<Long> pkIds) {
        return BREW_BILL_REPOSITORY.query(selectedProperties, new QFilter[]{new QFilter("id", "in", pkIds)});
    }

    /**
     * Finds one bill whose status is in enumList and whose position column matches positionId. The
     * column is picked by positionType: standard position uses brewstandardposition, position uses
     * brewposition, and job uses brewjob.
     */
    public DynamicObject getBrewBillByList(String selectedProperties, List<String> enumList, long positionId, long selfId, String positionType) {
        String col = "";
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            col = "brewstandardposition";
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            col = "brewposition";
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            col = "brewjob";
        }
        QFilter[] filters;
        // A selfId of 0 means there is no bill to leave out. Any other value adds id != selfId, so
        // a bill being edited does not match itself. For example, selfId 42 finds another bill on
        // the same position but never bill 42.
        if (selfId == 0L) {
            filters = new QFilter[]{new QFilter("brewstatus", "in", enumList), new QFilter(col, "in", positionId)};
        } else {
            filters = new QFilter[]{new QFilter("brewstatus", "in", enumList), new QFilter(col, "in", positionId), new QFilter("id", "!=", selfId)};
        }
        return BREW_BILL_REPOSITORY.queryOne(selectedProperties, filters);
    }

    /**
     * Builds a new BrewEntryEntityService on each call and returns the entries of the given bill.
     */
    public DynamicObjectCollection getBrewEntryEntity(long brewId) {
        BrewEntryEntityService brewEntryEntityService = new BrewEntryEntityService();
        return brewEntryEntityService.getBrewEntry(brewId);
    }

    /**
     * Judge enable revocation.
     *
     * @param brewId      the brew id
     * @param operationKey the operation key
     * @return the tuple
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableRevocation(Long brewId, String operationKey) {
        NominateBillDomainService nominateDomainService = new NominateBillDomainService();
        // Only billno and brewstatus are loaded. Both are needed for the result: the billno labels
        // the message and the status drives the checks below.
        DynamicObject bill = BREW_BILL_REPOSITORY
                .queryOriginalOne("billno,brewstatus",
                        brewId);
        String billno = bill.getString("billno");
        String brewStatus = bill.getString("brewstatus");

        // The linked nominate bills are fetched before the operation checks, so both the revoke
        // path and the delete path can use them.
        DynamicObject[] nominateData = nominateDomainService.queryNominateByBrewId("id,nominatestatus", brewId);
        String statusTips = "";
        String nomiTips = "";
        // Revoke, from the form or from the list, is allowed only for a bill whose status is
        // BREWOVER. Any other status returns false at once with the status message.
        if (HRStringUtils.equals("revocation", operationKey) || HRStringUtils.equals("revocationlist", operationKey)) {
            statusTips = ResManager.loadKDString("操作失败。仅可撤销酝酿状态为“酝酿完成”的数据。",
                    "BrewBillDomainService_0", "tdc-cadm-business");
            nomiTips = ResManager.loadKDString("操作失败。当前选中的酝酿动议单已在任命流程中。",
                    "BrewBillDomainService_4", "tdc-cadm-business");
            if (!BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                return Tuple.create(Boolean.FALSE, Tuple.create(billno, statusTips));
            }
        }

        // Delete is the reverse: a BREWOVER bill is refused here, and any other status goes on to
        // the nominate check.
        if (HRStringUtils.equals("delete", operationKey)) {
            statusTips = ResManager.loadKDString("操作失败。仅可删除酝酿状态为”待酝酿/酝酿中“的数据。",
                    "BrewBillDomainService_1", "tdc-cadm-business");
            nomiTips = ResManager.loadKDString("操作失败。当前选中的酝酿动议单已在任命流程中。",
                    "BrewBillDomainService_3", "tdc-cadm-business");
            if (BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                return Tuple.create(Boolean.FALSE, Tuple.create(billno, statusTips));
            }
        }
        // A bill that passed the status check is still refused if any linked nominate bill is
        // waiting, resubmitted or successful. For example, if one nominate bill is waiting and
        // another has some other status, the result is still false with the nominate message. For
        // an operation key other than these three, both messages stay empty.
        if (nominateData != null && nominateData.length > 0) {
            List<String> status = new ArrayList<>(10);
            status.add(NominateStatusEnum.WAIT_NOMINATE.getVal());
            status.add(NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            status.add(NominateStatusEnum.SUCCESS_NOMINATE.getVal());
            Optional<DynamicObject> nominateOptional = Arrays.stream(nominateData).filter(nominateBill -> status.contains(nominateBill.getString("nominatestatus"))).findFirst();
            if (nominateOptional.isPresent()) {
                return Tuple.create(Boolean.FALSE, Tuple.create(billno, nomiTips));
            }
        }
        // The result holds true, then the billno and "success", so callers can report a result for
        // each bill.
        return Tuple.create(Boolean.TRUE, Tuple.create(billno, "success"));
    }

    /**
     * Resets every listed bill to BREWING, sets billstatus A and auditstatus G, and stores the
     * revoke reason. The ids are expected to have already passed judgeEnableRevocation.
     */
    public void revokeUpdateBrewBill(List<Long> brewSucIds, String revokeReason) {
        QFilter idFilter = new QFilter("id", "in", brewSucIds);
        DynamicObject[] bills
                = BREW_BILL_REPOSITORY.query(
                        "billstatus,auditstatus,brewstatus,withdrawreason",
                new QFilter[]{idFilter});
        for (DynamicObject bill : bills) {
            bill.set("brewstatus", BrewStatusEnum.BREWING.getNumber());
            bill.set("billstatus", "A");
            bill.set("auditstatus", "G");
            bill.set("withdrawreason", revokeReason);
        }
        // All changed bills are saved in one update call after the loop, not one at a time.
        BREW_BILL_REPOSITORY.update(bills);
    }

    /**
     * @param selectProperties 要查询的数据库字段
     * @param personId         人员ID
     * @param positionId       岗位ID
     * @param nomHandler       酝酿负责HR
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByPersonAndPosition(String selectProperties, long personId, long positionId, long nomHandler) {
        // The person and handler filters both test entryentity, so a bill matches when it has
        // entries for that person and that handler. The bill must also be on the given
        // brewposition and have status BREWOVER.
        QFilter entryEntityFilter = new QFilter("entryentity.person", "=", personId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", nomHandler);
        QFilter positionFilter = new QFilter("brewposition", "=", positionId);
        QFilter brewStatusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());

        // Results are sorted with the newest createtime first, so the first element is the latest
        // matching bill.
        return BREW_BILL_REPOSITORY.query(selectProperties,
                new QFilter[]{entryEntityFilter, positionFilter, nomHandlerFilter, brewStatusFilter}
                , "createtime desc");
    }

    /**
     * Returns all match results of one bill through a new BrewMatchEntityService.
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        BrewMatchEntityService brewMatchEntityService = new BrewMatchEntityService();
        return brewMatchEntityService.queryBrewMatchResult(brewBillId);
    }

    /**
     * Same as the one-argument form, but narrowed to one employee.
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        BrewMatchEntityService brewMatchEntityService = new BrewMatchEntityService();
        return brewMatchEntityService.queryBrewMatchResult(brewBillId, employeeId);
    }

    /**
     * Passes the match data, grouped by a Long key into lists of BrewMatchBo, to the entity
     * service to be saved under the bill.
     */
    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        BrewMatchEntityService brewMatchEntityService = new BrewMatchEntityService();
        brewMatchEntityService.saveBrewMatchData(brewBillId, matchData);
    }

    /**
     * @param selectProperties 要查询的数据库字段
     * @param personId         人员ID
     * @param jobId            职位ID
     * @param currUserId       酝酿负责HR
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByPersonAndJob(String selectProperties, long personId, long jobId, long currUserId) {
        // Same filters as queryByPersonAndPosition, but the bill is matched on brewjob instead of
        // brewposition.
        QFilter entryEntityFilter = new QFilter("entryentity.person", "=", personId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", currUserId);
        QFilter jobFilter = new QFilter("brewjob", "=", jobId);
        QFilter brewStatusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());

        return BREW_BILL_REPOSITORY.query(selectProperties,
                new QFilter[]{entryEntityFilter, jobFilter, nomHandlerFilter, brewStatusFilter}
                , "createtime desc");
    }

    /**
     * @param selectProperties  要查询的数据库字段
     * @param personId          人员ID
     * @param standardPositionId          标准岗位ID
     * @param currUserId        酝酿负责HR
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByPersonAndStandardPosition(String selectProperties, long personId, long standardPositionId, long currUserId) {
        // Same as the position and job lookups, but the bill is matched on brewstandardposition.
        QFilter entryEntityFilter = new QFilter("entryentity.person", "=", personId);
        QFilter standardPositionFilter = new QFilter("brewstandardposition", "=", standardPositionId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", currUserId);

        QFilter brewStatusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());

        return BREW_BILL_REPOSITORY.query(selectProperties,
                new QFilter[]{entryEntityFilter, standardPositionFilter, nomHandlerFilter, brewStatusFilter}
                , "createtime desc");
    }

    /**
     * @param selectProperties 要查询的数据库字段
     * @param personId         人员ID
     * @param brewId           酝酿ID
     * @param currUserId       酝酿负责HR
     * @return DynamicObject
     */
    public DynamicObject queryByPersonAndId(String selectProperties, long personId, long brewId, long currUserId) {
        // Checks that one known bill is BREWOVER and has entries for the given person and handler.
        // It returns at most one bill.
        QFilter entryEntityFilter = new QFilter("entryentity.person", "=", personId);
        QFilter idFilter = new QFilter("id", "=", brewId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", currUserId);

        QFilter brewStatusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());

        return BREW_BILL_REPOSITORY.queryOne(selectProperties,
                new QFilter[]{entryEntityFilter, idFilter, nomHandlerFilter, brewStatusFilter}
                , "createtime desc");
    }

    /**
     * @param selectProperties 要查询的数据库字段
     * @param ids              酝酿IDs
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByIds(String selectProperties, List<Long> ids) {
        // Loads bills by id with the caller's chosen fields. It gives the same result as
        // getBrewBillByIds.
        QFilter idFilter = new QFilter("id", "in", ids);

        return BREW_BILL_REPOSITORY.query(selectProperties,
                new QFilter[]{idFilter});
    }

    /**
     * Query brew candidate by brew ids dynamic object [ ].
     *
     * @param selectProperties the select properties
     * @param brewIds          the brew ids
     * @return the dynamic object [ ]
     */
    public DynamicObject[] queryBrewCandidateByBrewIds(String selectProperties, List<Long> brewIds) {
        // Filters candidate rows on brewbillid, so the rows of several bills come back together in
        // one array.
        QFilter idFilter = new QFilter("brewbillid", "in", brewIds);
        return brewCandidateHelper.query(selectProperties,
                new QFilter[]{idFilter});
    }

    /**
     * @param selectProperties 要查询的数据库字段
     * @param statusList       查询的动议状态
     * @return DynamicObject[]
     */
    public DynamicObject[] queryBrewByStatus(String selectProperties, List<String> statusList) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // When statusList is empty no filter is added, so every brew bill is returned.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter statusFilter = new QFilter("brewstatus", "in", statusList);
            qFilters.add(statusFilter);
        }
        // The query reads original data, unlike the query calls used before updates.
        return BREW_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 修复处理时间
     */
    public void updateBrewHandleTimeTask() {
        // Completed bills with a null handletime are the ones to repair.
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        QFilter handleTimeFilter = new QFilter("handletime", "=", null);
        // 查询已完成待修复数据
        DynamicObject[] queryBills = BREW_BILL_REPOSITORY.queryOriginalArray("id,modifytime", new QFilter[]{statusFilter, handleTimeFilter});
        // Nothing to repair, so the second query and the update are skipped.
        if (queryBills.length == 0) {
            return;
        }
        // 转成Map
        Map<Long, Date> map = Arrays.stream(queryBills).collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getDate("modifytime"), (v1, v2) -> v1));
        // Loads the same bills again through query, which gives objects that can be updated, and
        // sets handletime on each from the map.
        DynamicObject[] updateBills = BREW_BILL_REPOSITORY.query("id,handletime", new QFilter[]{statusFilter, handleTimeFilter});
        Arrays.stream(updateBills).forEach(p -> {
            long id = p.getLong("id");
            p.set("handletime", map.get(id));
        });
        // 修复数据
        BREW_BILL_REPOSITORY.update(updateBills);
    }

    /**
     * Same repair pattern: a completed bill with no handler gets its modifier as the handler.
     */
    public void updateBrewHandlerTask() {
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        // A missing handler can be stored as 0 or as null, so both are matched with an or.
        QFilter handlerFilter = new QFilter("handler", "=", 0L).or(new QFilter("handler", "=", null));
        // 查询已完成待修复数据
        DynamicObject[] queryBills = BREW_BILL_REPOSITORY.queryOriginalArray("id,modifier", new QFilter[]{statusFilter, handlerFilter});
        if (queryBills.length == 0) {
            return;
        }
        // 转成Map
        Map<Long, Long> map = Arrays.stream(queryBills).collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getLong("modifier"), (v1, v2) -> v1));
        // The same filters are used again to load updatable copies. Each copy looks up its id in
        // the map to get its new handler.
        DynamicObject[] updateBills = BREW_BILL_REPOSITORY.query("id,handler", new QFilter[]{statusFilter, handlerFilter});
        Arrays.stream(updateBills).forEach(p -> {
            long id = p.getLong("id");
            p.set("handler", map.get(id));
        });
        // 修复数据
        BREW_BILL_REPOSITORY.update(updateBills);
    }
}
