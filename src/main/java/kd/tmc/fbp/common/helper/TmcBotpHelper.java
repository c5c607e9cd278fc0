package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * @Description 单据转换帮助类
 */
public class TmcBotpHelper {

    /**
     * For each of the bills with direct downstream bills of an included, not excluded (null excludes none) entity that
     * meet that entity's filter in filterMap: the downstream bill numbers by entity name. Bills without any are absent.
     */
    public static Map<Long, Map<String, List<String>>> getTargetBillNoMap(String entityName, List<Long> billIds,
            Set<String> excludeTargetEntitys, Set<String> includeTargetEntitys, Map<String, QFilter> filterMap) {
        Map<Long, Map<String, List<String>>> targetBillNoMap = new HashMap<>();
        BFTrackerServiceHelper.findDirtTargetBills(entityName, billIds.toArray(new Long[0])).forEach((billId, targets) ->
                targets.forEach((targetEntity, targetIds) -> {
                    if (!includeTargetEntitys.contains(targetEntity)
                            || excludeTargetEntitys != null && excludeTargetEntitys.contains(targetEntity)) {
                        return;
                    }
                    QFilter idFilter = new QFilter("id", "in", targetIds);
                    QFilter filter = filterMap.get(targetEntity);
                    for (DynamicObject target : TmcDataServiceHelper.load(targetEntity, "billno",
                            filter == null ? idFilter.toArray() : new QFilter[]{idFilter, filter})) {
                        targetBillNoMap.computeIfAbsent(billId, k -> new HashMap<>())
                                .computeIfAbsent(targetEntity, k -> new ArrayList<>()).add(target.getString("billno"));
                    }
                }));
        return targetBillNoMap;
    }
}
