/*
 * AdapterView that creates one child per adapter item when the adapter is set and lays the
 * children out left to right at their natural widths, with an optional divider between them. It
 * scrolls with scrollX when the content is wider than the view. Layout records the total content
 * width, which the scroll limit, the visible-position queries and touch dragging all read. Views
 * are not recycled: every item is built once in setAdapter, so adapter changes appear only after
 * setAdapter is called again.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fennolor.parentsassistant.R;

/**
 * 横向列表：适配器的各项从左到右排开，可用时左右拖动查看超出宽度的部分
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Drawable mDivider;
	private int mDividerWidth;
	private int mContentWidth;// 所有项加分隔的总宽度

	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:fadingEdgeLength与android:requiresFadingEdge由View自己读取
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		// The divider width defaults to the drawable's intrinsic width, or 0 when there is no
		// drawable.
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				mDivider == null ? 0 : mDivider.getIntrinsicWidth());
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each item is created with no convertView, since nothing is recycled.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
			}
		}
		// A new adapter always starts scrolled to the beginning.
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Scrolls so the item's left edge is at the view's left, but never past the end;
			// positions out of range are ignored.
			scrollTo(Math.min(getChildAt(position).getLeft(), maxScroll()), 0);
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		for (int i = 0; i < getChildCount(); i++) {
			// First child whose right edge lies past the left edge of the visible window.
			if (getChildAt(i).getRight() > getScrollX()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public int getLastVisiblePosition() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getLeft() < getScrollX() + getWidth()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vertical = getPaddingTop() + getPaddingBottom();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Children are measured with an unspecified width so each takes its natural width;
			// their height follows the parent's spec minus vertical padding.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The view's own width comes from its spec and not from the items, so it never grows to
		// fit them.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
		// Example: padding of 10 on each side, three 100 px items and 5 px dividers leave left at
		// 10 + 3 * 105 = 325, so the content width is 325 - 5 + 10 = 330.
		mContentWidth = getChildCount() == 0 ? 0 : left - mDividerWidth + getPaddingRight();
		// Clamps the current scroll in case the content or the view became narrower.
		scrollTo(Math.min(getScrollX(), maxScroll()), 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider != null && mDividerWidth > 0) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom());
				mDivider.draw(canvas);
			}
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mContentWidth;
	}

	private int maxScroll() {
		// Example: 330 px of content in a 300 px view allows 30 px of scrolling; the result is 0
		// when everything fits.
		return Math.max(0, mContentWidth - getWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 不可用（客户端不超过五个）或放得下时不接触摸，交给所在的行
		if (!isEnabled() || maxScroll() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// 横向拖动开始后不让外层列表拦截
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// Moving the finger left increases scrollX by the movement since the last event,
				// clamped to 0..maxScroll().
				int x = getScrollX() + (int) (mLastX - event.getX());
				scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
				mLastX = event.getX();
			}
			break;
		default:
			break;
		}
		// Returning true from the down keeps the following moves coming here.
		return true;
	}
}
