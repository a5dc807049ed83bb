package com.fennolor.parentsassistant.fun.im;

/**
 * IM 的全局配置，由 App 绑定在 YWSDK_GLOBAL_CONFIG_POINTCUT 上；本应用沿用 IM 的默认配置。
 */
public class YWSDKGlobalConfigSample {
}
