package kd.tdc.cadm.bussiness.domain.review.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;

/** Review records ("cadm_reviewhis"): one per review round of a review bill; only the newest is valid. */
public class ReviewHisDomainService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("cadm_reviewhis");

    public DynamicObject createEmptyDynamic() {
        return HELPER.generateEmptyDynamicObject();
    }

    public Object[] add(DynamicObject[] records) {
        return HELPER.save(records);
    }

    /** Makes the records of the review bills invalid, before a new round is added. */
    public void updateStatusByReviewIds(List<Object> reviewIds) {
        DynamicObject[] records = HELPER.query("status", new QFilter[]{new QFilter("review", "in", reviewIds)});
        Arrays.stream(records).forEach(record -> record.set("status", ExamHisStatusEnum.INVALID.getNumber()));
        HELPER.update(records);
    }

    public DynamicObject getReviewHisByRecordId(String selectProperties, Object recordId) {
        return HELPER.queryOne(selectProperties, recordId);
    }
}
