package com.fennolor.parentsassistant.common.listener;

/**
 * 回调接口的公共父接口
 */
public interface IBaseListener {
}
