/*
 * Creates, queries and saves cadre resumes through one HRBaseServiceHelper on "cadm_cadreresume".
 * The entry helpers clear one of the three entry collections in place and return that same
 * collection, so a caller refills it and then saves the resume with batchSave. The queries select
 * resumes by person, by id, or all resumes that have a management start date.
 */
package kd.tdc.cadm.bussiness.domain.resume.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Cadre resumes ("cadm_cadreresume") with their education, work and family entries. */
public class CadreResumeDomainService {
    private static final HRBaseServiceHelper RESUME = new HRBaseServiceHelper("cadm_cadreresume");

    public DynamicObject newDynamic() {
        return RESUME.generateEmptyDynamicObject();
    }

    public DynamicObjectCollection emptyEducationEntry(DynamicObject resume) {
        return emptyEntry(resume, "learnentryentity");
    }

    public DynamicObjectCollection emptyWorkEntry(DynamicObject resume) {
        return emptyEntry(resume, "workentryentity");
    }

    public DynamicObjectCollection emptyFamilyEntry(DynamicObject resume) {
        return emptyEntry(resume, "familyentryentity");
    }

    /** Clears the entry of the resume and gives it back. */
    public DynamicObjectCollection emptyEntry(DynamicObject resume, String entryEntity) {
        // The collection belongs to the resume, so clearing it changes the resume in memory;
        // nothing is written until the resume is saved.
        DynamicObjectCollection entry = resume.getDynamicObjectCollection(entryEntity);
        entry.clear();
        return entry;
    }

    public DynamicObject[] queryByPersonId(Long personId) {
        // An empty select string is passed, and a person may match several resumes, so an array is
        // returned.
        return RESUME.query("", new QFilter[]{new QFilter("person", "=", personId)});
    }

    public DynamicObject[] queryByPersonIds(List<Long> personIds) {
        return RESUME.query("", new QFilter[]{new QFilter("person", "in", personIds)});
    }

    public void batchSave(DynamicObject[] resumes) {
        RESUME.save(resumes);
    }

    /** Resumes whose management length counts from a start date, so it grows with time. */
    public DynamicObject[] getNeedUpdateManagerLenData() {
        // Only the two fields are selected, and rows with a null start date are left out.
        return RESUME.query("managerlen,managestartdate", new QFilter[]{new QFilter("managestartdate", "is not null", null)});
    }

    /**
     * Reads one resume by primary key with the given select properties.
     */
    public DynamicObject queryEntryEntityById(String selectProperties, Object pkId) {
        return RESUME.queryOne(selectProperties, pkId);
    }

    public DynamicObject[] queryBills(String selectProperties, List<Object> pkIds) {
        return RESUME.query(selectProperties, new QFilter[]{new QFilter("id", "in", pkIds)});
    }

    /**
     * Selects only marrystatus of one resume, read by primary key.
     */
    public DynamicObject queryMarryStatus(Object pkId) {
        return RESUME.queryOne("marrystatus", pkId);
    }

    /**
     * Selects only the writer and approver fields with their dates for one resume.
     */
    public DynamicObject getWriteAndApproveInfo(Object pkId) {
        return RESUME.queryOne("writer,writedate,approver,approvedate", pkId);
    }
}
