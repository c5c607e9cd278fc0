/*
 * Fee source codes; LINKGEN is the string "linkgen" held in a fee bill's feesource.
 */
package kd.tmc.fbp.common.enums;

/**
 * @Description 费用来源
 */
public enum FeeSourceEnum {
    LINKGEN("linkgen");

    private final String value;

    FeeSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
