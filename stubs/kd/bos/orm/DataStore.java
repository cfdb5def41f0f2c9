// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** The in-memory database behind the host's save and query helpers: one table per entity. */
public final class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private DataStore() {
    }

    public static void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    /** Stores a copy of each row, giving new rows and entry rows their ids. */
    public static synchronized DynamicObject[] save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            table(row.getDataEntityType().getName()).put(row.getLong("id"), copy(row));
        }
        return rows;
    }

    private static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", newId());
        }
        row.getValues().values().stream().filter(DynamicObjectCollection.class::isInstance)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(DataStore::assignIds));
    }

    public static synchronized void delete(String entity, Object pk) {
        table(entity).remove(Long.valueOf(pk.toString()));
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<QFilter> all = filters == null ? List.of() : Arrays.stream(filters).filter(f -> f != null).toList();
        List<DynamicObject> found = table(entity).values().stream()
                .filter(row -> all.stream().allMatch(filter -> filter.test(row)))
                .map(DataStore::copy).collect(Collectors.toCollection(ArrayList::new));
        if (orderBy != null && !orderBy.isBlank()) {
            found.sort(comparator(orderBy));
        }
        return found;
    }

    /** The stored row with this id, in whichever table holds it: ids come from one counter. */
    public static synchronized DynamicObject find(Object id) {
        return !(id instanceof Number) ? null : TABLES.values().stream().map(table -> table.get(((Number) id).longValue()))
                .filter(row -> row != null).findFirst().map(DataStore::copy).orElse(null);
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject row = pk == null ? null : table(entity).get(Long.valueOf(pk.toString()));
        return row == null ? null : copy(row);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = Comparator.comparing(row -> (Comparable) row.get(words[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }

    /** Copies a row and its entry rows; references to other rows are shared. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType().getName());
        row.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
                ((DynamicObjectCollection) value).forEach(entry -> rows.add(copy(entry)));
            } else {
                copy.getValues().put(name, value);
            }
        });
        return copy;
    }
}
