/*
 * Draws a full-screen guide overlay over one target view. A bitmap the size of the root view is
 * filled with the overlay colour, a circle or rectangle is cut out of it so the target shows
 * through, and an arrow and a tip image are drawn below the target. showTipForView stores its
 * arguments and posts the work to the target's queue, where prepare builds the bitmap before the
 * overlay is added to the root view. onDraw then only copies that bitmap to the screen. The
 * overlay takes every touch and removes itself when the finger lifts if a listener was supplied.
 */
package com.fennolor.parentsassistant.common.highlightview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.parentsassistant.R;

/**
 * 高亮View
 */
public class HighLightViewSetting extends View {
	/**
	 * DST_OUT clears the destination pixels wherever the paint draws, which punches a transparent
	 * hole in the overlay.
	 */
	private static final PorterDuffXfermode X_FER_MODE = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OUT);
	/**
	 * The radius is half the target's width, so the circle spans the view horizontally. For
	 * example, a 120 px wide view gets a radius of 60.
	 */
	private static final float RADIUS_RATIO = 0.5f;

	private Rect mClickRect = new Rect();// 在这个矩形中的点击算点击事件
	private int mRadius;// 高亮圈的半径
	private int mCenterX;// 高亮圈中心点X
	private int mCenterY;// 高亮圈中心点Y
	private String mTip;// 提示语
	private int mOverlayColor;//背景颜色
	private int mybottom;// 刚才高亮View的下边距
	private int mytop;// 刚才高亮View的上边距
	private int myright;// 刚才高亮View的右边距
	private int myleft;// 刚才高亮View的左边距
	private Context context;

	/** 画笔 */
	private final Paint mPaint;
	private float mTipX;// 提示语X
	private float mTipY;// 提示语Y

	private View mHighLightView;
	/** 背景 */
	private Bitmap mBitmap;
	private View.OnClickListener mClickListener;

	/**
	 * Set when a press starts inside mClickRect and cleared on every lift.
	 */
	private boolean mDownInClickRect;

	public HighLightViewSetting(Context context) {
		super(context);
		this.context = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);
		int textsize = getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin);
		mPaint.setTextSize(textsize);
		mOverlayColor = getResources().getColor(R.color.my_bg);

		setFilterTouchesWhenObscured(false);
	}

	/**
	 * 显示高亮句柄
	 * @param view 要去点亮的view
	 * @param tip view下方要显示的提示信息
	 * @param listener 不为空时，抬起手指后移除高亮层
	 * @param type 高亮形状（circle 或 rect）
	 * @param name 控件的名字，决定引导图片
	 */
	public void showTipForView(final View view, final String tip,
			final View.OnClickListener listener, final String type, final String name) {
		mHighLightView = view;
		mTip = tip;
		mClickListener = listener;
		// Posting defers the work until the view has been laid out. Without it,
		// getLocationInWindow, getWidth and getHeight could return zeros.
		view.post(new Runnable() {
			@Override
			public void run() {
				View rootView = view.getRootView();
				prepare(rootView,view,type,name);// 调用正式的调用方法
				// If the root is not a ViewGroup, the bitmap is still built but the overlay is
				// never shown.
				if (rootView instanceof ViewGroup) {
					((ViewGroup) rootView).addView(HighLightViewSetting.this, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
		});
	}

	private void prepare(View parent,View view, String type,String name) {
		int[] location = new int[] { 0, 0 };
		parent.getLocationInWindow(location);// 获取当前文件根控件坐标
		int[] locationV = new int[] { 0, 0 };
		//我们要放大的View
		view.getLocationInWindow(locationV);// 获取View坐标
		int mheight = view.getHeight();// view高度
		int mwidth = view.getWidth();// view宽度
		// 高亮圈半径
		mRadius = (int) (mwidth * RADIUS_RATIO);
		//w/2+左上角X轴坐标
		mCenterX = locationV[0] - location[0] + mwidth / 2;
		mCenterY = locationV[1] - location[1] + mheight / 2;
		
		myleft = location[0];
		mytop = locationV[1];
		myright = locationV[1] + parent.getWidth();
		mybottom = locationV[1] + mheight;

		float tipTextWidth = mPaint.measureText(mTip);
		mTipX = (parent.getWidth() - tipTextWidth) / 2f;// 规定tip文字的X点
		
		mTipY = locationV[1] + mRadius * 2;//规定tip文字的Y点
		// The bitmap matches the root's size. ARGB_8888 keeps an alpha channel, so the cut-out
		// stays transparent. A new bitmap is allocated on every call.
		mBitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		canvas.drawColor(mOverlayColor);
		// A type other than "circle" or "rect" leaves the overlay with no hole and an empty click
		// rectangle, but the images below are still drawn.
		if("circle".equals(type)){
			// The click area is as wide as the circle's diameter and as tall as the view, centred
			// on the same point as the circle.
			mClickRect.set(mCenterX - mRadius, mCenterY - mheight/2,
					mCenterX + mRadius, mCenterY + mheight/2);// 设置可点击事件矩形范围，可点击边界会准寻点亮View边界
			mPaint.setXfermode(X_FER_MODE);
			//画出高亮圈
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		}else if("rect".equals(type)){
			// In rect mode the click area uses the view's window coordinates directly, not
			// root-relative ones.
			mClickRect.set(locationV[0], locationV[1], locationV[0] + mwidth,
					locationV[1] + mheight);// 设置可点击事件矩形范围，可点击边界会准寻点亮View边界
			//设置之后绘制的图形应用“图像合成”的效果
			mPaint.setXfermode(X_FER_MODE);
			canvas.drawRect(myleft, mytop, myright, mybottom, mPaint);
		}
		//指导页导入图片
		
		if("re_button_back".equals(name)){
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_arrowleft);
			drawImage(canvas, bitmap,locationV[0] + mwidth / 2+20, locationV[1] + mheight+10,bitmap.getWidth(),bitmap.getHeight(), 0, 0);
			Bitmap tipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.open_set_image);
			drawImage(canvas, tipBitmap,locationV[0] + mwidth / 2, locationV[1] + mheight+10+bitmap.getHeight(),locationV[0] + tipBitmap.getWidth(),tipBitmap.getHeight(), 0, 0);
		}else if("re_head_portrait_home".equals(name)){
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_arrowleft);
			drawImage(canvas, bitmap,locationV[0] + mwidth / 2+20, locationV[1] + mheight+10,bitmap.getWidth(),bitmap.getHeight(), 0, 0);
			Bitmap tipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_two);
			drawImage(canvas, tipBitmap,locationV[0] + mwidth / 2, locationV[1] + mheight+10+bitmap.getHeight(),locationV[0] + tipBitmap.getWidth(),tipBitmap.getHeight(), 0, 0);
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_arrowleft);
			drawImage(canvas, bitmap,locationV[0] + mwidth / 2, locationV[1] + mheight+10,bitmap.getWidth(),bitmap.getHeight(), 0, 0);
			Bitmap tipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_two);
			drawImage(canvas, tipBitmap,locationV[0] + mwidth / 2, locationV[1] + mheight+10+bitmap.getHeight(),tipBitmap.getWidth(),tipBitmap.getHeight(), 0, 0);
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the prepared bitmap is drawn. It exists by this point because the overlay is added
		// to the root only after prepare has run.
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action consumes all touches, so nothing beneath the overlay
		// receives them while it is attached.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			PointF downPoint = new PointF(event.getX(), event.getY());
			if (isInClickRect(downPoint)) {
				mDownInClickRect = true;
				// 消耗ACTION_DOWN事件，使得ACTION_UP能传递到自己
			}
			break;
		case MotionEvent.ACTION_UP:
			PointF upPoint = new PointF(event.getX(), event.getY());
			// Removal depends only on a listener being set, not on where the press or the lift
			// happened.
			if (mClickListener != null) {
				
				// 移除高亮层
				((ViewGroup) getParent()).removeView(this);
			}
			mDownInClickRect = false;
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isInClickRect(PointF point) {
		// The comparisons are strict, so points exactly on an edge count as outside.
		return point.x > mClickRect.left && point.x < mClickRect.right
				&& point.y > mClickRect.top && point.y < mClickRect.bottom;
	}

	/**
	 * Copies the w×h region at (bx, by) of the bitmap to a same-sized area at (x, y), so no
	 * scaling happens. For example, x=50, y=200, w=40, h=30 fills (50,200)-(90,230).
	 */
	public void drawImage(Canvas canvas, Bitmap blt, int x, int y, int w, int h, int bx, int by) {
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形
		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;

		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		canvas.drawBitmap(blt, src, dst, null);
	}
}
