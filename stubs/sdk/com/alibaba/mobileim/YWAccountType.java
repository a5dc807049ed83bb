// Stands in for the Alibaba IM SDK: the kind of account that is on top when several are logged in.
package com.alibaba.mobileim;

public enum YWAccountType {
    open(1);

    private final int value;

    YWAccountType(int value) {
        this.value = value;
    }

    public static YWAccountType valueOf(int value) {
        for (YWAccountType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
