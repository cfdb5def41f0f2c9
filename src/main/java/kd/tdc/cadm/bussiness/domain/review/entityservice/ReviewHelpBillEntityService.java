/*
 * Wraps read and write access to the cooperation bill entity "cadm_reviewhelpbill" through one
 * shared HRBaseServiceHelper. It offers id-list lookups, filtered queries, batch updates, an
 * existence check and a send-time stamp. ReviewBillDomainService creates an instance for each call
 * and routes all its cooperation-bill work through it.
 */
package kd.tdc.cadm.bussiness.domain.review.entityservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReviewHelpBillEntityService {
    /**
     * Static, so every instance of the service uses this same helper bound to the
     * cadm_reviewhelpbill entity.
     */
    private static final HRBaseServiceHelper REVIEW_HELP_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewhelpbill");

    /**
     * 批量查合作单
     */
    public DynamicObject[] queryOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) { 

        QFilter idFilter = new QFilter("id", "in", pkIds);

        return REVIEW_HELP_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 更新发送消息时间
     */
    public void updateSendMsgTime(Long entryId) {
        QFilter reviewFilter = new QFilter("id", "=", entryId);

        // Loads only the sendtime field of the bill whose id equals entryId, overwrites it with
        // the current time, and writes that single object back with updateDataOne.
        DynamicObject entry = REVIEW_HELP_BILL_REPOSITORY.queryOne("sendtime",reviewFilter);

        Date date = new Date();

        entry.set("sendtime", date);

        REVIEW_HELP_BILL_REPOSITORY.updateDataOne(entry);
    }

    /**
     * 查
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return REVIEW_HELP_BILL_REPOSITORY.query(selectProperties, filters);
    }

    /**
     * 更新
     */
    public void update(DynamicObject[] bills) {
        REVIEW_HELP_BILL_REPOSITORY.update(bills);
    }

    /**
     * 是否已经存在合作单
     */
    public boolean ifExistReviewHelp(QFilter[] qFilters) {
        return REVIEW_HELP_BILL_REPOSITORY.isExists(qFilters);
    }
}
