/*
 * Source statuses of a fee detail entry, each mapped to the lowercase string held in srcstatus.
 */
package kd.tmc.fbp.common.enums;

/**
 * @Description 费用明细来源单据状态
 */
public enum FeeDetailSrcBillStatusEnum {
    NOAUDIT("noaudit"),
    AUDIT("audit");

    private final String value;

    FeeDetailSrcBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
