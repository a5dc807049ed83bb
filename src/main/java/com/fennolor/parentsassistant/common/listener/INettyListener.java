package com.fennolor.parentsassistant.common.listener;

/**
 * 设备状态推送的回调
 */
public interface INettyListener extends IBaseListener {
	/**
	 * 在连接线程上调用
	 * @param num 电视状态：1 离线，2 在线，3 锁定
	 */
	void doNetty(int num);
}
