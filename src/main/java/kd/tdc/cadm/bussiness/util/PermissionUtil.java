package kd.tdc.cadm.bussiness.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Data permission: the organisations a user may see for an entity and permission item. */
public class PermissionUtil {
    private static final HRBaseServiceHelper PERM_HELPER = new HRBaseServiceHelper("cadm_dataperm");

    private PermissionUtil() {
    }

    /**
     * Gives a mutable list of filters. A user with a data permission row for the entity and item
     * sees the bills of its organisations; a user without one is not limited.
     */
    public static List<QFilter> getPermissionQFilter(String entityNumber, long userId, String permItemId) {
        List<QFilter> filters = new ArrayList<>();
        QFilter[] permFilters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entityNumber),
                new QFilter("permitem", "=", permItemId)};
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject perm : PERM_HELPER.query("org", permFilters)) {
            orgIds.add(perm.getLong("org"));
        }
        if (!orgIds.isEmpty()) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        return filters;
    }
}
