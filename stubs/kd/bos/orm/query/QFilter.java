// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

/** A filter on a property path, joined with others by and/or, evaluated against in-memory rows. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject row) {
        boolean result = matchSelf(row) && ands.stream().allMatch(filter -> filter.test(row));
        return result || ors.stream().anyMatch(filter -> filter.test(row));
    }

    private boolean matchSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property.split("\\."), 0, found);
        boolean negative = "!=".equals(cp) || "not in".equals(cp) || "<>".equals(cp);
        return negative ? found.stream().allMatch(this::compare) : found.stream().anyMatch(this::compare);
    }

    private static void collect(Object current, String[] parts, int index, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                found.add(null);
            }
            rows.forEach(row -> collect(row, parts, index, found));
            return;
        }
        if (index == parts.length) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
            return;
        }
        if (!(current instanceof DynamicObject) && !"id".equals(parts[index])) {
            current = DataStore.find(current);
        }
        if (current instanceof DynamicObject) {
            Object next = ((DynamicObject) current).get(parts[index]);
            collect(next, parts, index + 1, found);
        } else {
            found.add(current != null && "id".equals(parts[index]) ? current : null);
        }
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(item -> same(actual, item));
            case "not in":
                return values().stream().noneMatch(item -> same(actual, item));
            case ">":
                return actual != null && order(actual) > 0;
            case ">=":
                return actual != null && order(actual) >= 0;
            case "<":
                return actual != null && order(actual) < 0;
            case "<=":
                return actual != null && order(actual) <= 0;
            case "is null":
                return same(actual, null);
            case "is not null":
                return !same(actual, null);
            default:
                // Operators outside this switch, such as "like", throw here, whereas the
                // platform's QFilter accepts them.
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    private int order(Object actual) {
        if (value == null) {
            return 1;
        }
        if (actual instanceof Date && value instanceof Date) {
            return ((Date) actual).compareTo((Date) value);
        }
        if (actual instanceof Number && value instanceof Number) {
            return Double.compare(((Number) actual).doubleValue(), ((Number) value).doubleValue());
        }
        return actual.toString().compareTo(value.toString());
    }

    static String norm(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
            return String.valueOf(((Number) value).longValue());
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value == null ? null : value.toString();
    }

    private static boolean same(Object actual, Object expected) {
        String left = norm(actual);
        String right = norm(expected);
        if (left == null || right == null) {
            String other = left == null ? right : left;
            return other == null || "0".equals(other) || other.isEmpty();
        }
        return Objects.equals(left, right);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands) + (ors.isEmpty() ? "" : " or " + ors);
    }
}
