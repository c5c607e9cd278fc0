/* Stand-in for the host platform: a bill or an entry row of a named entity type, its properties held in memory by name. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.type = new DynamicObjectType(entityName);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A copy with copies of its entry rows, as the host stores and hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type.getName());
        values.forEach((name, value) -> copy.set(name, value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).stream().map(DynamicObject::copy).collect(Collectors.toCollection(DynamicObjectCollection::new))
                : value));
        return copy;
    }
}
