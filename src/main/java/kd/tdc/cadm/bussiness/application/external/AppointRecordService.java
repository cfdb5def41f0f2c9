/*
 * Keeps appointment records in tdcs_appointrecord in step with nominate bills, and offers queries
 * over those records and over tdcs_relational rows. maintainAppointRecord is the entry point. It
 * always handles the dismissal side of the bill's current tenure first, and for appoint-kind bills
 * it then saves a new record with bizstatus "1". Dismissal either updates the matching active
 * record, found by appointid, or inserts a new one, and in both cases sets bizstatus to "0" and
 * dismissbillid. Records are linked back to bills through appointid, which holds the appointing
 * bill's id, and dismissbillid. The public queries select by these links and by bizstatus.
 */
package kd.tdc.cadm.bussiness.application.external;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;

public class AppointRecordService {
    private static final Log LOG = LogFactory.getLog(AppointRecordService.class);

    /**
     * Every read and write of appointment records in this class goes through this one helper bound
     * to tdcs_appointrecord.
     */
    private static final HRBaseServiceHelper APPOINT_RECORD_HELPER = new HRBaseServiceHelper("tdcs_appointrecord");

    /**
     * Used only by the relational query and save methods; the appointment-record maintenance never
     * touches it.
     */
    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper("tdcs_relational");

    /**
     * Any applykind other than the APPOINT number, including a null applykind, takes only the
     * dismissal branch. Both branches run the dismissal step, and the appoint branch runs it
     * before inserting the new record.
     */
    public void maintainAppointRecord(DynamicObject nominateBill) {
        // 提名申请类型是任命申请
        if (ApplyKindEnum.APPOINT.getNumber().equals(nominateBill.getString("applykind"))) {
            // 维护免职记录
            maintainAppointRecordByDismiss(nominateBill);
            // 保存任职记录
            saveAppointRecordByAppoint(nominateBill);
        } else {
            //维护免职数据
            maintainAppointRecordByDismiss(nominateBill);
        }
    }

    /**
     * 维护免职记录
     * @param nominateBill 提名申请单
     */
    private void maintainAppointRecordByDismiss(DynamicObject nominateBill) {
        // 当前正在任职中的申请
        DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
        // With no current tenure there is nothing to dismiss. For an appoint bill the caller still
        // goes on to save the new appointment record.
        if (dismissTenure == null) {
            LOG.info("maintainAppointRecordByDismiss dismissTenure is null");
            return;
        }
        // A zero id means the tenure has no linked appointment, so a new dismissal record is
        // inserted without querying.
        long appointId = dismissTenure.getLong("appoint.id");
        if (appointId == 0) {
            // 新增一条免职记录
            saveAppointRecordByDismiss(nominateBill, null);
        } else {
            // The lookup needs both a matching appointid and bizstatus "1". A record that is
            // already dismissed does not match, so the bill gets a fresh dismissal record instead
            // of updating that one.
            DynamicObject appointRecord = queryAppointRecordByAppointId(appointId);
            if (appointRecord == null) {
                // 新增一条免职记录
                saveAppointRecordByDismiss(nominateBill, null);
            } else {
                // 更新免职相关字段
                saveAppointRecordByDismiss(nominateBill, appointRecord);
            }
        }
    }

