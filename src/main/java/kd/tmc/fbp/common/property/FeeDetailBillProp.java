package kd.tmc.fbp.common.property;

import java.util.Collections;
import java.util.List;

import kd.tmc.fbp.common.enums.FeeDetailSrcBillStatusEnum;

/**
 * @Description 费用明细单据属性
 */
public class FeeDetailBillProp {

    /** The source statuses of an entry whose amount has been taken from the fee bill's remaining amount. */
    public static final List<String> ENTRY_SRCSTATUS_VALUE = Collections.singletonList(FeeDetailSrcBillStatusEnum.AUDIT.getValue());
}
