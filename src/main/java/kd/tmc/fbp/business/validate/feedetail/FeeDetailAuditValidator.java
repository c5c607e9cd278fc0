/*
 * Before business bills are audited, checks that the fee detail amounts taken from linked fee
 * bills (cfm_feebill) do not exceed each fee bill's remaining amount. One flat query returns rows
 * that carry both header and entry fields, limited to entries whose source is one of the bills and
 * whose source status is in FeeDetailBillProp.ENTRY_SRCSTATUS_VALUE. The rows are grouped three
 * ways: by source bill, by fee bill with summed amounts, and by fee bill with the raw rows. Every
 * business bill in the batch that links to a failing fee bill gets an error for it.
 */
package kd.tmc.fbp.business.validate.feedetail;

import java.math.BigDecimal;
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
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.property.FeeDetailBillProp;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 服务包-审核操作-校验关联费用明细的剩余费用金额
 */
public class FeeDetailAuditValidator extends AbstractTmcBizOppValidator {

    /**操作验证*/
    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        //当前业务单据ID集合
        Set<Long> bizBillIds = Arrays.stream(dataEntitys).map(s -> s.getDataEntity().getLong("id")).collect(Collectors.toSet());

        QFilter feeFilter = new QFilter("entry.srcbillid", "in", bizBillIds).and(
                "entry.srcstatus", "in", FeeDetailBillProp.ENTRY_SRCSTATUS_VALUE);

        DynamicObjectCollection feeBills = QueryServiceHelper.query("cfm_feebill",
                "id,billno,enpayamt," +
                        "entry.srcstatus srcstatus," +
                        "entry.srcbillid srcbillid," +
                        "entry.feedetailamt feedetailamt",
                new QFilter[]{feeFilter});

        if (EmptyUtil.isNoEmpty(feeBills)){
            // Maps each source business bill id to the set of fee bills holding rows for it.
            Map<Long, Set<Long>> bizBillGroup = feeBills.stream().collect(Collectors.groupingBy(s -> s.getLong("srcbillid"),
                    Collectors.mapping(o -> o.getLong("id"), Collectors.toSet())));

            // Sums feedetailamt over all returned rows of a fee bill, whichever bill in the batch
            // each row comes from.
            Map<Long, BigDecimal> feeDetailSumAmts = feeBills.stream().collect(Collectors.groupingBy(s -> s.getLong("id"),
                    Collectors.mapping(o -> o.getBigDecimal("feedetailamt"), Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));

            Map<Long, List<DynamicObject>> feeBillGroup = feeBills.stream().collect(Collectors.groupingBy(
                    s -> s.getLong("id")));

            Set<Long> foundFeeBizBillIds = bizBillGroup.keySet();

            Set<Long> errorFeeBill = new HashSet<>(16);
            for (Map.Entry<Long, List<DynamicObject>> feeBill : feeBillGroup.entrySet()) {
                Long feeBillId = feeBill.getKey(); //费用单ID
                // enpayamt and billno are header fields repeated on each flattened row, so the
                // first row serves.
                BigDecimal enpayAmt = feeBill.getValue().get(0).getBigDecimal("enpayamt");//剩余费用金额

                BigDecimal feeDetailSumAmt = feeDetailSumAmts.get(feeBill.getKey());//累计费用明细金额
                // Absolute values are compared, so signs are ignored: a sum of 120 against a
                // remaining 100 fails, while -80 against 100 passes.
                if(feeDetailSumAmt.abs().compareTo(enpayAmt.abs()) > 0){
                    errorFeeBill.add(feeBillId);
                }
            }

            if (EmptyUtil.isNoEmpty(errorFeeBill)){
                for (ExtendedDataEntity extendedDataEntity : dataEntitys) {
                    DynamicObject info = extendedDataEntity.getDataEntity();
                    long bizBillId = info.getLong("id");
                    if (foundFeeBizBillIds.contains(bizBillId)) {
                        Set<Long> feeBillIds = bizBillGroup.get(bizBillId);
                        // A copy of the failures is intersected with this bill's fee bills, which
                        // keeps errorFeeBill whole for the next bill. Each fee bill they share
                        // adds one message.
                        Set<Long> tempSet = new HashSet<>(errorFeeBill);
                        tempSet.retainAll(feeBillIds);
                        for (Long feeId : tempSet) {
                            String feeBillno = feeBillGroup.get(feeId).get(0).getString("billno");
                            addErrorMessage(extendedDataEntity, String.format(
                                    ResManager.loadKDString("录入的费用金额超过关联的费用明细[%s]的剩余费用金额。","FeeDetailAuditValidator_0","tmc-fbp-business"),
                                    feeBillno));
                        }
                    }
                }
            }



        }
    }
}
