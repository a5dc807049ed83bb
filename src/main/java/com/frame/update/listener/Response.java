/*
 * Generic result callback: a typed value on success, or an error described as a String.
 */
package com.frame.update.listener;

/**
 * 请求结果回调
 */
public interface Response<T> {

    void onSuccess(T result);

    void onError(String err);
}
