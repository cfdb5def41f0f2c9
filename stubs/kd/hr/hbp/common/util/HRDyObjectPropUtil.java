// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {
    public static long getId(DynamicObject row) {
        return row == null ? 0L : row.getLong("id");
    }

    public static String getString(DynamicObject row, String name) {
        return row == null ? null : row.getString(name);
    }
}
