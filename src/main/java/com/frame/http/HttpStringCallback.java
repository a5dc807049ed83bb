package com.frame.http;

/**
 * 以字符串返回结果的请求回调，在主线程调用
 *
 * @param <T> 请求时传入的标记
 */
public interface HttpStringCallback<T> {

    void onFailure(T tag, Throwable err);

    void onSuccess(T tag, String response);
}
