/*
 * One no-argument method for callers to run their follow-up logic after a request.
 */
package com.fennolor.parentsassistant.common.net;

/**
 * 网络请求成功后的回调
 */
public interface INetWorkCallback {
	void finishLogic();
}
