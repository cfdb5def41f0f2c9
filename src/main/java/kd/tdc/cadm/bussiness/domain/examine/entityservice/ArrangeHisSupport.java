/*
 * Base for entities that keep the arrangement history of a bill; each record links the bill field,
 * named by the subclass, to an exam plan with a valid or invalid status. save adds a valid record
 * stamped with the current user and time, and terminateOthers marks every other record of the bill
 * invalid. Calling terminateOthers with the id of a freshly saved record therefore leaves that
 * record as the bill's only valid one. getLatestArrange picks the newest valid record by creation
 * time, with id breaking ties.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;

/** Arrangement records of an examination: each start of it adds one, and only the newest stays valid. */
public abstract class ArrangeHisSupport {
    private final HRBaseServiceHelper helper;
    private final String billField;

    /**
     * The subclass names the entity and the field that points at its bill.
     */
    protected ArrangeHisSupport(String entity, String billField) {
        this.helper = new HRBaseServiceHelper(entity);
        this.billField = billField;
    }

    /**
     * The new record starts VALID; earlier valid records of the bill stay valid until
     * terminateOthers runs.
     */
    protected Object save(long billId, long planId) {
        DynamicObject his = helper.generateEmptyDynamicObject();
        his.set(billField, billId);
        his.set("examplan", planId);
        his.set("status", ExamHisStatusEnum.VALID.getNumber());
        his.set("creator", RequestContext.get().getCurrUserId());
        his.set("createtime", new Date());
        return helper.saveOne(his);
    }

    /** Makes every other record of the bill invalid. */
    protected void terminateOthers(long billId, long keptRecordId) {
        // Only "status" is loaded, since it is the one field changed before the update.
        DynamicObject[] others = helper.query("status", new QFilter[]{new QFilter(billField, "=", billId),
                new QFilter("id", "!=", keptRecordId)});
        Arrays.stream(others).forEach(his -> his.set("status", ExamHisStatusEnum.INVALID.getNumber()));
        helper.update(others);
    }

    protected DynamicObject byId(String selectProperties, long id) {
        return helper.queryOne(selectProperties, id);
    }

    /** The newest valid record of the bill, or null. */
    public DynamicObject getLatestArrange(Long billId) {
        // Sorted by createtime, then id, both descending, so of two records created at the same
        // instant the higher id wins.
        return helper.queryOne("id,createtime", new QFilter[]{new QFilter(billField, "=", billId),
                new QFilter("status", "=", ExamHisStatusEnum.VALID.getNumber())}, "createtime desc,id desc");
    }
}
