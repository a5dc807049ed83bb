package com.frame.ip;

/**
 * 服务器检测结果，在主线程回调
 */
public interface ServerCallback {

    /**
     * @param bestIp 应答最快的服务器地址
     */
    void onSuccess(String bestIp);

    /**
     * @param errCode 没有服务器应答时：最后一个应答的HTTP状态码，都连不上时为-1
     */
    void onFailure(int errCode);
}
