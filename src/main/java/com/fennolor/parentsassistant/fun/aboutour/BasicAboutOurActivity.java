/*
 * Shows the About screen: the app version, back controls, a link to the user agreement and a share
 * button. Sharing runs on a worker thread. The thread posts to the share endpoint on the best
 * server address and takes an icon URL from the JSON reply when one is present. It then fills a
 * OnekeyShare and shows it on the UI thread. onStop and onResume use the static isActive flag to
 * open the gesture unlock screen after a return from the background when the lock preference is
 * on, and isShared exempts the return from sharing.
 */
package com.fennolor.parentsassistant.fun.aboutour;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 关于我们.
 * 
 */
public class BasicAboutOurActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton imagebutton_basic_back;
	private ImageButton imagebutton_share;
	private RelativeLayout line_aboutour_head, re_deal;
	private RelativeLayout relative_back;
	private TextView aboutour_version;

	/**
	 * Once sharing has started, the next onResume skips the gesture unlock and resets the flag.
	 */
	public boolean isShared = false;
	/**
	 * Default share image. The worker thread overwrites it when the reply carries
	 * wechat_service_icon_url, and the new value stays for later shares from this instance.
	 */
	public String geturl = "http://client-image.example/qrcode_for_gh_PLACEHOLDER_860.jpg";
	/**
	 * Static, so one flag serves all instances of this activity. onStop clears it when the app
	 * leaves the foreground, and onResume sets it again.
	 */
	public static boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_basic_about);

		imagebutton_basic_back = (ImageButton) this
				.findViewById(R.id.imagebutton_basic_back);
		imagebutton_share = (ImageButton) this
				.findViewById(R.id.imagebutton_share);
		line_aboutour_head = (RelativeLayout) this
				.findViewById(R.id.line_aboutour_head);
		imagebutton_basic_back.setOnClickListener(this);
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
		re_deal = (RelativeLayout) findViewById(R.id.re_deal);
		re_deal.setOnClickListener(this);
		line_aboutour_head.setOnClickListener(this);
		imagebutton_share.setOnClickListener(this);
		/**
		 * 版本信息
		 */
		String version = getVersion();
		aboutour_version = (TextView) findViewById(R.id.aboutour_version);
		// An empty version string leaves the TextView showing its layout text.
		if (!"".equals(version)) {
			aboutour_version.setText(version);
		}
	}

	/**
	 * 友盟
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd(UtilString.basicAboutOur_umeng);
	}

	protected void onStop() {
		super.onStop();
		// isActive is cleared only when the app itself is in the background, so moving between the
		// app's own screens does not trigger the lock.
		if (!isAppOnFreground()) {
			isActive = false;
		}
	}
	
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart(UtilString.basicAboutOur_umeng);
		// When the resume follows a share (isShared set in onClick), the lock check is skipped
		// once, the flag is reset and the app is marked active, so coming back from a share target
		// does not ask for the gesture.
		if (!isShared) {
			// Both conditions must hold: the app went to the background, and the first_pref
			// isfiturelock preference is on. isActive is set first so the next resume does not
			// open the unlock screen again.
			if (!isActive && getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isfiturelock", false)) {
				isActive = true;
				Intent intent = new Intent(BasicAboutOurActivity.this,
						UnlockGesturePasswordActivity.class);
				intent.putExtra("activity", "2");
				startActivity(intent);
			}
		} else {
			isShared = false;
			isActive = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back:
			finish();
			break;
		case R.id.imagebutton_basic_back:
			finish();
			break;
		case R.id.imagebutton_share:
			// Set before the share UI opens, so the onResume that follows it skips the gesture
			// check.
			isShared = true;
			showShare();
			break;

		case R.id.re_deal:
			// 用户协议
			Intent intent_addinfo = new Intent(BasicAboutOurActivity.this,
					UserDealActivity.class);
			startActivity(intent_addinfo);
			break;

		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		// HomeActivity's static instance serves as the context. With no network, or with an empty
		// best address, the tap does nothing.
		if (NetUtils.GetNetWorkStatus(HomeActivity.instance)) {
			String ip = H.getIPManger().getBestIP();
			if (!"".equals(ip)) {
				// The relative share path is appended directly to the chosen address, with no
				// separator added.
				final String url = ip + URL_HOST_PROPERTIES.share_url;
				// 新建一个子线程去请求网络数据
				new Thread(new Runnable() {
					public void run() {
							final OnekeyShare oks = new OnekeyShare();
							// 关闭sso授权
							oks.disableSSOWhenAuthorize();
							HttpClient httpClient;
							HttpPost httpPost;
							httpClient = new DefaultHttpClient();
							httpPost = new HttpPost(url);
							HttpResponse httpResponse;
						
						    // Any exception, a status other than 200, or a reply without
						    // wechat_service_icon_url leaves geturl as it was. The finally block
						    // still builds and shows the share dialog in every case.
						    try {
								httpResponse = httpClient.execute(httpPost);
								if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String responseBody = EntityUtils.toString(
											httpResponse.getEntity(), "UTF-8");
									JSONObject obj;
									obj = new JSONObject(responseBody);
									if (obj.has("wechat_service_icon_url")) {
										geturl = obj
												.getString("wechat_service_icon_url");
										DIYDebug.out("王小明geturl=" + geturl);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Every share field is set here on the worker thread; only show
								// needs the UI thread, so it is posted with runOnUiThread.
								oks.setImageUrl(geturl);
								// 标题
								oks.setTitle("电视宝贝");
								// 标题的超链接
								oks.setTitleUrl("http://homepage.example/");
								// text是分享文本
								oks.setText("王小明很帅！");
								oks.setUrl("http://homepage.example/");
								// comment是对这条分享的评论
								oks.setComment("王小明很帅！");
								// site是分享此内容的网站名称
								oks.setSite("王小明很帅！");
								oks.setSiteUrl("http://homepage.example/");
								// 启动分享GUI
								runOnUiThread(new Runnable() {
									public void run() {
										oks.show(BasicAboutOurActivity.this);
									}
								});
							}
					}
				}).start();
			}
		}
	}

}
