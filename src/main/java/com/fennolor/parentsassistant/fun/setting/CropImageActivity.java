/*
 * Crops a square region out of an image and writes it as a JPEG. onCreate reads the source Uri,
 * the output Uri and the circle flag from the Intent, then decodes a downsampled bitmap and hands
 * it to CropImageView. The view keeps the crop frame in pixels of that decoded bitmap and maps it
 * to screen coordinates only for drawing and hit-testing. Because the frame is stored in those
 * pixels, saveCrop can cut it straight out of the same bitmap with createBitmap. Every exit sets a
 * result first: OK with the output Uri, canceled, or Crop.RESULT_ERROR carrying the exception.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面：显示图片和可拖动、可缩放的正方形（或圆形）裁剪框，
 * 完成时把框内的正方形写入输出文件并返回 RESULT_OK，失败返回 Crop.RESULT_ERROR
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** 读入图片的最大边长，避免大图占满内存 */
	private static final int MAX_SIZE = 1024;

	private CropImageView crop_image;
	private Uri sourceUri;
	/** 输出文件（file:// 地址） */
	private Uri saveUri;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop__activity_crop);
		crop_image = (CropImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		Intent intent = getIntent();
		sourceUri = intent.getData();
		saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			// A decode failure finishes the screen before setCropBitmap runs, so the view never
			// shows a null bitmap.
			bitmap = decode(sourceUri);
		} catch (Exception e) {
			DIYDebug.out("裁剪读图失败:" + e);
			setResultException(e);
			finish();
			return;
		}
		crop_image.setCropBitmap(bitmap, intent.getBooleanExtra(Crop.EXTRA_CIRCLE, false));
	}

	private Bitmap decode(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		// This bounds-only pass fills outWidth and outHeight without allocating pixels. It
		// consumes the stream, so a second stream is opened for the real decode.
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sampleSize = 1;
		// Doubles the sample size until both sides fit within MAX_SIZE. For example, a 3000x2000
		// image goes 3000 at 1, then 1500 at 2, then 750x500 at 4, so it stops at 4. If the bounds
		// could not be read, both sides are 0 and the size stays 1.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = getContentResolver().openInputStream(uri);
		Bitmap bm = BitmapFactory.decodeStream(in, null, options);
		in.close();
		// decodeStream returns null for data that is not an image; turning that into an exception
		// routes it to the same error result as an I/O failure.
		if (bm == null) {
			throw new Exception("无法解码图片: " + uri);
		}
		return bm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			saveCrop();
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/** 把裁剪框内的正方形写入输出文件 */
	private void saveCrop() {
		Rect r = crop_image.getCropRect();
		try {
			// The crop rect is in pixels of this same decoded bitmap, and the view keeps it inside
			// the bitmap, so the region can be cut out without further scaling.
			Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
			OutputStream out = new FileOutputStream(saveUri.getPath());
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The output Uri is echoed back in the result Intent so the caller can read the file
			// from the result alone.
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
		} catch (Exception e) {
			DIYDebug.out("裁剪保存失败:" + e);
			setResultException(e);
		}
		finish();
	}

	private void setResultException(Throwable e) {
		// The Throwable is stored as a Serializable extra under EXTRA_ERROR, paired with
		// Crop.RESULT_ERROR.
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
	}

	/**
	 * 显示图片和裁剪框的控件：框内拖动移动，拖动右下角缩放；框的位置按图片像素保存
	 */
	public static class CropImageView extends ImageView {
		private static final int HIGHLIGHT_COLOR = 0xFF33B5E5;
		/**
		 * Smallest allowed frame side, in bitmap pixels, when resizing.
		 */
		private static final int MIN_CROP = 32;

		/**
		 * Crop frame in pixels of the decoded bitmap, not in view coordinates; it is always
		 * square.
		 */
		private RectF crop = new RectF();
		private boolean circle;
		private int bitmapWidth;
		private int bitmapHeight;

		/**
		 * moving and resizing are chosen on ACTION_DOWN and hold for the rest of the gesture; at
		 * most one of them is true.
		 */
		private boolean moving;
		private boolean resizing;
		private float lastX;
		private float lastY;

		private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint dimPaint = new Paint();
		private final Path path = new Path();

		public CropImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setScaleType(ScaleType.FIT_CENTER);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(3);
			outlinePaint.setColor(HIGHLIGHT_COLOR);
			dimPaint.setColor(0x88000000);
		}

		/** 显示图片，裁剪框为居中的正方形，边长取短边的五分之四 */
		public void setCropBitmap(Bitmap bm, boolean isCircle) {
			setImageBitmap(bm);
			circle = isCircle;
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
			// The frame is 4/5 of the short side, centered. For a 1000x750 bitmap: size 600, left
			// 200, top 75, giving the frame (200,75)-(800,675).
			float size = Math.min(bitmapWidth, bitmapHeight) * 4 / 5f;
			float left = (bitmapWidth - size) / 2;
			float top = (bitmapHeight - size) / 2;
			crop.set(left, top, left + size, top + size);
			invalidate();
		}

		/** 裁剪框（图片像素） */
		public Rect getCropRect() {
			Rect r = new Rect();
			// Rounding can move an edge by half a pixel, but it keeps the frame within the bitmap
			// because the float frame already lies inside it.
			crop.round(r);
			return r;
		}

		/** 裁剪框在控件上的位置 */
		private RectF cropOnScreen() {
			RectF r = new RectF();
			Matrix m = getImageMatrix();
			// The image matrix maps bitmap pixels to the drawable's position inside the padding
			// box, so the padding offset is added after mapping.
			m.mapRect(r, crop);
			r.offset(getPaddingLeft(), getPaddingTop());
			return r;
		}

		private float scale() {
			float[] values = new float[9];
			getImageMatrix().getValues(values);
			// FIT_CENTER scales both axes equally, so X scale alone converts screen distances to
			// bitmap pixels. A zero value before layout falls back to 1 to avoid dividing by zero.
			return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (getDrawable() == null) {
				return;
			}
			RectF r = cropOnScreen();
			path.reset();
			if (circle) {
				path.addCircle(r.centerX(), r.centerY(), r.width() / 2, Path.Direction.CW);
			} else {
				path.addRect(r, Path.Direction.CW);
			}
			canvas.save();
			// Clipping out the frame path leaves the inside undimmed, so only the area around the
			// square or circle gets the translucent overlay.
			canvas.clipOutPath(path);
			canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
			canvas.restore();
			canvas.drawPath(path, outlinePaint);
			// Small circle at the bottom-right corner marking the resize handle that onTouchEvent
			// tests for.
			canvas.drawCircle(r.right, r.bottom, 8, outlinePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (getDrawable() == null) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				RectF r = cropOnScreen();
				// The handle's hit zone is 24dp on each side of the frame's bottom-right corner,
				// converted to pixels by screen density.
				float handle = 24 * getResources().getDisplayMetrics().density;
				// A touch near the corner resizes even though it also lies inside the frame; only
				// touches inside the frame and away from the corner move it.
				resizing = Math.abs(event.getX() - r.right) < handle && Math.abs(event.getY() - r.bottom) < handle;
				moving = !resizing && r.contains(event.getX(), event.getY());
				lastX = event.getX();
				lastY = event.getY();
				// Returning false for touches outside the frame means the view receives no further
				// events for that gesture.
				return resizing || moving;
			case MotionEvent.ACTION_MOVE:
				// Screen deltas are divided by the image scale so the frame follows the finger in
				// bitmap pixels.
				float dx = (event.getX() - lastX) / scale();
				float dy = (event.getY() - lastY) / scale();
				lastX = event.getX();
				lastY = event.getY();
				if (moving) {
					// The clamps stop the frame at the bitmap edges. With the frame at left 10 and
					// a drag of dx -30, dx becomes -10 and left lands on 0.
					dx = Math.max(-crop.left, Math.min(dx, bitmapWidth - crop.right));
					dy = Math.max(-crop.top, Math.min(dy, bitmapHeight - crop.bottom));
					crop.offset(dx, dy);
				} else if (resizing) {
					// Using the larger of dx and dy for both sides keeps the frame square, and the
					// top-left corner stays fixed.
					float size = crop.width() + Math.max(dx, dy);
					// The size is capped by the room to the right and below, and floored at
					// MIN_CROP. On a 1000x750 bitmap with the frame at (200,75), the cap is
					// min(800, 675) = 675.
					size = Math.max(MIN_CROP, Math.min(size, Math.min(bitmapWidth - crop.left, bitmapHeight - crop.top)));
					crop.right = crop.left + size;
					crop.bottom = crop.top + size;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				moving = false;
				resizing = false;
				return true;
			default:
				return true;
			}
		}
	}
}
