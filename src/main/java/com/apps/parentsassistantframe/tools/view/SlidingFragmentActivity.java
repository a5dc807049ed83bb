/*
 * FragmentActivity whose whole window content is one SlidingMenu created in onCreate. The
 * layout-setting calls are redirected so subclass layouts are inflated into the menu's front or
 * back container, and the open and close calls are passed straight on to the menu. setContentView
 * and setBehindContentView must be called only after super.onCreate, because the menu field is
 * null before then.
 */
package com.apps.parentsassistantframe.tools.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带侧滑菜单的FragmentActivity：setContentView 放到菜单上面的内容里，
 * setBehindContentView 放到下面的菜单里。
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// 侧滑菜单就是窗口的内容，子类的布局都放进它里面
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int id) {
		// Inflated with the menu as parent but not attached, so the layout params from the XML
		// root are kept and setContent does the adding.
		mSlidingMenu.setContent(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams) {
		v.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** 只有左侧一个菜单，没有第二个菜单可显示 */
	@Override
	public void showSecondaryMenu() {
	}

	/** 应用的主题没有ActionBar，没有可一起滑动的ActionBar */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
