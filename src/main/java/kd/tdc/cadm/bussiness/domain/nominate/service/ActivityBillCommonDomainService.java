package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The handlers of an activity bill: a multi-valued user field, one row per user ("fbasedataid"). */
public class ActivityBillCommonDomainService {
    /** Replaces the bill's "handler" rows with the given users. */
    public void setActivityBillHandler(DynamicObject bill, List<Long> userIds) {
        DynamicObjectCollection handlers = bill.getDynamicObjectCollection("handler");
        handlers.clear();
        userIds.stream().filter(Objects::nonNull).distinct()
                .forEach(userId -> handlers.addNew().set("fbasedataid_id", userId));
    }

    /** The user ids in a multi-valued user field of the bill. */
    public List<Long> getActivityHandlerIds(DynamicObject bill, String fieldName) {
        return bill.getDynamicObjectCollection(fieldName).stream()
                .map(row -> row.getLong("fbasedataid_id"))
                .filter(id -> id != 0L)
                .collect(Collectors.toList());
    }
}
