/*
 * Draws the scan frame overlay: a square 3/5 of the view's short side, centered, with a
 * translucent mask around it, a border inside its edges and a moving laser line. Each draw
 * advances the laser and schedules a redraw of the frame area alone, so the animation runs for as
 * long as the view is drawn.
 */
package com.fennolor.parentsassistant.fun.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.parentsassistant.R;

/**
 * 扫描框：框外半透明遮罩，框线，框内上下移动的扫描线
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final float density;
	private int laserTop;// 扫描线距框顶的距离

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		density = resources.getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 1080x1920 view: size 648, left 216, top 636, right 864, bottom 1284.
		int size = Math.min(width, height) * 3 / 5;
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		int right = left + size;
		int bottom = top + size;
		float line = 2 * density;

		paint.setColor(maskColor);
		// Four rectangles cover everything outside the square (above, left, right, below) without
		// overlapping it.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(frameColor);
		// The border is drawn inside the square, with each edge `line` pixels thick.
		canvas.drawRect(left, top, right, top + line, paint);
		canvas.drawRect(left, bottom - line, right, bottom, paint);
		canvas.drawRect(left, top, left + line, bottom, paint);
		canvas.drawRect(right - line, top, right, bottom, paint);

		paint.setColor(laserColor);
		canvas.drawRect(left + line, top + laserTop, right - line, top + laserTop + line, paint);
		// The laser advances 4dp per draw and wraps to the top with modulo size. At density 3, the
		// step is 12px, so a 648px frame cycles every 54 draws, about every 1.6 seconds at the
		// 30ms redraw delay.
		laserTop = (laserTop + (int) (4 * density)) % size;
		// 只重画框内，让扫描线动起来
		postInvalidateDelayed(30, left, top, right, bottom);
	}
}
