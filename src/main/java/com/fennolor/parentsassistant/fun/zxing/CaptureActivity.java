/*
 * Scans a QR code through the camera and binds the TV whose device id it contains. Once the
 * preview surface exists, the camera opens and one preview frame is requested at a time. That
 * frame goes to a background decode thread, and the result is posted to the main-thread handler.
 * On failure, the handler requests the next frame; on success, it posts the id, this client's
 * device id and the app version to the best server found by the IP manager. A failed bind resumes
 * scanning after 2 seconds, while a successful one stores refresh flags and closes the screen.
 */
package com.fennolor.parentsassistant.fun.zxing;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.frame.H;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：相机预览帧交给ZXing解码，读到电视的二维码（电视设备号）后绑定这台电视
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Non-null only between initCamera and onPause; the main handler treats null as "not scanning"
	 * and drops late messages.
	 */
	Camera camera;
	private Camera.Size previewSize;
	/**
	 * Tracks whether the preview surface exists, because the camera can only preview once the
	 * surface has been created.
	 */
	private boolean hasSurface;
	private SurfaceView surfaceView;

	// 解码在单独的线程里进行，结果发回主线程的handler
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * A single reader shared across frames; it is only used on the decode thread and reset after
	 * each frame.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	private CustomProgressDialog progressDialog_Result = null;
	public String version;// 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		version = getVersion();
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		RelativeLayout relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();// 返回
			}
		});

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Runs on the decode thread's Looper, so decoding stays off the main thread.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart(UtilString.captureActivity_umeng);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// When coming back to a surface that still exists, surfaceCreated will not fire again,
			// so the camera is opened here.
			initCamera(surfaceHolder);
		} else {
			// 预览界面创建好后再打开相机
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd(UtilString.captureActivity_umeng);
		// Drops pending autofocus and restart messages so they cannot touch the camera after it is
		// released.
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			// Clearing the preview callback before stopping the preview keeps a pending frame from
			// being delivered during release.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (!hasSurface) {
			// While paused, an unused registration would let surfaceCreated open the camera, so it
			// is removed.
			surfaceView.getHolder().removeCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the decode Looper; a frame still queued there is discarded.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera on a dead
		// surface.
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			camera = Camera.open();
			// This rotates only the on-screen preview; frames given to onPreviewFrame keep the
			// sensor's layout.
			camera.setDisplayOrientation(90);// 竖屏
			camera.setPreviewDisplay(surfaceHolder);
			// The preview size is read once; each frame is sized by it and passed along with the
			// frame to the decoder.
			previewSize = camera.getParameters().getPreviewSize();
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.makeCustomToast(getApplicationContext(), "无法打开相机！").show();
			finish();
			return;
		}
		// A one-shot callback delivers a single frame, so at most one frame is decoded at a time;
		// the handler re-arms it after each failed decode.
		camera.setOneShotPreviewCallback(this);
		autoFocus();
	}

	private void autoFocus() {
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Focusing is repeated 1.5 seconds after each completion through the main
					// handler, which onPause clears.
					handler.sendEmptyMessageDelayed(R.id.auto_focus, 1500);
				}
			});
		} catch (RuntimeException e) {
			// 不能对焦的相机
			DIYDebug.out("autoFocus:" + e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Width and height travel as arg1/arg2 and the frame as obj, matching decode's parameters.
		decodeHandler.obtainMessage(R.id.decode, previewSize.width, previewSize.height, data).sendToTarget();
	}

	/**
	 * 在解码线程里解一帧（预览帧的前width*height字节是亮度）
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		// The whole frame is the scan area; only the first width*height luminance bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		} finally {
			// Resetting in finally clears per-decode state in the reused reader, whether or not a
			// code was found.
			reader.reset();
		}
		if (result != null) {
			handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * Created on the main thread during construction, so its messages are handled there, where the
	 * camera and views are used.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				DIYDebug.out("扫描结果:" + msg.obj);
				// On success, the one-shot callback is not re-armed, so scanning pauses until the
				// bind result or the network dialog restarts it.
				binding(msg.obj.toString().trim());
			} else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
				// 继续取下一帧
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else if (msg.what == R.id.auto_focus) {
				autoFocus();
			}
		}
	};

	/**
	 * 绑定电视，tv_device_id是二维码的内容
	 */
	private void binding(String tv_device_id) {
		final boolean network = NetUtils.GetNetWorkStatus(this);// 检测网络状态
		if (network) {
			String ip = H.getIPManger().getBestIP();
			if (!"".equals(ip)) {
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				Map<String, String> bindingmap = new HashMap<String, String>();// 绑定接口参数
				bindingmap.put("tv_device_id", tv_device_id);
				bindingmap.put("client_device_id", tm.getDeviceId());
				bindingmap.put("User-Agent", "Android");
				bindingmap.put("app_version", version);
				startProgressDialog("");
				// The IP goes in params[0] and the parameter map in params[1]; doInBackground
				// unpacks them by these positions.
				new BindingTask().execute(ip, bindingmap);
			}
		} else {
			showDialog();
		}
	}

	class BindingTask extends AsyncTask<Object, Void, Integer> {

		@Override
		@SuppressWarnings("unchecked")
		protected Integer doInBackground(Object... params) {
			return NetUtils.sendPostHTTPClient(URL_HOST_PROPERTIES.binding_url, (Map<String, String>) params[1],
					(String) params[0]);
		}

		@Override
		protected void onPostExecute(Integer num) {
			stopProgressDialog();
			// The server result codes map as follows: 2 means bound, 10 means unknown TV, 1 means
			// bind failed, 3 and 4 show preset messages, and anything else shows a generic
			// message.
			switch (num) {
			case 2:
				MyToast.makeCustomToast(getApplicationContext(), "绑定设备成功！").show();
				// 回到设备管理或首页时重新拉取设备列表
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isfromFirstCapture", true);
				editor.putString("isrefresh", "ok");
				editor.commit();
				// Returning here skips the delayed restart below, so a successful bind ends
				// scanning.
				finish();
				return;
			case 10:
				MyToast.makeCustomToast(getApplicationContext(), "电视不存在，无法绑定！").show();
				break;
			case 1:
				MyToast.makeCustomToast(getApplicationContext(), "绑定设备失败！").show();
				break;
			case 3:
				MyToast.makeCustomToast(getApplicationContext(), UtilString.return_one).show();
				break;
			case 4:
				MyToast.makeCustomToast(getApplicationContext(), UtilString.return_four).show();
				break;
			default:
				MyToast.makeCustomToast(getApplicationContext(), UtilString.return_five).show();
				break;
			}
			// 没有绑定成功，稍后继续扫描
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}
	}

	public void startProgressDialog(String text) {
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog.createDialog(this);
		}
		progressDialog_Result.show();
	}

	public void stopProgressDialog() {
		if (progressDialog_Result != null) {
			progressDialog_Result.dismiss();
			// Nulling the field makes the next startProgressDialog create a fresh dialog.
			progressDialog_Result = null;
		}
	}

	public void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View layout = LayoutInflater.from(this).inflate(R.layout.errornetwork, null);
		Button quit_qlert = (Button) layout.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) layout.findViewById(R.id.quit_ok);
		quit_qlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Re-arms frame capture, since scanning was paused when the code was read.
				handler.sendEmptyMessage(R.id.restart_preview);// 继续扫描
			}
		});
		quit_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 跳去设置界面
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setContentView(layout);
		// Not cancelable, so the user has to pick one of the two buttons, and each button decides
		// how scanning continues.
		dialog.setCancelable(false);
		dialog.show();
	}
}
