// Stands in for the Alibaba IM SDK: account ids. A sub-account is written "main:sub".
package com.alibaba.mobileim.channel.util;

public class AccountUtils {
    public static String getMainAccouintId(String userId) {
        int index = userId.indexOf(':');
        return index > 0 ? userId.substring(0, index) : userId;
    }
}
