/*
 * Reads and changes nominate bills through one HRBaseServiceHelper on "cadm_nominatebill",
 * filtering by id, person, employee, brewing bill, permission and the appointstatus codes of
 * AppointStatusEnum. The state-changing methods load bills, set nominatestatus, appointstatus or
 * appointfinishedtime, and write them back in one update. For activity work it resolves each
 * form's IActivityBillCommonService through ServiceFactory: initPlanActivity creates one
 * activity's bill, and judgeEnableUnSubmit polls every activity that ActvGenerateExtService lists
 * for the bill.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.PermissionUtil;

/** Nominate (appoint or dismiss) bills ("cadm_nominatebill"). */
public class NominateBillDomainService {
    /**
     * The same name feeds both the helper and PermissionUtil, so permission filters are built for
     * the entity that is queried.
     */
    private static final String ENTITY = "cadm_nominatebill";
    private static final HRBaseServiceHelper NOMINATE = new HRBaseServiceHelper(ENTITY);

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return NOMINATE.query(selectProperties, filters);
    }

    public DynamicObject queryNominateBillById(String selectProperties, long id) {
        return NOMINATE.queryOne(selectProperties, id);
    }

    /**
     * Unlike the overload above, which takes a select string, this one loads the whole bill by id.
     */
    public DynamicObject queryNominateBillById(long id) {
        return NOMINATE.loadSingle(id);
    }

    public DynamicObject queryNominateBillOriginalOne(String selectProperties, long id) {
        return NOMINATE.queryOriginalOne(selectProperties, id);
    }

    public DynamicObject[] queryNominateBillsByIds(String selectProperties, List<Long> ids) {
        return NOMINATE.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] queryOriginalNominateBillsByIds(String selectProperties, List<Long> ids) {
        return NOMINATE.queryOriginalArray(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] queryNominateBillsByPersonId(String selectProperties, Long personId) {
        return NOMINATE.query(selectProperties, new QFilter[]{new QFilter("person", "=", personId)});
    }

    public DynamicObject[] queryNominateBillsByStatus(String selectProperties, List<String> statusList, Long personId) {
        return NOMINATE.query(selectProperties, new QFilter[]{new QFilter("appointstatus", "in", statusList),
                new QFilter("person", "=", personId)});
    }

    public DynamicObject[] queryNominateByEmployee(String selectProperties, Long employeeId) {
        return NOMINATE.query(selectProperties, new QFilter[]{new QFilter("employee", "=", employeeId)});
    }

    public DynamicObject[] queryNominateByBrewId(String selectProperties, Long brewId) {
        return NOMINATE.query(selectProperties, new QFilter[]{new QFilter("brewingbill", "=", brewId)});
    }

    /**
     * Among bills linked to any of the given brewing bills, only those whose appointstatus is
     * TERMINATE_APPOINT's code are returned.
     */
    public DynamicObject[] queryTerminationNominateByBrewIds(String selectProperties, List<Long> brewIds) {
        return NOMINATE.query(selectProperties, new QFilter[]{new QFilter("brewingbill", "in", brewIds),
                new QFilter("appointstatus", "=", AppointStatusEnum.TERMINATE_APPOINT.getVal())});
    }

    public DynamicObject[] queryNominateByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // The list PermissionUtil returns is added to on the next line, so it must be modifiable.
        List<QFilter> filters = PermissionUtil.getPermissionQFilter(ENTITY, userId, permItemId);
        filters.add(new QFilter("appointstatus", "in", statusList));
        return NOMINATE.query(selectProperties, filters.toArray(new QFilter[0]));
    }

    /** The bills in appointment, waiting to take effect. */
    public DynamicObject[] queryAllWaitEffectBills(String selectProperties) {
        return NOMINATE.query(selectProperties, new QFilter[]{
                new QFilter("appointstatus", "=", AppointStatusEnum.ING_APPOINT.getVal())});
    }

    public boolean isExistBillById(long id) {
        return NOMINATE.isExists(new QFilter[]{new QFilter("id", "=", id)});
    }

    public void updateData(DynamicObject[] bills) {
        NOMINATE.update(bills);
    }

    /** Bills as maps, narrowed by the "nominateId" and "employeeId" params that are given. */
    public List<Map<String, Object>> getNominateRecord(Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        // Each param that is given adds one equality filter; with neither, the query runs with no
        // conditions and an empty select string.
        if (params.get("nominateId") != null) {
            filters.add(new QFilter("id", "=", params.get("nominateId")));
        }
        if (params.get("employeeId") != null) {
            filters.add(new QFilter("employee", "=", params.get("employeeId")));
        }
        return CastUtils.castDynamicToMap(NOMINATE.query("", filters.toArray(new QFilter[0])));
    }

    /** Gives appointed bills without a finish time their last modify time as finish time. */
    public void updateAppointFinishedTime() {
        // Only appointed bills with a null finish time are loaded, and only the two fields the
        // loop reads and sets are selected.
        DynamicObject[] bills = NOMINATE.query("appointfinishedtime,modifytime", new QFilter[]{
                new QFilter("appointstatus", "=", AppointStatusEnum.SUCCESS_APPOINT.getVal()),
                new QFilter("appointfinishedtime", "is null", null)});
        Arrays.stream(bills).forEach(bill -> {
            Date modifyTime = bill.getDate("modifytime");
            // A bill with no modifytime gets the current time instead, so every loaded bill ends
            // with a non-null finish time.
            bill.set("appointfinishedtime", modifyTime == null ? new Date() : modifyTime);
        });
        NOMINATE.update(bills);
    }

    /** Marks the bill appointed and gives it back. */
    public DynamicObject completeAppoint(Long nominateId) {
        // The whole bill is loaded, so the returned object carries every field and not just the
        // two changed here.
        DynamicObject bill = NOMINATE.loadSingle(nominateId);
        bill.set("appointstatus", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        // At completion the finish time is the current moment, while updateAppointFinishedTime
        // falls back to modifytime for older bills.
        bill.set("appointfinishedtime", new Date());
        NOMINATE.updateOne(bill);
        return bill;
    }

    /** Bills rejected by an activity go back to their submitter to be submitted again. */
    public void beRejected(List<Long> nominateIds) {
        // Only the two fields the loop sets are loaded; ids that match no bill are simply absent
        // from the array.
        DynamicObject[] bills = queryNominateBillsByIds("nominatestatus,billstatus", nominateIds);
        Arrays.stream(bills).forEach(bill -> {
            bill.set("nominatestatus", NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            bill.set("billstatus", "A");
        });
        NOMINATE.update(bills);
    }

    /** Creates the activity bill of one planned activity through the activity form's service. */
    public DynamicObject initPlanActivity(DynamicObject nominateBill, String formId, long activityId,
            List<Long> handlers, int sla) {
        // formId selects the service registered in ServiceFactory, and the cast throws
        // ClassCastException if that service does not implement IActivityBillCommonService.
        IActivityBillCommonService service = (IActivityBillCommonService) ServiceFactory.getService(formId);
        return service.initAfterSubmitNominateBill(nominateBill, activityId, handlers, sla);
    }

    /**
     * Asks every activity of the bill whether unsubmit is allowed; the first refusal gives false
     * with the activity form id and its reason.
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit(Long nominateId) {
        // Activities are asked in the order getActivityByAppointBillId returns them, and the loop
        // returns at the first refusal, so later activities are not asked.
        for (DynamicObject activity : new ActvGenerateExtService().getActivityByAppointBillId(nominateId)) {
            // bindbizkey holds the activity's form id, which is used both to find the service and
            // to name the refusing activity in the result.
            String formId = activity.getString("bindbizkey");
            IActivityBillCommonService service = (IActivityBillCommonService) ServiceFactory.getService(formId);
            Tuple<Boolean, String> judge = service.judgeEnableUnSubmit(nominateId);
            // Because Boolean.TRUE.equals is used, a null item1 counts as a refusal, the same as
            // false.
            if (!Boolean.TRUE.equals(judge.item1)) {
                return Tuple.create(Boolean.FALSE, Tuple.create(formId, judge.item2));
            }
        }
        // When every activity allows it, or the bill has no activities, the second item is null.
        return Tuple.create(Boolean.TRUE, null);
    }

    /** Points the given reference fields at the source version ("sourcevid") of what they hold. */
    public void setFieldValueToSourceVid(DynamicObject nominate, String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            // Fields that are empty, or whose referenced object has sourcevid 0, keep their value;
            // for example, a reference whose sourcevid is 42 is replaced by the id 42.
            DynamicObject ref = nominate.getDynamicObject(fieldKey);
            if (ref != null && ref.getLong("sourcevid") != 0L) {
                nominate.set(fieldKey, ref.getLong("sourcevid"));
            }
        }
    }
}
