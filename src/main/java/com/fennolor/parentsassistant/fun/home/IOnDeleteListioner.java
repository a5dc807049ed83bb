/*
 * HomeAdapter calls onDelete with a row's list position when its delete text is tapped, and calls
 * none of the other methods.
 */
package com.fennolor.parentsassistant.fun.home;

import android.view.View;

public interface IOnDeleteListioner {
	
	/**
	 * 如果有反映,删除操作将向下执行
	 * */
	public abstract boolean isCandelete(int index);

	public abstract void onDelete(int index);

	public abstract void onBack();
	
	public abstract void onUpDateState(View view,Boolean isCandelete);

}
