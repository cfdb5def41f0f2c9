// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** The rows of an entry entity or a multi-valued base data field. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final String entityName;

    public DynamicObjectCollection() {
        this("entry");
    }

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entityName);
        add(row);
        return row;
    }
}
