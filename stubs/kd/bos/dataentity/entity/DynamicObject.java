// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.DataStore;

/** A bill or base data row: named properties, references to other rows and entry collections. */
public class DynamicObject extends DataEntityBase {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public EntityType getDataEntityType() {
        return new EntityType(entityName);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && !(value instanceof DynamicObject)) {
            name = name.substring(0, name.length() - 3);
        }
        values.put(name, value);
    }

    /** Reads a property; dotted paths walk references, "x.id" and "x_id" give a reference's id. */
    public Object get(String path) {
        Object current = this;
        for (String part : path.split("\\.")) {
            if (current instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) current;
                current = rows.isEmpty() ? null : rows.get(0);
            }
            if (!(current instanceof DynamicObject) && !"id".equals(part)) {
                current = DataStore.find(current);
            }
            if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).property(part);
            } else if (current != null && "id".equals(part)) {
                return current;
            } else {
                return null;
            }
        }
        return current;
    }

    private Object property(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject || value == null) {
            return (DynamicObject) value;
        }
        DynamicObject ref = DataStore.find(value);
        if (ref == null) {
            ref = new DynamicObject(name);
            ref.set("id", value);
        }
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(name);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && "1".equals(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
