/*
 * Shows the user agreement page in a WebView, with a progress dialog until the page loads.
 * onCreate shows the dialog and sets up the WebView in init. initData then loads deal_url when a
 * network is present and the best server address is non-empty. The page-finished or error callback
 * dismisses the dialog. With no network, a prompt offers the Wi-Fi settings instead. onStop and
 * onResume use the static isActive flag to open the gesture unlock screen after a return from the
 * background when that lock is on.
 */
package com.fennolor.parentsassistant.fun.aboutour;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

/**
 * web
 * 用户协议
 * 
 */
public class UserDealActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private CustomProgressDialog progressDialog_Result = null;

	private RelativeLayout relative_back;
	/**
	 * Static, so one flag serves all instances. It is kept separately from BasicAboutOurActivity's
	 * flag of the same name.
	 */
	public static boolean isActive = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_deal);
		init();
		initData();
	}

	/**
	 * 友盟
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd(UtilString.userdeal_umeng);
	}

	protected void onStop() {
		super.onStop();
		if (!isAppOnFreground()) {
			isActive = false;
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart(UtilString.userdeal_umeng);
		// Unlike the About screen, this has no share exemption: any return from the background
		// with the lock on opens the unlock screen.
		if (!isActive && getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isfiturelock", false)) {
			isActive = true;
			Intent intent = new Intent(UserDealActivity.this,
					UnlockGesturePasswordActivity.class);
			intent.putExtra("activity", "2");
			startActivity(intent);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Shown before loading starts. Each branch of initData either stops it directly or leaves
		// that to the page-finished or error callback.
		startProgressDialog("");
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);

		/**
		 * WebView
		 */
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 设置不能访问本地文件
		webSettings.setAllowFileAccess(false);
		// Built-in zoom lets the user pinch to scale the agreement text.
		webSettings.setBuiltInZoomControls(true);

	}

	/**
	 * 获取网络信息
	 */
	private void initData() {
		if (NetUtils.GetNetWorkStatus(UserDealActivity.this)) {
			String ip = H.getIPManger().getBestIP();
			// The address is only checked for being non-empty. The page loaded is the absolute
			// deal_url, not built from this address.
			if (!"".equals(ip)) {
				String path = URL_HOST_PROPERTIES.deal_url;
				DIYDebug.out(path);
				webView.loadUrl(path);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						stopProgressDialog();
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						MyToast.makeCustomToast(getApplicationContext(), "网页加载失败！").show();
						stopProgressDialog();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the link here and returning true keeps followed links inside
						// this WebView instead of handing them to another app.
						view.loadUrl(url);
						return true;
					}
				});

			} else {
				stopProgressDialog();
			}
		} else {
			// This is the class's own network prompt, a private no-argument method.
			showDialog();
			stopProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 进度条
	 */
	public void startProgressDialog(String openInfo) {
		System.out.println("=============startProgressDialog===========");
		// Created on first use and reused while it exists; the isShowing check keeps a second call
		// from showing it twice.
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog
					.createDialog(UserDealActivity.this);
		}
		if (!progressDialog_Result.isShowing()) {
			progressDialog_Result.show();
		}
	}

	public void stopProgressDialog() {
		System.out.println("=============stopProgressDialog===========");
		if (progressDialog_Result != null) {
			progressDialog_Result.cancel();
			progressDialog_Result.dismiss();
			// Nulling the field makes a repeated stop (for example from both WebView callbacks) do
			// nothing, and lets the next start build a new dialog.
			progressDialog_Result = null;
		}
	}

	/**
	 * 网络提示
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(UserDealActivity.this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.errornetwork,
				null);
		Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
		TextView view1 = (TextView) view.findViewById(R.id.editText_alert);
		// 取消按钮
		quit_qlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置网络按钮
		quit_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setContentView(view);
		// Not cancelable, so only the two buttons close it; quit_ok also leaves the app for the
		// system Wi-Fi settings.
		dialog.setCancelable(false);
		dialog.show();
	}

}