    /**
     * 新增一条任职记录
     * @param nominateBill 提名申请单
     */
    private void saveAppointRecordByAppoint(DynamicObject nominateBill) {
        // The new record takes its references from the bill's "a"-prefixed fields.
        // HRDyObjectPropUtil.getId reduces each of them to its id.
        long employeeId = nominateBill.getLong("employee.id");
        long nominateBillId = nominateBill.getLong("id");
        DynamicObject emptyRecord = APPOINT_RECORD_HELPER.generateEmptyDynamicObject();
        emptyRecord.set("person", nominateBill.getLong("person.id"));
        emptyRecord.set("employee", employeeId);
        emptyRecord.set("company", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("acompany")));
        emptyRecord.set("adminorg", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("aadminorg")));
        emptyRecord.set("position", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("aposition")));
        emptyRecord.set("job", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("ajob")));
        emptyRecord.set("standardposition", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("astandardposition")));
        emptyRecord.set("positiontype", nominateBill.getString("positiontype"));
        emptyRecord.set("appointdate", nominateBill.getDate("appointdate"));
        // appointtype is stored as an id through getDynObjField, so an empty appointtype becomes 0
        // rather than failing.
        emptyRecord.set("appointtype", getDynObjField(nominateBill, "appointtype", "id"));
        emptyRecord.set("appointreason", nominateBill.getString("appointreason"));
        emptyRecord.set("isprimappoint", nominateBill.getBoolean("isprimappoint"));
        // Storing this bill's id here lets queryAppointRecordByAppointId and
        // getTenureInfoByAppointId find the record later by the nominate bill id.
        emptyRecord.set("appointid", nominateBillId);
        emptyRecord.set("prepositivedate", nominateBill.getDate("prepositivedate"));
        emptyRecord.set("cadrecat", nominateBill.get("cadrecat"));
        emptyRecord.set("planenddate", nominateBill.getDate("planenddate"));
        emptyRecord.set("creator", RequestContext.get().getCurrUserId());
        emptyRecord.set("createtime",  new Date());
        // Per the query comments, "1" marks the record as currently in office.
        // queryEffectiveAppointRecordByEmployee and the appoint lookups filter on this value.
        emptyRecord.set("bizstatus", "1");
        emptyRecord.set("apptreasongroup",nominateBill.getDynamicObject("apptreasongroup"));
        emptyRecord.set("apostype",nominateBill.getDynamicObject("apostype"));
        emptyRecord.set("empposrel",nominateBill.getDynamicObject("empposrel"));
        // 新增记录
        APPOINT_RECORD_HELPER.save(new DynamicObject[]{emptyRecord});
        LOG.info("maintainAppointRecord#saveAppointRecord#success , billNo:{}", nominateBill.getString("billno"));
    }

    /**
     * 更新失效的任命记录的免职信息
     * @param dismissBill 免职申请
     * @param appointRecord  生效的任命记录
     */
    private void saveAppointRecordByDismiss(DynamicObject dismissBill, DynamicObject appointRecord) {
        // When no active record was found, a fresh record is built. It carries only the dismissal
        // fields set below, and its appointment fields stay empty.
        long employeeId = dismissBill.getLong("employee.id");
        long dismissBillId = dismissBill.getLong("id");
        if (appointRecord == null) {
            appointRecord = APPOINT_RECORD_HELPER.generateEmptyDynamicObject();
        }
        // On an existing record these two lines replace the stored creator and creation time with
        // the current user and the current time.
        appointRecord.set("creator", RequestContext.get().getCurrUserId());
        appointRecord.set("createtime",  new Date());
        appointRecord.set("person", dismissBill.getLong("person.id"));
        appointRecord.set("employee", employeeId);
        // Setting "0" removes the record from every bizstatus "1" query. It also makes the record
        // reachable through queryAppointRecordByDismissId, together with dismissbillid.
        appointRecord.set("bizstatus", "0");
        appointRecord.set("dismissbillid", dismissBillId);
        // The dismissal reason group, reason and type are read from the bill's appointment-named
        // fields, the same ones the appointment path copies.
        appointRecord.set("dismissreasongroup", dismissBill.getDynamicObject("apptreasongroup"));
        appointRecord.set("dismissreason", dismissBill.getString("appointreason"));
        appointRecord.set("dismisstype", dismissBill.getDynamicObject("appointtype"));
        appointRecord.set("dpostype",dismissBill.getDynamicObject("dpostype"));
        // 实际免职日期(离职申请单为实际离职日期)
        appointRecord.set("dismissdate", dismissBill.get("appointenddate"));
        // The same save call inserts a generated record or updates the loaded one.
        APPOINT_RECORD_HELPER.save(new DynamicObject[]{appointRecord});
        LOG.info("maintainAppointRecord#saveAppointRecordByDismiss#success , billNo:{}", dismissBill.getString("billno"));
    }

    /**
     * 根据任命记录任命单据id查询任职记录 已任职
     * @param appointId 任命记录任命单据id
     * @return 任职历史对象
     *
     */
    private DynamicObject queryAppointRecordByAppointId(long appointId) {
        //任命记录任命单据id相同
        QFilter appointIdFilter = new QFilter("appointid", QCP.equals, appointId);
        //当前任职状态为已任职
        QFilter bizStatusFilter = new QFilter("bizstatus", QCP.equals, "1");
        // Returns the single matching active record, or null. The caller treats null as "insert a
        // new dismissal record".
        return APPOINT_RECORD_HELPER.loadDynamicObject(new QFilter[]{appointIdFilter, bizStatusFilter});
    }

    /**
     * 根据员工id查询任职记录 已任职
     * @param employeeList 员工id
     * @return 任职历史对象
     *
     */
    public  DynamicObject[]  queryEffectiveAppointRecordByEmployee(List<Long> employeeList) {
        //员工id相同
        QFilter employeeFilter = new QFilter("employee", QCP.in,employeeList);

        //当前任职状态为已任职
        QFilter bizStatusFilter = new QFilter("bizstatus", QCP.equals, "1");

        // Matches any of the given employees, but only records with bizstatus "1", and returns
        // just the listed columns.
        return  APPOINT_RECORD_HELPER.query("person,company,employee,position,appointdate,planenddate,appointid,prepositivedate,cadrecat,positiontype,job,standardposition,createtime",new QFilter[]{employeeFilter, bizStatusFilter});
    }

    /**
     * 获取引用字段的属性值：字段为空时返回0
     * @param dynObj 单据
     * @param fieldKey 字段名称
     * @param mapKey 属性名称
     * @return 属性值
     */
    private long getDynObjField (DynamicObject dynObj, String fieldKey, String mapKey) {
        // Returns the referenced object's mapKey value, or 0 when the reference is empty. For
        // example, an unset appointtype yields 0L and a set one yields its "id".
        return Optional.ofNullable(dynObj.getDynamicObject(fieldKey)).map(item -> item.getLong(mapKey)).orElse(0L);
    }

    /**
     * 获取任命记录数据
     * @param pageCode 页面标识
     * @return 任命记录数组
     */
    public DynamicObject[] getDataForPersonResumeEntry(String pageCode, QFilter[] qFilters, String orderBy){
        // Only the "tdcs_appointrecord" page code queries. Any other code gives an empty array,
        // never null. pageCode must not be null because equals is called on it.
        if(pageCode.equals("tdcs_appointrecord")){
            return APPOINT_RECORD_HELPER.query(qFilters, orderBy);
        }
        return new DynamicObject[0];
    }

    /**
     * 根据任命ID(任职记录ID)获取任期记录
     * @param appointId 任命id
     * @return DynamicObject 任期记录
     */
    public DynamicObject getTenureInfoByAppointId(long appointId){
        // There is no bizstatus filter here, so a dismissed record with this appointid can also be
        // returned. Only appointdate and planenddate are loaded.
        QFilter[] qFilters = new QFilter[]{new QFilter("appointid", QCP.equals,appointId)};
        String selectField = "appointdate,planenddate";
        return APPOINT_RECORD_HELPER.queryOne(selectField,qFilters);
    }

    /**
     * 保存任职记录
     * @param appointRecords 任职记录数组
     */
    public void save(DynamicObject[] appointRecords) {
        // The array is passed to the helper as given. Whether each element is inserted or updated
        // is left to the helper.
        APPOINT_RECORD_HELPER.save(appointRecords);
    }

    /**
     * 查询标准岗位变更记录
     * @param  empPosIds empposrel
     */
    public DynamicObject[]  queryRelationByEmpPosIds(List<Object> empPosIds) {
        // Only relations still marked ispull = false for the given empposrel ids are returned,
        // with the fields needed to mark them pulled.
        return RELATIONAL_SERVICE.query("id,empposrel,ispull,pulltime",
                new QFilter[] { new QFilter("empposrel", QCP.in, empPosIds),new QFilter("ispull",QCP.equals,false) });
    }

    /**
     * 保存变更记录
     * @param  relations 变更记录
     */
    public void updateRelation(DynamicObject[]  relations) {
         // The records are persisted exactly as the caller left them, through the tdcs_relational
         // helper.
         RELATIONAL_SERVICE.save(relations);
    }

    /**
     * 根据离职单据查询任职记录
     * @param dismissBillId id
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject queryAppointRecordByDismissId( String selectProperties, long dismissBillId) {
        //当前任职状态为免职状态
        QFilter bizStatusFilter = new QFilter("bizstatus", QCP.equals, "0");
        //免职单据id
        QFilter dismissBillIdFilter = new QFilter("dismissbillid", QCP.equals, dismissBillId);
        // Finds the dismissed record (bizstatus "0") that the given dismissal bill wrote into
        // dismissbillid.
        return APPOINT_RECORD_HELPER.queryOne(selectProperties, new QFilter[] { bizStatusFilter, dismissBillIdFilter });
    }

    /**
     * 根据任命单据获取已任职记录
     * @param  nominateBillId 任命记录id
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject queryAppointRecordByAppointId(String selectProperties, long nominateBillId) {
        //当前任职状态为已任职状态
        QFilter bizStatusFilter = new QFilter("bizstatus", QCP.equals, "1");
        //任命记录id
        QFilter appointIdFilter = new QFilter("appointid", QCP.equals, nominateBillId);
        // Combined with bizstatus "1", this returns the record only while it is still active.
        return APPOINT_RECORD_HELPER.queryOne(selectProperties, new QFilter[] { bizStatusFilter, appointIdFilter });
    }

    /**
     * 根据任命单据ids查询任职记录
     * @param  nominateBillIds 任命记录ids
     * @return 任职记录数组
     */
    public DynamicObject[]  queryAppointRecordByAppointIds(String selectProperties, List<Long> nominateBillIds) {
        //任命记录ids
        QFilter appointIdFilter = new QFilter("appointid", QCP.in, nominateBillIds);
        // No bizstatus filter is applied, so both active and dismissed records for these bills are
        // returned.
        return APPOINT_RECORD_HELPER.query(selectProperties,  new QFilter[] { appointIdFilter });
    }

    public DynamicObject[]  queryAllAppointRecordData(String selectProperties) {
        // No filter is passed, so every appointment record is read with the requested properties.
        return APPOINT_RECORD_HELPER.query(selectProperties, null);
    }
}
