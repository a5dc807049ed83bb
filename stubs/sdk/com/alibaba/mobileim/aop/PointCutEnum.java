// Stands in for the Alibaba IM SDK: the places where the app can bind its own advice.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    YWSDK_GLOBAL_CONFIG_POINTCUT,
    CHATTING_FRAGMENT_OPERATION_POINTCUT
}
