/*
 * Application-layer facade for cadre resumes over CadreResumeDomainService. Each public method
 * creates its own domain service instance and forwards to it, so calls share no state. Only
 * batchSave adds logic of its own. Before persisting, it splits resumes into new and existing
 * records by id and runs setSeq over each entry collection. setSeq renumbers rows from 1 and fills
 * display text for graduation and work end dates.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.domain.resume.service.CadreResumeDomainService;

public class CadreResumeApplicationService {

    private static final Log LOG = LogFactory.getLog(CadreResumeApplicationService.class);

    public DynamicObject newDynamic() {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.newDynamic();
    }

    public DynamicObjectCollection newEducationEntry(DynamicObject resume){
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.emptyEducationEntry(resume);
    }

    public DynamicObjectCollection newWorkEntry(DynamicObject resume){
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.emptyWorkEntry(resume);
    }
    public DynamicObjectCollection newFamilyEntry(DynamicObject resume){
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.emptyFamilyEntry(resume);
    }

    public DynamicObjectCollection emptyEntry(DynamicObject resume, String entryEntity){
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.emptyEntry(resume, entryEntity);
    }

    public DynamicObject[] queryByPersonId(Long personId) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.queryByPersonId(personId);
    }

    /**
     * An id of 0 marks a record not yet persisted, so it goes to addList; any other id goes to
     * updateList. Entries are prepared in the same pass, and new records are then saved in one
     * call before existing ones in a second. An empty input still makes two save calls, each with
     * an empty array.
     */
    public void batchSave(DynamicObject[] dynamicObject) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        List<DynamicObject> addList = Lists.newArrayList();
        List<DynamicObject> updateList = Lists.newArrayList();
        Arrays.stream(dynamicObject).forEach(dynamic -> {
            long id = dynamic.getLong("id");
            if(0 == id){
                addList.add(dynamic);
            }else {
                updateList.add(dynamic);
            }
            // The three resume entries honour the usersaved flag, while adminorgrightentity passes
            // false and so is renumbered on every save.
            setSeq(dynamic, "learnentryentity", true);
            setSeq(dynamic, "workentryentity", true);
            setSeq(dynamic, "familyentryentity", true);
            setSeq(dynamic, "adminorgrightentity", false);
        });
        // 1.新增单据
        cadreResumeDomainService.batchSave(addList.toArray(new DynamicObject[0]));
        // 2.编辑单据
        cadreResumeDomainService.batchSave(updateList.toArray(new DynamicObject[0]));
    }

    /**
     * Unlike batchSave, this saves all records in one call without splitting them or touching
     * their entries.
     */
    public void commonBatchSave(DynamicObject[] dynamicObject){
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        cadreResumeDomainService.batchSave(dynamicObject);
    }

    /**
     * Renumbers one entry collection and, for the learning and work entries, writes display text
     * for the end date. When ifCareSave is set and the resume has usersaved true, it returns
     * before any change, so stored seq and change values stay as they are.
     */
    private void setSeq(final DynamicObject dynamic, final String entryName, final boolean ifCareSave) {
        DynamicObjectCollection entryEntity = dynamic.getDynamicObjectCollection(entryName);
        // 需关注用户保存状态且用户已保存时，不重新处理分录
        if (ifCareSave && dynamic.getBoolean("usersaved")) {
            return;
        }
        // The localized label is loaded once per call and shared by every row without a real end
        // date.
        LocaleString toNow = ResManager.getLocaleString("至今", "CadreResumeApplicationService_0", "tdc-cadm-business");
        if (!CollectionUtils.isEmpty(entryEntity)) {
            // Rows get seq 1, 2, 3 in collection order. An AtomicInteger is used because the
            // lambda cannot reassign a local int.
            AtomicInteger index = new AtomicInteger(1);
            entryEntity.forEach(obj -> {
                obj.set("seq", index.get());
                index.addAndGet(1);
                if ("learnentryentity".equals(entryName)){
                    Date graduationDate = obj.getDate("gradutiondate");
                    //最大时间判断处理
                    try {
                        // A missing graduation date and the day 2999-12-31 both count as
                        // open-ended and get the label. Any other date is stored as text, for
                        // example 2019-07-01 becomes "2019-07-01".
                        if (null == graduationDate || HRDateTimeUtils.dayEquals(graduationDate, HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd"))) {
                            obj.set("learnchangevalue", toNow);
                        }else {
                            obj.set("learnchangevalue", HRDateTimeUtils.format(graduationDate , "yyyy-MM-dd"));
                        }
                    } catch (ParseException e) {
                        // The exception can only come from parsing the fixed sentinel literal; it
                        // is logged, and the row's change value is left unchanged.
                        LOG.error("learnentryentity parse max date error ", e);
                    }
                }
                // Same rule as for the learning entry, applied to enddate and workchangevalue.
                if ("workentryentity".equals(entryName)){
                    Date endDate = obj.getDate("enddate");
                    try {
                        if (null == endDate || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd"))) {
                            obj.set("workchangevalue", toNow);
                        }else {
                            obj.set("workchangevalue", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
                        }
                    } catch (ParseException e) {
                        LOG.error("workentryentity parse max date error ", e);
                    }
                }
            });
        }
    }

    public DynamicObject[] getNeedUpdateManagerLenData() {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.getNeedUpdateManagerLenData();
    }

    public DynamicObject queryEntryEntityById(final String selectProperties, final Object pkId) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.queryEntryEntityById(selectProperties, pkId);
    }

    public DynamicObject[] queryBills(final String selectProperties, final List<Object> pkIds) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.queryBills(selectProperties, pkIds);
    }

    public DynamicObject queryMarryStatus(final Object pkId) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.queryMarryStatus(pkId);
    }

    public DynamicObject getWriteAndApproveInfo(final Object pkId) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.getWriteAndApproveInfo(pkId);
    }

    public DynamicObject[] queryByPersonIds(final List<Long> personIdList) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();
        return cadreResumeDomainService.queryByPersonIds(personIdList);
    }
}
