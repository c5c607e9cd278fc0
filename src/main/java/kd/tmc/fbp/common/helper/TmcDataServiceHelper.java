/*
 * Loads bills by passing the entity name, selected properties and filters straight to the
 * platform's BusinessDataServiceHelper and returning its array.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 数据服务帮助类
 */
public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }
}
