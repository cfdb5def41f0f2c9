package kd.tdc.cadm.bussiness.domain.brew.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The candidate entries of a brew bill. */
public class BrewEntryEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("cadm_brewbill");

    /** The bill's "entryentity" rows; empty when the bill does not exist. */
    public DynamicObjectCollection getBrewEntry(long brewId) {
        DynamicObject brewBill = HELPER.queryOne("entryentity", brewId);
        return brewBill == null ? new DynamicObjectCollection("entryentity") : brewBill.getDynamicObjectCollection("entryentity");
    }
}
