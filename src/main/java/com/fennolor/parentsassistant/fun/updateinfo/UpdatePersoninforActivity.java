/*
 * Lets the user edit a display name and saves it from either the save button or the keyboard's
 * done action. Each save first writes the trimmed name to first_pref under personagemessage. Then,
 * with a network and a non-empty best IP, it sends the device id, name and app version to the
 * server through AsynicUpdateClient while a progress dialog shows. The task reports back through
 * the IImageListener methods, which close the dialog and show a toast;
 * onIImageListenerUpdateclient also fetches client info again and closes the screen. The static
 * isActive flag and the gesture lock preference drive the same unlock prompt on resume as in
 * SettingActivity.
 */
package com.fennolor.parentsassistant.fun.updateinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.asynictask.GetClinetInfo;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.MaxLengthWatcher;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.fennolor.parentsassistant.fun.setting.AsynicUpdateClient;
import com.fennolor.parentsassistant.fun.setting.IImageListener;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UpdatePersoninforActivity extends BaseActivity implements
		View.OnClickListener,IImageListener {
	/**
	 * Static and shared by all instances. onStop clears it when the app leaves the foreground, and
	 * onResume reads and resets it.
	 */
	public static boolean isActive = true;
	private RelativeLayout relative_back;
	private static final String bucket = "scbctest1";
	private static final String endpoint = "oss-cn-shenzhen.aliyuncs.com";
	private static final String imgEndpoint = "img-cn-shenzhen.aliyuncs.com";
	private static final String callbackAddress = "http://oss-demo.aliyuncs.com:23450";
	private String region = "上海";
	private static final int RESULT_LOAD_IMAGE = 1;
	private Button button_upload_save; // 上传保存按钮
	private EditText edittext_message;
	/**
	 * startProgressDialog_Result creates it lazily, and stopProgressDialog_Result sets it back to
	 * null, so the next save builds a fresh dialog with its own message.
	 */
	private CustomProgressDialog progressDialog_Result = null;
	/**
	 * Read once in init and sent as app_version with every update request.
	 */
	public String version; // 版本号
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_personinfor);
		init();
	}

	// 友盟统计
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd("修改您的名称页面");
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
		MobclickAgent.onPageStart("修改您的名称页面");
	
			// preferences is assigned in init, which onCreate runs before the first onResume.
			if (preferences.getBoolean("isfiturelock", false)) {
			// The flag is reset before the launch, so the resume that follows the unlock screen
			// does not prompt again.
			if (!isActive) {
				isActive = true;
				Intent intent = new Intent(UpdatePersoninforActivity.this,
						UnlockGesturePasswordActivity.class);
				intent.putExtra("activity", "2");
				startActivity(intent);
			}
		}
	}

	private void init() {
		
		version = getVersion();//获取版本号
		
		button_upload_save = (Button) findViewById(R.id.button_upload_save);
		edittext_message = (EditText) findViewById(R.id.edittext_message);
		edittext_message.addTextChangedListener(new MaxLengthWatcher(this,
				7, edittext_message));
		button_upload_save.setOnClickListener(this);
		// This must be assigned before the setText below reads the stored name.
		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		// 返回按钮
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
		
		edittext_message.setFocusable(true);
		edittext_message.setFocusableInTouchMode(true);
		edittext_message.requestFocus();
		// Prefills the last saved name, or leaves the field empty when none was stored.
		edittext_message.setText(preferences.getString("personagemessage", ""));
		edittext_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returned after any save attempt with a non-empty name, including offline or
				// failed ones, so the done key is consumed.
				boolean handled = true;
				// Returning false for an empty name or any other
				// action leaves the key to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The name is stored locally before any network check, so it is kept even when
					// the upload never starts.
					if (!edittext_message.getText().toString().trim().isEmpty()) {
						// 保存名称
						SharedPreferences.Editor editor_tv = preferences
								.edit();
						editor_tv.putString("personagemessage", edittext_message
								.getText().toString().trim());
						editor_tv.commit();
						//请求后台

						if (NetUtils.GetNetWorkStatus(UpdatePersoninforActivity.this)) {
							// updateclient
							startProgressDialog_Result("正在保存您的名称...");
							//IMEI 标示
							TelephonyManager tm = (TelephonyManager) UpdatePersoninforActivity.this
									.getSystemService(Context.TELEPHONY_SERVICE);
							// The device id from TelephonyManager is what identifies this client
							// to the server in the form map.
							String client_deviceid = tm.getDeviceId();
							
							String name = edittext_message.getText()
									.toString().trim();

							Map<String, String> map_updateclient=new HashMap<String, String>();
							map_updateclient.put("client_device_id",client_deviceid);//IMEI 标示
							map_updateclient.put("client_name",name);
							map_updateclient.put("User-Agent", "Android");
							map_updateclient.put("app_version",version);
							// The address is picked when the request is made. AsynicUpdateClient
							// receives it along with the URL, the form map, the application
							// context and this activity as the listener.
							String ip = H.getIPManger().getBestIP();  
							// With an empty best IP no request is sent, and the save is reported as failed.
							if(!"".equals(ip)){
							AsynicUpdateClient updateclient = new AsynicUpdateClient();
							updateclient.execute(URL_HOST_PROPERTIES.updateclient_url,map_updateclient,getApplicationContext(),UpdatePersoninforActivity.this,ip);
							} else {
								onIImageListenerError();
							}
				         
				         
						} else {
							// Offline, the name is already stored and no progress dialog was
							// opened. The dialog offers the Wi-Fi settings.
							showDialog();
						}
						return handled;
					} else {
						MyToast.makeCustomToast(getApplicationContext(),
								"您的名称为空，请填写后保存").show();
					}
					
				}
				return false;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back:
			this.finish();
			break;
		case R.id.button_upload_save: // 保存上传
			// This follows the same steps as the keyboard done action: check for a non-empty name,
			// store it locally, then upload only when online.
			if (!edittext_message.getText().toString().trim().isEmpty()) {
				// 保存名称
				SharedPreferences.Editor editor_tv = preferences.edit();
				editor_tv.putString("personagemessage", edittext_message
						.getText().toString().trim());
				editor_tv.commit();
				if (NetUtils.GetNetWorkStatus(UpdatePersoninforActivity.this)) {
					// updateclient
					startProgressDialog_Result("正在保存您的名称...");
					//IMEI 标示
					TelephonyManager tm = (TelephonyManager) UpdatePersoninforActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					String client_deviceid = tm.getDeviceId();
					String name = edittext_message.getText()
							.toString().trim();
					 
					Map<String, String> map_updateclient=new HashMap<String, String>();
					map_updateclient.put("client_device_id",client_deviceid);//IMEI 标示
					map_updateclient.put("client_name",name);
					map_updateclient.put("User-Agent", "Android");
					map_updateclient.put("app_version",version);
					String ip = H.getIPManger().getBestIP();
					// An empty best IP ends the save at once through onIImageListenerError, which
					// closes the progress dialog opened above.
					if (!"".equals(ip)) {
						AsynicUpdateClient updateclient = new AsynicUpdateClient();
						updateclient
								.execute(URL_HOST_PROPERTIES.updateclient_url,
										map_updateclient,
										getApplicationContext(), UpdatePersoninforActivity.this,ip);
					} else {
						onIImageListenerError();
					}

				} else {
					showDialog();
				}
			} else {
				MyToast.makeCustomToast(getApplicationContext(), "您的名称为空，请填写后保存")
						.show();
			}
			break;
		default:
			break;
		}
	}

	// 显示网络设置提示
		private void showDialog() {
			// The dialog cannot be cancelled by back or an outside tap, so it closes only through
			// its two buttons. The ok button also opens the system Wi-Fi settings.
			final Dialog dialog = new Dialog(UpdatePersoninforActivity.this,
					R.style.dialog);
			View view = getLayoutInflater().inflate(R.layout.errornetwork, null);
			Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
			Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
			quit_qlert.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			quit_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					UpdatePersoninforActivity.this
							.startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
				}
			});
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.show();
		}

	private void startProgressDialog_Result(String str) {
		// An existing dialog is shown again with its old message; only a newly created dialog
		// receives str.
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog
					.createDialog(UpdatePersoninforActivity.this);
			progressDialog_Result.setMessage(str);
		}
		progressDialog_Result.show();
	}

	private void stopProgressDialog_Result() {
		// Does nothing when no dialog exists. Setting it to null makes the next start create a new
		// one.
		if (progressDialog_Result != null) {
			progressDialog_Result.dismiss();
			progressDialog_Result = null;
		}
	}

	/**
	 * Required by IImageListener. It is empty, so this notification has no effect on this screen.
	 */
	public void onIImageListener() {
		
	}

	@Override
	public void onIImageListenerForResult() {
		stopProgressDialog_Result();
		MyToast.makeCustomToast(getApplicationContext(),
				"您的名称保存成功").show();
		
	}

	@Override
	public void onIImageListenerError() {
		stopProgressDialog_Result();
		MyToast.makeCustomToast(getApplicationContext(),
				"您的名称保存失败").show();
		
	}

	@Override
	public void onIImageListenerUpload() {
		//IMEI 标示
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String client_deviceid = tm.getDeviceId();
		String name = edittext_message.getText()
				.toString().trim();
		// Preferences are fetched again here before imagepath is read.
		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		String imagepath = preferences.getString("imagepath", "");
		Map<String, String> map_updateclient=new HashMap<String, String>();
		map_updateclient.put("client_device_id",client_deviceid);//IMEI 标示
		map_updateclient.put("client_name",name);
		map_updateclient.put("client_image",imagepath);
		map_updateclient.put("User-Agent", "Android");
		map_updateclient.put("app_version",version);
		 
		if (NetUtils.GetNetWorkStatus(UpdatePersoninforActivity.this)) {
			String ip = H.getIPManger().getBestIP();
			if(!"".equals(ip)){
				 AsynicUpdateClient updateclient = new AsynicUpdateClient();
		         updateclient.execute(URL_HOST_PROPERTIES.updateclient_url,map_updateclient,getApplicationContext(),UpdatePersoninforActivity.this,ip);
			}
		} else {
			showDialog();
		}
		
	}

	@Override
	public void onIImageListenerUpdateclient() {
		// 保存成功后刷新个人信息的内容
				if (NetUtils.GetNetWorkStatus(UpdatePersoninforActivity.this)) {
					String ip = H.getIPManger().getBestIP();
					if(!"".equals(ip)){
						 GetClinetInfo getclientinfo = new GetClinetInfo();
						 getclientinfo.execute(ip,URL_HOST_PROPERTIES.getclientinfo_url, getApplicationContext(),"",UpdatePersoninforActivity.this);
					} else {
						// With a network but an empty best IP, the network dialog is shown instead
						// of the refresh.
						showDialog();
					}
				}
				stopProgressDialog_Result();
				MyToast.makeCustomToast(getApplicationContext(),
						"您的名称保存成功！").show();
				finish();
	}
}
