/* Stand-in for the host platform: queries the saved bills, one flat row for each header-with-entry row that meets every filter. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** Fields are "property [alias]"; each comes back under its alias, or else its property. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject bill : BusinessDataServiceHelper.bills(entityName)) {
            for (DynamicObject entry : BusinessDataServiceHelper.rows(bill, filters)) {
                DynamicObject row = new DynamicObject(entityName);
                for (String field : selectFields.split(",")) {
                    String[] names = field.trim().split("\\s+");
                    row.set(names[names.length - 1], QFilter.read(bill, entry, names[0]));
                }
                result.add(row);
            }
        }
        return result;
    }
}
