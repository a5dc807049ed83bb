/*
 * Callback given a SwipeMenu for the implementer to build up.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

/**
 * 侧滑创建接口
 * 
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
