/*
 * Runs when business bills are unaudited and rolls back the fee bills (cfm_feebill) whose entry
 * rows point at them through srcbillid. Linked-generated fee bills whose rows carry a source
 * status outside FeeDetailBillProp.ENTRY_SRCSTATUS_VALUE go back to the saved status. Fee bills
 * whose rows carry one of those statuses have the matching rows reset to not audited, and those
 * rows' amounts are added back to the remaining amount. The two passes load and save one after the
 * other.
 */
package kd.tmc.fbp.business.opservice.feedetail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeDetailSrcBillStatusEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.property.FeeDetailBillProp;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 服务包-反审核操作-费用明细后台服务类
 *             FeeDetailUnAuditService.java
 */
public class FeeDetailUnAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the bill number, id and fee detail field to the parent's field list so the incoming
        // bills carry them; process reads only id.
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("id");
        selector.add("feedetail"); //费用明细
        return selector;
    }

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        // Ids of the bills being unaudited; every later query and row check keys on this set.
        Set<Long> cfmBizBillIds = Arrays.stream(dynamicObjects).map(o -> o.getLong("id")).collect(Collectors.toSet());
        //反审核业务单据时，把通过关联生成的费用单改为暂存状态
        QFilter feeHandFilter = new QFilter("entry.srcbillid", "in", cfmBizBillIds).and("feesource", "=", FeeSourceEnum.LINKGEN.getValue())
                .and("entry.srcstatus", "not in", FeeDetailBillProp.ENTRY_SRCSTATUS_VALUE);
        // Only id and billstatus are loaded, which is all the status reset writes back.
        DynamicObject[] feeBills = TmcDataServiceHelper.load("cfm_feebill", "id,billstatus", new QFilter[]{feeHandFilter});
        if (EmptyUtil.isNoEmpty(feeBills)) {
            for (DynamicObject feeBill : feeBills) {
                feeBill.set("billstatus", BillStatusEnum.SAVE.getValue());
            }
            SaveServiceHelper.save(feeBills);
        }

        // The second pass picks fee bills with at least one row in a listed source status pointing
        // at these bills. Such a bill can also hold rows for other sources, which is why each row
        // is checked again below.
        QFilter qFilter = new QFilter("entry.srcbillid", "in", cfmBizBillIds).and(
                "entry.srcstatus", "in", FeeDetailBillProp.ENTRY_SRCSTATUS_VALUE);

        DynamicObject[] updateFeeBills = TmcDataServiceHelper.load("cfm_feebill", "id,enpayamt,payamt,entry.srcbillid,entry.srcstatus,entry.feedetailamt",
                qFilter.toArray());
        for (DynamicObject feeBill : updateFeeBills) {
            DynamicObjectCollection entrys = feeBill.getDynamicObjectCollection("entry");
            BigDecimal enPayAmt = feeBill.getBigDecimal("enpayamt");
            // Example: enpayamt 100 and two matching rows of 30 and 20 give 150. Rows pointing at
            // other bills, or with an empty srcstatus, are left as they are.
            for (DynamicObject row:entrys){
                if(cfmBizBillIds.contains(row.getLong("srcbillid"))
                        &&EmptyUtil.isNoEmpty(row.getString("srcstatus"))){
                    row.set("srcstatus",FeeDetailSrcBillStatusEnum.NOAUDIT.getValue());
                    BigDecimal payAmt = row.getBigDecimal("feedetailamt");
                    enPayAmt = enPayAmt.add(payAmt);
                }
            }
            feeBill.set("enpayamt",enPayAmt);
        }
        SaveServiceHelper.save(updateFeeBills);
    }

}
