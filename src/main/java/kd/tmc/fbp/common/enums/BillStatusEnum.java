/*
 * Bill status codes; SAVE is held as the status string "A".
 */
package kd.tmc.fbp.common.enums;

/**
 * @Description 单据状态
 */
public enum BillStatusEnum {
    SAVE("A");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
