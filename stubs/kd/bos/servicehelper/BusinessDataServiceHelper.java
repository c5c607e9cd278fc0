/* Stand-in for the host platform: loads copies of the saved bills, whole with their entries, of which some row meets every filter. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return bills(entityName).stream().filter(bill -> !rows(bill, filters).isEmpty())
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    static Collection<DynamicObject> bills(String entityName) {
        return SaveServiceHelper.STORE.getOrDefault(entityName, Collections.<Long, DynamicObject>emptyMap()).values();
    }

    /** The entries of the bill whose row meets every filter; a bill without entries is one row of its header (null). */
    static List<DynamicObject> rows(DynamicObject bill, QFilter[] filters) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entry");
        List<DynamicObject> rows = entries.isEmpty() ? Collections.singletonList(null) : entries;
        return rows.stream().filter(entry -> Arrays.stream(filters).allMatch(f -> f.test(bill, entry))).collect(Collectors.toList());
    }
}
