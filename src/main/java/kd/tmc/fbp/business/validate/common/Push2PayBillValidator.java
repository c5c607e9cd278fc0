/*
 * Rejects an operation on bills that already have downstream payment bills (cas_paybill), unless
 * the batch is of an excluded type. The first bill's entity name is used for the whole batch. The
 * tracker helper returns target bill numbers per source bill id, and each bill with any remaining
 * payment bill numbers gets one error listing them.
 */
package kd.tmc.fbp.business.validate.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 通用业务校验-校验是否已存在下游付款单
 */
public class Push2PayBillValidator extends  AbstractTmcBizOppValidator {
    /**
     * Entity types that validate skips entirely; only the first bill's type is checked against it.
     */
    private static final Set<String> EXCLUDE_ENTITYS = new HashSet<>(Collections.singleton("tm_businessbill"));

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        String entityName = dataEntitys[0].getDataEntity().getDynamicObjectType().getName();
        if (EXCLUDE_ENTITYS.contains(entityName)) {
            return;
        }
        Set<String> includeTargetEntitys = Collections.singleton("cas_paybill");
        List<Long> billIds = Arrays.stream(dataEntitys).map(d -> d.getDataEntity().getLong("id")).collect(Collectors.toList());
        // Payment bills whose billstatus is G or F are filtered out of the lookup, so only the
        // others block the operation.
        Map<String, QFilter> filterMap = Collections.singletonMap("cas_paybill", new QFilter("billstatus", "not in", Arrays.asList("G", "F")));
        Map<Long, Map<String, List<String>>> targetBillNoMap = TmcBotpHelper.getTargetBillNoMap(entityName, billIds, null, includeTargetEntitys, filterMap);
        // No bill in the batch has a matching payment bill, so nothing is reported.
        if (targetBillNoMap.isEmpty()) {
            return;
        }

        for (ExtendedDataEntity dataEntity : dataEntitys) {
            long billId = dataEntity.getDataEntity().getLong("id");
            Map<String, List<String>> billNoMap = targetBillNoMap.get(billId);
            if (EmptyUtil.isNoEmpty(billNoMap)) {
                List<String> billNos = billNoMap.get("cas_paybill");
                if (EmptyUtil.isNoEmpty(billNos)) {
                    // The numbers are comma-joined into one message per bill, for example two
                    // payment bills give their two numbers separated by a comma.
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("已存在下游付款处理单据:%s。","Push2PayBillValidator_01","tmc-fbp-business"),  String.join(",", billNos)));
                }
            }
        }
    }
}
