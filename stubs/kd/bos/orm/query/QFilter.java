/* Stand-in for the host platform: "=", "in" and "not in" conditions joined by and, tested in memory on a row of a bill's header and one entry. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row of the header and the entry (null for a bill without entries) meets every condition. */
    public boolean test(DynamicObject header, DynamicObject entry) {
        for (Object[] condition : conditions) {
            String value = String.valueOf(read(header, entry, (String) condition[0]));
            Collection<?> values = condition[2] instanceof Collection ? (Collection<?>) condition[2] : Collections.singleton(condition[2]);
            if (values.stream().anyMatch(v -> String.valueOf(v).equals(value)) == "not in".equals(condition[1])) {
                return false;
            }
        }
        return true;
    }

    /** A property of the row: "entry.x" is read from the entry, any other name from the header. */
    public static Object read(DynamicObject header, DynamicObject entry, String property) {
        int dot = property.indexOf('.');
        return dot < 0 ? header.get(property) : entry == null ? null : entry.get(property.substring(dot + 1));
    }
}
