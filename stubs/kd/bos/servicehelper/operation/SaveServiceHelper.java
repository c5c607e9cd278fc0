/* Stand-in for the host platform: saves bills into its in-memory store. */
package kd.bos.servicehelper.operation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    /** The stand-in's database: copies of the saved bills by entity name and id. */
    public static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            STORE.computeIfAbsent(bill.getDynamicObjectType().getName(), k -> new LinkedHashMap<>()).put(bill.getLong("id"), bill.copy());
        }
    }
}
