/*
 * Flattens ORM rows into ordered maps of plain values, one map per row, so callers can read
 * results as maps. Reference fields become their primary key, and entry collections are dropped.
 */
package kd.tdc.cadm.bussiness.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CastUtils {
    private CastUtils() {
    }

    /**
     * One map per row. A reference gives its id both under its name and under name_id; entry
     * collections are left out.
     */
    public static List<Map<String, Object>> castDynamicToMap(DynamicObject[] rows) {
        // The list is sized to the row count. An empty array gives an empty list, and a null array
        // throws.
        List<Map<String, Object>> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> map = new LinkedHashMap<>();
            row.getValues().forEach((name, value) -> {
                // A reference is stored under two keys. For example, a field "org" that points at
                // row 5 gives org=5 and org_id=5, so a caller can read either key.
                if (value instanceof DynamicObject) {
                    Object id = ((DynamicObject) value).getPkValue();
                    map.put(name, id);
                    map.put(name + "_id", id);
                } else if (!(value instanceof DynamicObjectCollection)) {
                    map.put(name, value);
                }
            });
            result.add(map);
        }
        return result;
    }
}
