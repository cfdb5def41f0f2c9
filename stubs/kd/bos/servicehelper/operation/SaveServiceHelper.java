// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    public static void update(DynamicObject row) {
        DataStore.save(row);
    }
}
