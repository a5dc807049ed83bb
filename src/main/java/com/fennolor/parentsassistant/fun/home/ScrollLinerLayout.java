package com.fennolor.parentsassistant.fun.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可横向滑动的计划行：第一个子控件占满整行，其余的(删除按钮)排在它右边、行外面，
 * 行向左滑开时才露出来。
 */
public class ScrollLinerLayout extends LinearLayout {

	private final Scroller mScroller;

	public ScrollLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// 行内容占满整行，删除按钮按自己的宽度
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/** 能滑开的最大距离：删除按钮的宽度 */
	public int getMaxScroll() {
		int max = 0;
		for (int i = 1; i < getChildCount(); i++) {
			max += getChildAt(i).getMeasuredWidth();
		}
		return max;
	}

	/** 跟着手指滑动，限制在 0 到最大距离之间 */
	public void dragTo(int x) {
		mScroller.abortAnimation();
		scrollTo(Math.max(0, Math.min(getMaxScroll(), x)), 0);
	}

	/** 滑开，露出删除按钮 */
	public void open() {
		smoothTo(getMaxScroll());
	}

	/** 收回 */
	public void close() {
		smoothTo(0);
	}

	private void smoothTo(int x) {
		mScroller.abortAnimation();
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		postOnAnimation(mAnimation);
	}

	/** 每一帧滑到动画的位置 */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};
}
