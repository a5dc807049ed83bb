/*
 * One-method callback interface that takes no arguments and returns nothing.
 */
package com.fennolor.parentsassistant.fun.home;

public interface IListViewonSingleTapUpListenner {

	public abstract void onSingleTapUp();

}
