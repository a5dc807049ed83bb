package com.fennolor.parentsassistant.fun.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.fennolor.parentsassistant.fun.setting.IImageListener;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：反馈内容、联系方式和一张可选的相册图片。
 * 有图片时先经UploadImageFeedBack上传，再把内容和图片路径经AsynicSaveFeedBack提交。
 */
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener, IImageListener {
	/**
	 * 应用退到后台时在onStop中清除，下次onResume打开手势解锁
	 */
	public static boolean isActive = true;
	private static final int RESULT_LOAD_IMAGE = 1;
	private RelativeLayout relative_feedback; // 返回
	private RelativeLayout re_feedback_image; // 添加图片
	private ImageView item_grida_image;
	private EditText edittext_message; // 反馈内容
	private EditText edittext_telltext; // 联系方式
	private Button feedback_submit;
	private CustomProgressDialog progressDialog_Result = null;
	/**
	 * 选中的图片(复制到缓存目录后的路径)，没有选图片时为null
	 */
	public String picturePath = null;

	/**
	 * 1 服务器异常，5 图片上传失败：提示并关闭进度条
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 5) {
				stopProgressDialog();
				MyToast.makeCustomToast(getApplicationContext(),
						msg.obj.toString().trim()).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		relative_feedback = (RelativeLayout) findViewById(R.id.relative_feedback);
		relative_feedback.setOnClickListener(this);
		findViewById(R.id.imagebutton_feedback).setOnClickListener(this);
		re_feedback_image = (RelativeLayout) findViewById(R.id.re_feedback_image);
		re_feedback_image.setOnClickListener(this);
		item_grida_image = (ImageView) findViewById(R.id.item_grida_image);
		edittext_message = (EditText) findViewById(R.id.edittext_message);
		edittext_telltext = (EditText) findViewById(R.id.edittext_telltext);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		feedback_submit.setOnClickListener(this);
	}

	// 友盟统计
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd(UtilString.feedback_umeng);
	}

	protected void onStop() {
		super.onStop();
		if (!isAppOnFreground()) {
			isActive = false;// 说明不是主动返回
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart(UtilString.feedback_umeng);
		if (!isActive && getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isfiturelock", false)) {
			isActive = true;
			Intent intent = new Intent(FeedBackActivity.this,
					UnlockGesturePasswordActivity.class);
			intent.putExtra("activity", "2");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_feedback:
		case R.id.imagebutton_feedback:
			finish();
			break;
		case R.id.re_feedback_image: // 从相册选图片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
			break;
		case R.id.feedback_submit: // 提交
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			picturePath = copyPicture(data.getData());
			if (picturePath != null) {
				item_grida_image.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			} else {
				MyToast.makeCustomToast(getApplicationContext(), "读取图片失败！").show();
			}
		}
	}

	/**
	 * 把相册返回的图片复制到缓存目录，返回文件路径，失败时为null
	 */
	private String copyPicture(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			File file = new File(getCacheDir(), "feedback_image.jpg");
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[10 * 1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void submit() {
		if (edittext_message.getText().toString().trim().isEmpty()) {
			MyToast.makeCustomToast(getApplicationContext(), "反馈内容为空，请填写后提交").show();
			return;
		}
		if (!NetUtils.GetNetWorkStatus(FeedBackActivity.this)) {
			showDialog();
			return;
		}
		String ip = H.getIPManger().getBestIP();
		if ("".equals(ip)) {
			MyToast.makeCustomToast(getApplicationContext(), UtilString.return_four).show();
			return;
		}
		startProgressDialog("正在提交反馈...");
		if (picturePath != null) {
			// 先上传图片，成功后在onIImageListenerUpload中提交反馈
			Map<String, String> map_upload = new HashMap<String, String>();
			map_upload.put("fileInfo", picturePath);
			map_upload.put("InterfaceAddress", ip + URL_HOST_PROPERTIES.post_url);
			map_upload.put("client_device_id", getClientDeviceId());
			UploadImageFeedBack upload = new UploadImageFeedBack();
			upload.execute(map_upload, "jpg", getApplicationContext(),
					FeedBackActivity.this, ip, null, handler);
		} else {
			saveFeedBack("");
		}
	}

	/**
	 * 提交反馈内容、联系方式和图片路径
	 */
	private void saveFeedBack(String imagepath) {
		Map<String, String> map_feedback = new HashMap<String, String>();
		map_feedback.put("client_device_id", getClientDeviceId());
		map_feedback.put("feedback_content", edittext_message.getText().toString().trim());
		map_feedback.put("feedback_tell", edittext_telltext.getText().toString().trim());
		map_feedback.put("feedback_image", imagepath);
		map_feedback.put("User-Agent", "Android");
		map_feedback.put("app_version", getVersion());
		DIYDebug.out("feedback=" + map_feedback);
		AsynicSaveFeedBack savefeedback = new AsynicSaveFeedBack();
		savefeedback.execute(URL_HOST_PROPERTIES.feedback_rul, map_feedback,
				getApplicationContext(), FeedBackActivity.this,
				H.getIPManger().getBestIP());
	}

	private String getClientDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	@Override
	public void onIImageListener() {
	}

	/**
	 * 图片上传成功，路径已存入"feedback_imagepath"
	 */
	@Override
	public void onIImageListenerUpload() {
		saveFeedBack(preferences.getString("feedback_imagepath", ""));
	}

	@Override
	public void onIImageListenerUpdateclient() {
		stopProgressDialog();
		MyToast.makeCustomToast(getApplicationContext(), "反馈提交成功，谢谢您的意见！").show();
		finish();
	}

	@Override
	public void onIImageListenerError() {
		stopProgressDialog();
		MyToast.makeCustomToast(getApplicationContext(), "反馈提交失败！").show();
	}

	@Override
	public void onIImageListenerForResult() {
	}

	public void startProgressDialog(String text) {
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog.createDialog(this);
			progressDialog_Result.setMessage(text);
		}
		progressDialog_Result.show();
	}

	public void stopProgressDialog() {
		if (progressDialog_Result != null) {
			progressDialog_Result.dismiss();
			progressDialog_Result = null;
		}
	}

	/**
	 * 网络提示
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(FeedBackActivity.this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.errornetwork, null);
		Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
		quit_qlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		quit_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}
}
