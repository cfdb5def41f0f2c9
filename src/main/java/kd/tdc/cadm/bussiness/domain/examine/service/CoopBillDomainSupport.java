package kd.tdc.cadm.bussiness.domain.examine.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Cooperation bills of an examination: one bill per examine plan entry and arrangement, handled
 * by the users in "coophandler" about the persons in "interviewee".
 */
public abstract class CoopBillDomainSupport {
    protected final HRBaseServiceHelper coopHelper;
    private final String billField;
    private final String planField;

    protected CoopBillDomainSupport(String coopEntity, String billField, String planField) {
        this.coopHelper = new HRBaseServiceHelper(coopEntity);
        this.billField = billField;
        this.planField = planField;
    }

    public DynamicObject queryCoopById(String selectProperties, Long id) {
        return coopHelper.queryOne(selectProperties, id);
    }

    public DynamicObject[] queryCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        return coopHelper.query(selectProperties, new QFilter[]{new QFilter("arrangerecord", "=", arrangeRecordId)}, "seq");
    }

    public void updateCoop(DynamicObject coop) {
        coopHelper.updateOne(coop);
    }

    /** Marks the cooperation bill as urged now and gives it back. */
    public DynamicObject urge(Long coopId) {
        DynamicObject coop = coopHelper.queryOne("", coopId);
        coop.set("urgetime", new Date());
        coopHelper.updateOne(coop);
        return coop;
    }

    /** Starts a cooperation bill of the given type: it waits for its handlers from now on. */
    protected DynamicObject start(String coopType, Long coopId, String toBeHandled) {
        DynamicObject coop = coopHelper.queryOne("", coopId);
        coop.set("cooptype", coopType);
        coop.set("coopstatus", toBeHandled);
        coop.set("starttime", new Date());
        coopHelper.updateOne(coop);
        return coop;
    }

    /**
     * Creates one cooperation bill per examine plan entry of the arrangement. Handlers and
     * interviewees are looked up by the entry id.
     */
    protected List<DynamicObject> init(DynamicObject bill, DynamicObject examPlan, Map<String, List<Long>> handlerMap,
            Map<String, List<Long>> intervieweeMap, long arrangeRecordId, String initialStatus) {
        List<DynamicObject> coops = new ArrayList<>();
        int seq = 0;
        for (DynamicObject entry : examPlan.getDynamicObjectCollection("examplanentry")) {
            String key = String.valueOf(entry.getLong("id"));
            DynamicObject coop = coopHelper.generateEmptyDynamicObject();
            coop.set(billField, bill.getLong("id"));
            coop.set("nominatebill", bill.get("nominatebill"));
            coop.set(planField, examPlan.getLong("id"));
            coop.set("arrangerecord", arrangeRecordId);
            coop.set("planentry", entry.getLong("id"));
            coop.set("seq", ++seq);
            coop.set("itemgroup", entry.get("itemgroup"));
            coop.set("examsla", entry.get("examsla"));
            coop.set("coopstatus", initialStatus);
            coop.set("creator", RequestContext.get().getCurrUserId());
            coop.set("createtime", new Date());
            handlerMap.getOrDefault(key, List.of())
                    .forEach(userId -> coop.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid_id", userId));
            intervieweeMap.getOrDefault(key, List.of())
                    .forEach(personId -> coop.getDynamicObjectCollection("interviewee").addNew().set("person", personId));
            coops.add(coop);
        }
        coopHelper.save(coops.toArray(new DynamicObject[0]));
        return coops;
    }

    /** The cooperation bills of the given bills whose status is one of statuses. */
    protected DynamicObject[] queryByBills(List<Long> billIds, List<String> statuses) {
        return coopHelper.query("", new QFilter[]{new QFilter(billField, "in", billIds), new QFilter("coopstatus", "in", statuses)});
    }

}
