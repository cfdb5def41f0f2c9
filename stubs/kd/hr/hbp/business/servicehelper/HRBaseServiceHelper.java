// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Reads and writes the rows of one entity in the in-memory store; select lists are not narrowed. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return query(select, filters, null);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalArray(select, filters, null);
    }

    /** Where the select names fields of an entry, one flat row per entry row, read as "entry.field". */
    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters, String orderBy) {
        List<String> prefixes = Arrays.stream(select.split(",")).filter(field -> field.contains("."))
                .map(field -> field.trim().split("\\.")[0]).toList();
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : query(select, filters, orderBy)) {
            // Only the first named entry that holds a collection is expanded, so a second entry in
            // the same select stays nested; a row with no such collection is kept as it is, while
            // a row whose entry collection is empty yields no rows at all.
            String entry = prefixes.stream().filter(name -> row.getValues().get(name) instanceof DynamicObjectCollection)
                    .findFirst().orElse(null);
            if (entry == null) {
                rows.add(row);
                continue;
            }
            for (DynamicObject entryRow : row.getDynamicObjectCollection(entry)) {
                // Each entry row gets its own copy of the parent row, in which the entry property
                // is replaced by that single entry row, so a row with three entry rows gives three
                // flat rows.
                DynamicObject flat = DataStore.copy(row);
                flat.getValues().put(entry, entryRow);
                rows.add(flat);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject queryOne(String select, Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return queryOne(select, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        return queryOne(select, filters, null);
    }

    /**
     * When several rows match, the first one in the store's order is returned and the rest are
     * dropped without error.
     */
    public DynamicObject queryOne(String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = DataStore.query(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        return queryOne(select, pk);
    }

    public DynamicObject queryOriginalOne(String select, QFilter[] filters) {
        return queryOne(select, filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne("", pk);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public boolean isExists(QFilter[] filters) {
        return queryOne("id", filters) != null;
    }

    public Object[] save(DynamicObject[] rows) {
        return DataStore.save(rows);
    }

    public Object saveOne(DynamicObject row) {
        return DataStore.save(row)[0];
    }

    public void update(DynamicObject[] rows) {
        DataStore.save(rows);
    }

    public void updateOne(DynamicObject row) {
        DataStore.save(row);
    }

    public void updateDataOne(DynamicObject row) {
        DataStore.save(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        DataStore.save(rows);
    }

    public void deleteOne(Object pk) {
        DataStore.delete(entityName, pk);
    }
}
