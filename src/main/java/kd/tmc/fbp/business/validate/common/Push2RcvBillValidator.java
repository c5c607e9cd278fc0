/*
 * Rejects an operation on bills that already have downstream receipt bills (cas_recbill). The
 * first bill's entity name stands for the whole batch when the tracker helper is asked for target
 * bill numbers per source id. Receipt bills with billstatus G or F are excluded by the filter map,
 * and each bill with remaining receipt bills gets one error listing their numbers.
 */
package kd.tmc.fbp.business.validate.common;

import java.util.Arrays;
import java.util.Collections;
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
 * @Description 通用业务校验-校验是否已存在下游收款单
 */
public class Push2RcvBillValidator extends AbstractTmcBizOppValidator {

	@Override
	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
		String entityName = dataEntitys[0].getDataEntity().getDynamicObjectType().getName();
		Set<String> includeTargetEntitys = Collections.singleton("cas_recbill");
		List<Long> billIds = Arrays.stream(dataEntitys).map(d -> d.getDataEntity().getLong("id")).collect(Collectors.toList());
        Map<String, QFilter> filterMap = Collections.singletonMap("cas_recbill", new QFilter("billstatus", "not in", Arrays.asList("G", "F")));
		Map<Long, Map<String, List<String>>> targetBillNoMap = TmcBotpHelper.getTargetBillNoMap(entityName, billIds, null, includeTargetEntitys, filterMap);
		// No downstream receipt bills exist for any bill in the batch, so nothing is reported.
		if (targetBillNoMap.isEmpty()) {
			return;
		}
		
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			long billId = dataEntity.getDataEntity().getLong("id");
			// A bill with no map entry, or an empty list for cas_recbill, passes.
			Map<String, List<String>> billNoMap = targetBillNoMap.get(billId);
			if (EmptyUtil.isNoEmpty(billNoMap)) {
				List<String> billNos = billNoMap.get("cas_recbill");
				if (EmptyUtil.isNoEmpty(billNos)) {
					addErrorMessage(dataEntity, String.format(
							ResManager.loadKDString("已存在下游收款处理单据:%s。",
									"Push2RcvBillValidator_01", "tmc-fbp-business"),
							String.join(",", billNos)));
				}
			}
		}
	}
}
