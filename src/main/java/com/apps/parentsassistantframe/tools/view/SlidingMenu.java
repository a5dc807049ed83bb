/*
 * Two full-size frame containers stacked in one FrameLayout: the menu behind and the content in
 * front. Opening slides the content right through translationX, either animated by a Scroller
 * stepped once per frame or following a finger drag. The offset field drives both the drawing of
 * the fade and shadow and the touch decisions. The open/closed state changes only when movement
 * settles, and listeners are told only on a real change.
 */
package com.apps.parentsassistantframe.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑菜单：菜单(behind)在下，内容(above)在上。
 * 打开时内容向右滑开，露出左侧的菜单，内容只留下 behindOffset 宽的一条。
 */
public class SlidingMenu extends FrameLayout {

	/** 打开、关闭动画的时长(毫秒) */
	private static final int DURATION = 250;
	/** 关闭时，从内容左边缘多宽的范围内开始拖动能拉出菜单(dp) */
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Scroller mScroller;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMargin;

	private int mMode;
	private int mTouchModeAbove;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;

	/** 内容当前向右滑开的距离：0 为关闭，getBehindWidth() 为打开 */
	private int mOffset;
	private boolean mOpen;

	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	// 拖动状态
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;
	private VelocityTracker mVelocityTracker;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The menu container is added first, so the content container is drawn on top and receives
		// touches first.
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 内容要盖住菜单，所以给它一个不透明的背景
		mAbove.setBackgroundColor(Color.WHITE);
		// The menu stays invisible while closed so it is not drawn under the opaque content;
		// setOffset, smoothTo and startDrag show it once the content can move.
		mBehind.setVisibility(View.INVISIBLE);
		mScroller = new Scroller(context);
		mFadePaint.setColor(Color.BLACK);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// Four times the system minimum, so only a clearly fast release counts as a fling; slower
		// releases fall back to the halfway rule in onTouchEvent.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		// 48 dp in pixels, e.g. 96 px at density 2.0.
		mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
	}

	/** 放内容的容器 */
	public void setContent(View view) {
		// Any earlier view is removed first, so each container holds at most one child.
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** 放菜单的容器 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** 0: 菜单从左边出来(本应用只用这一种) */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** 0: 只能从内容左边缘拖出菜单 */
	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** 打开菜单后内容还露出的宽度；菜单只占其余的宽度 */
	public void setBehindOffsetRes(int resId) {
		// The same width becomes the menu's right margin, so the menu ends where the visible strip
		// of content begins; e.g. a 360 px view with a 60 px offset gives a 300 px menu and an
		// open offset of 300.
		mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		// Layout has to run again for the new margin to take effect.
		requestLayout();
	}

	/** 菜单被盖住时变暗的程度，0 到 1 */
	public void setFadeDegree(float f) {
		mFadeDegree = f;
		invalidate();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu() {
		smoothTo(getBehindWidth());
	}

	public void showContent() {
		smoothTo(0);
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getBehindWidth() {
		// Clamped at zero so that before the first layout, when the width is still 0, the open
		// target is 0 rather than negative.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// Only translationX changes, so the content's layout bounds stay fixed and no relayout
		// happens per frame.
		mAbove.setTranslationX(offset);
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void smoothTo(int target) {
		// Stops any earlier animation so the new one starts from the current offset.
		mScroller.abortAnimation();
		// Already at the target: no animation runs, but onSettled still does, so an offset reached
		// by dragging still updates mOpen and the listeners.
		if (target == mOffset) {
			onSettled();
			return;
		}
		mBehind.setVisibility(View.VISIBLE);
		// The Scroller interpolates offsets, e.g. from 120 to a 300 px target it moves +180 over
		// 250 ms.
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, DURATION);
		postOnAnimation(mAnimation);
	}

	/** 每一帧把内容移到动画的位置，动画结束时通知打开或关闭 */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll has been aborted, so an aborted
			// run stops reposting itself.
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				if (mScroller.isFinished()) {
					onSettled();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	/** 停下后根据位置通知打开或关闭(状态变了才通知) */
	private void onSettled() {
		// Any offset above zero counts as open, so a menu settling part-way open reports opened.
		boolean open = mOffset > 0;
		if (open == mOpen) {
			return;
		}
		mOpen = open;
		if (open) {
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		} else if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset <= 0) {
			return;
		}
		// 菜单露出的部分按滑开的比例变暗：刚滑开时最暗，完全打开时不暗
		int behindWidth = getBehindWidth();
		if (mFadeDegree > 0 && behindWidth > 0) {
			// Fade shrinks as the content opens, e.g. degree 0.5 with offset 75 of 300 gives
			// closed 0.75 and alpha (int)(0.5 * 0.75 * 255) = 95.
			float closed = 1f - (float) mOffset / behindWidth;
			mFadePaint.setAlpha((int) (mFadeDegree * closed * 255));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		}
		// 内容左边缘的阴影
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow sits just left of the translated content edge, over the exposed menu.
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mTracking = canStartDrag(mDownX);
			if (mTracking) {
				mScroller.abortAnimation();
				trackVelocity(ev, true);
			}
			// 打开时点在露出的内容上：内容不接收触摸，由菜单处理(点一下关闭，拖动跟随)
			return mTracking && mOpen;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && isHorizontalDrag(ev)) {
				startDrag(ev);
				// Once a move qualifies, the gesture is taken from the child and the later events
				// go to onTouchEvent.
				return true;
			}
			return false;
		default:
			// Up, cancel and other actions are intercepted only while a drag is in progress.
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子控件接收的按下(onInterceptTouchEvent 已记下位置)，在可拖动的位置才接着处理
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			trackVelocity(ev, false);
			if (!mDragging && isHorizontalDrag(ev)) {
				startDrag(ev);
			}
			if (mDragging) {
				// The offset follows the finger from the drag start and is clamped to
				// 0..getBehindWidth(); e.g. start offset 0, start x 50 and current x 170 give 120.
				int offset = (int) (mDownOffset + ev.getX() - mDownX);
				setOffset(Math.max(0, Math.min(getBehindWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				trackVelocity(ev, false);
				if (mDragging) {
					// Velocity in pixels per second, compared against the scaled fling threshold.
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					// A fast swipe decides by its direction; otherwise the content snaps to the
					// nearer end, e.g. with a 300 px menu offset 160 opens and 140 closes.
					if (velocity > mMinFlingVelocity) {
						showMenu();
					} else if (velocity < -mMinFlingVelocity) {
						showContent();
					} else if (mOffset > getBehindWidth() / 2) {
						showMenu();
					} else {
						showContent();
					}
				} else if (mOpen) {
					// 点一下露出的内容：关闭菜单
					showContent();
				}
			}
			// Clears the tracking flags and releases the VelocityTracker, even when this gesture
			// was never tracked.
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Cancel uses no velocity and snaps to the nearer end.
				smoothTo(mOffset > getBehindWidth() / 2 ? getBehindWidth() : 0);
			}
			endDrag();
			return true;
		default:
			// Other actions, such as extra pointers, are consumed only while tracking.
			return mTracking;
		}
	}

	/** 关闭时只在内容左边缘，打开时只在露出的内容上 */
	private boolean canStartDrag(float x) {
		if (mOpen) {
			// When open, any press on the visible content strip at x >= offset qualifies; presses
			// on the menu itself are left to the menu.
			return x >= mOffset;
		}
		// When closed, only touch mode 0 allows a drag, and only within mMargin pixels of the left
		// edge.
		return mTouchModeAbove == 0 && x <= mMargin;
	}

	/** 关闭时向右拖、打开时向左拖，横向超过阈值才算 */
	private boolean isHorizontalDrag(MotionEvent ev) {
		// dx counts only movement toward the other state, so moving the wrong way never starts a
		// drag; it must exceed both the touch slop and the vertical movement.
		float dx = mOpen ? mDownX - ev.getX() : ev.getX() - mDownX;
		float dy = Math.abs(ev.getY() - mDownY);
		return dx > mTouchSlop && dx > dy;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		// 从超过拖动阈值的位置开始跟随，避免跳动
		mDownX = ev.getX();
		// The offset is read again so the follow math in onTouchEvent starts from this point.
		mDownOffset = mOffset;
		mBehind.setVisibility(View.VISIBLE);
		// Stops scrolling parents from taking the gesture once the drag has begun.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void trackVelocity(MotionEvent ev, boolean reset) {
		if (mVelocityTracker == null) {
			// Obtained lazily on first use and recycled in endDrag, so each gesture starts with a
			// new tracker or a cleared one.
			mVelocityTracker = VelocityTracker.obtain();
		} else if (reset) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endDrag() {
		mTracking = false;
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
