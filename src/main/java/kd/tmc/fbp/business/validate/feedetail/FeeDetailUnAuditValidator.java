/*
 * Blocks unauditing of business bills that fee bills (cfm_feebill) still depend on. All fee bill
 * rows whose entries point at the bills are queried flat, then grouped by source bill and by fee
 * bill. Two sets of offending fee bills are built: those the tracker reports, and those with a
 * non-empty fee source other than linked generation whose row has no source status. Each business
 * bill gets one message per offending fee bill linked to it.
 */
package kd.tmc.fbp.business.validate.feedetail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 服务包-反审核操作-校验服务类-检验费用明细是否存在后续单据
 */
public class FeeDetailUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // 定义集合，记录查询的所有业务单据
        Set<Long> bizBillIds = Arrays.stream(dataEntitys).map(s -> s.getDataEntity().getLong("id")).collect(Collectors.toSet());

        // 费用信息
        QFilter feeFilter = new QFilter("entry.srcbillid", "in", bizBillIds);
        // Unlike the audit check, no source status filter is applied, so every fee bill with a row
        // pointing at these bills is returned.
        DynamicObjectCollection feeBills = QueryServiceHelper.query("cfm_feebill",
                "id,billstatus,feesource,billno," +
                        "entry.srcstatus srcstatus," +
                        "entry.srcbillid srcbillid",
                new QFilter[]{feeFilter});

        if (EmptyUtil.isNoEmpty(feeBills)) {
            Map<Long, Set<Long>> bizBillGroup = feeBills.stream().collect(
                    Collectors.groupingBy(s -> s.getLong("srcbillid"),
                            Collectors.mapping(o -> o.getLong("id"), Collectors.toSet())));

            Map<Long, List<DynamicObject>> feeBillGroup = feeBills.stream().collect(
                    Collectors.groupingBy(s -> s.getLong("id")));

            // The tracker is asked once about each distinct fee bill, and the key set of its
            // result is treated as the fee bills that already have later business. In the next
            // statement, rows are tested one by one, so a single row with a filled, non-linked
            // source and an empty srcstatus marks its whole fee bill.
            Set<Long> feeTargetIds = BFTrackerServiceHelper.findDirtTargetBills("cfm_feebill", feeBillGroup.keySet().toArray(
                    new Long[0])).keySet();

            //已关联费用单据的业务单据ID集合
            Set<Long> foundFeeBizBillIds = bizBillGroup.keySet();
            //费用来源非关联生成且来源状态为空的费用单据
            Set<Long> errorFeeIds = feeBills.stream()
                    .filter(s -> EmptyUtil.isNoEmpty(s.getString("feesource")))
                    .filter(s -> !FeeSourceEnum.LINKGEN.getValue().equals(s.getString("feesource")))
                    .filter(s -> EmptyUtil.isEmpty(s.getString("srcstatus")))
                    .map(s->s.getLong("id"))
                    .collect(Collectors.toSet());

            for (ExtendedDataEntity extendedDataEntity : dataEntitys) {
                DynamicObject info = extendedDataEntity.getDataEntity();
                long bizBillId = info.getLong("id");
                // Bills that no fee bill row references pass without either check.
                if (foundFeeBizBillIds.contains(bizBillId)) {
                    Set<Long> feeBillIds = bizBillGroup.get(bizBillId);

                    //费用单据已有下游单据-不允许反审核----
                    if (EmptyUtil.isNoEmpty(feeTargetIds)){
                        // Copies are intersected so the shared sets stay whole for the next
                        // business bill.
                        Set<Long> tempSet = new HashSet<>(feeTargetIds);
                        tempSet.retainAll(feeBillIds);
                        for (Long feeId : tempSet) {
                            String feeBillno = feeBillGroup.get(feeId).get(0).getString("billno");
                            // The fee bill number is passed as the format argument of loadKDString
                            // and fills the %s.
                            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                                    "费用单据[%s]已做后续业务操作，请先处理。",
                                    "FeeDetailUnAuditValidator_01","tmc-fbp-business",feeBillno));
                        }
                    }

                    //关联了手工的费用明细-不允许反审核----
                    if (EmptyUtil.isNoEmpty(errorFeeIds)){
                        Set<Long> tempSet = new HashSet<>(errorFeeIds);
                        tempSet.retainAll(feeBillIds);
                        for (Long feeId : tempSet) {
                            String feeBillno = feeBillGroup.get(feeId).get(0).getString("billno");
                            // Same per-fee-bill message pattern, here for fee bills caught by the
                            // manual-source rule.
                            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                                    "该单据已被费用单据[%s]关联，请先解除关联。",
                                    "FeeDetailUnAuditValidator_02","tmc-fbp-business",feeBillno));
                        }
                    }
                }
            }
        }
    }

}
