/*
 * Runs the settings screen. Row clicks open the feedback, help or about screens, clear the chat
 * cache, or start an update. On every resume it asks the update manager for the server version,
 * compares it with the installed versionName, and asks the IM cache service for the cache size.
 * Those callbacks never touch views directly; they post numbered messages to handler, which
 * updates the update marker, the cache label and toasts. A static isActive flag is cleared in
 * onStop when the app leaves the foreground, and the next resume then opens the gesture unlock
 * screen if the lock preference is on.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utils.IYWCacheService;
import com.alibaba.wxlib.config.StorageConstant;
import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.fun.aboutour.BasicAboutOurActivity;
import com.fennolor.parentsassistant.fun.feedback.FeedBackActivity;
import com.fennolor.parentsassistant.fun.help.HelpActivity;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;
import com.frame.common.utils.LogUtil;
import com.frame.ip.ServerCallback;
import com.frame.update.AppInfo;
import com.frame.update.listener.CheckCallBackListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so all instances share it. True means the last stop did not come from leaving the
	 * app, so no unlock prompt is needed on resume.
	 */
	public static boolean isActive = true;
	private RelativeLayout re_feedback; // relative_feedback
	private RelativeLayout re_faq; // relative_faq
	private RelativeLayout re_aboutour; // relative_aboutour
	private RelativeLayout re_clear_cache; // relative_clear_cache
	private RelativeLayout re_setting_update; // relative_setting_update
	private RelativeLayout relative_back; // 返回
	private TextView text_update;
	private TextView text_cache;
	/**
	 * Only compare sets it. The update row reads it to choose between starting an update and a
	 * toast saying the version is current.
	 */
	public boolean isupdate = false; // 是否升级，默认false不需要升级
	/**
	 * init takes this from HomeActivity.instance, so HomeActivity must already exist. checkCache
	 * and clearCache both call through it.
	 */
	public IYWCacheService mCacheService;

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that creates the
	 * activity, the main thread. Codes: 1 shows and 2 hides the update marker, 3 toasts and resets
	 * the cache label, 4 toasts and re-queries the size, 5 writes a formatted size, and 0 only
	 * toasts.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				MyToast.makeCustomToast(HomeActivity.instance
						.getApplicationContext(), msg.obj.toString().trim())
						.show();
			} else if (msg.what == 1) {
				text_update.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				text_update.setVisibility(View.INVISIBLE);
			} else if (msg.what == 3) {
				MyToast.makeCustomToast(HomeActivity.instance
						.getApplicationContext(), msg.obj.toString().trim())
						.show();
				// After a successful clear the label is set directly instead of asking the cache
				// service again.
				text_cache.setText("0.00M");
			} else if (msg.what == 4) {
				MyToast.makeCustomToast(HomeActivity.instance
						.getApplicationContext(), msg.obj.toString().trim())
						.show();
				// After a failed clear the size is fetched again, and the label is refreshed
				// through message 5.
				checkCache();
			} else if(msg.what==5){
				text_cache.setText(msg.obj.toString().trim());
			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	// 友盟统计
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd("设置界面");
	}

	protected void onStop() {
		super.onStop();
		// isAppOnFreground comes from BaseActivity and decides whether this stop came from the app
		// leaving the screen.
		if (!isAppOnFreground()) {
			Log.v("PA", "back");
			isActive = false;// 说明不是主动返回
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart("设置界面");

		// Both conditions are needed, since the flag alone would prompt even with the lock off.
		// isActive is reset before the unlock screen starts, so the resume after it does not
		// prompt again.
		if (!isActive && getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isfiturelock", false)) {
			isActive = true;
			Intent intent = new Intent(SettingActivity.this,
					UnlockGesturePasswordActivity.class);
			intent.putExtra("activity", "2");
			startActivity(intent);
		}

		// 获取版本并与在线版本比较是否需要升级
		checkVersion();
		// 校验缓存
		checkCache();
	}

	private void init() {
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
		re_feedback = (RelativeLayout) findViewById(R.id.re_feedback);
		re_feedback.setOnClickListener(this);
		re_faq = (RelativeLayout) findViewById(R.id.re_faq);
		re_faq.setOnClickListener(this);
		re_aboutour = (RelativeLayout) findViewById(R.id.re_aboutour);
		re_aboutour.setOnClickListener(this);
		re_clear_cache = (RelativeLayout) findViewById(R.id.re_clear_cache);
		re_clear_cache.setOnClickListener(this);
		re_setting_update = (RelativeLayout) findViewById(R.id.re_setting_update);
		re_setting_update.setOnClickListener(this);
		text_update = (TextView) findViewById(R.id.text_update);
		text_cache = (TextView) findViewById(R.id.text_cache);
		mCacheService = HomeActivity.instance.imCore.getCacheService();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back: // 返回
			this.finish();
			break;
		case R.id.re_feedback: // 意见反馈
			Intent intent_feedback = new Intent(this, FeedBackActivity.class);
			startActivity(intent_feedback);
			break;
		case R.id.re_faq: // 常见问题
			Intent intent_fqa = new Intent(this, HelpActivity.class);
			startActivity(intent_fqa);
			break;
		case R.id.re_setting_update: // 检测更新
			// isupdate holds the result of the most recent compare. Until this resume's server
			// reply arrives, the earlier value decides.
			if (isupdate == true) {
				checkNewVersion(); // 开始更新
			} else {
				MyToast.makeCustomToast(
						HomeActivity.instance.getApplicationContext(),
						"当前软件版本已经是最新版本！").show();
			}
			break;

		case R.id.re_aboutour: // 关于我们
			Intent intent_aboutour = new Intent(this,
					BasicAboutOurActivity.class);
			startActivity(intent_aboutour);
			break;
		case R.id.re_clear_cache: // 清除缓存
			clearCache();
			break;

		default:
			break;
		}
	}

	/**
	 * This call is asynchronous. compare runs only when a non-null AppInfo arrives, and a failure
	 * is only logged, leaving the marker and isupdate unchanged.
	 */
	private void checkVersion() {
		H.getUpdateManger().checkServerAppVersion(new CheckCallBackListener() {
			@Override
			public void onSuccess(AppInfo result) {
				if (result != null) {
					LogUtil.v(result.getVersionName());
					LogUtil.v(result.getVersionCode() + "");
					// The versionName strings are compared, not versionCode, so both sides need
					// the dotted numeric form that compareVersion reads.
					String str_online = result.getVersionName().trim();// 在线版本号
					String str_local = getVersion().trim();// 本地版本号
					compare(str_local, str_online);
				}
			}

			@Override
			public void onFailure(Throwable err) {
				LogUtil.v(err.getMessage());
			}
		});
	}

	/**
	 * Compares the dotted parts as numbers. For example, "1.0" vs "1.1" marks an update, "1.10" vs
	 * "1.9" hides the marker. A null version on either side is ignored.
	 */
	public void compare(String ver_a, String ver_b) {
		// 按数字逐段比较本地版本与在线版本
		if (ver_a != null && ver_b != null) {
			// Equal strings skip parsing. If the strings differ but compare as equal, such as
			// "1.0" against "1.0.0", no branch runs, no message is sent and isupdate keeps its
			// earlier value.
			if (ver_a.equals(ver_b)) {
				DIYDebug.out("版本" + ver_a + "等于版本" + ver_b);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "当前版本已经是最新版本！";
				handler.sendMessage(msg);
				isupdate = false;
			} else if (compareVersion(ver_a, ver_b) > 0) {
				DIYDebug.out("版本" + ver_a + "小于版本" + ver_b);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "当前版本已经是最新版本！";
				handler.sendMessage(msg);
				isupdate = false;
			} else if (compareVersion(ver_a, ver_b) < 0) {
				DIYDebug.out("版本" + ver_a + "大于版本" + ver_b);
				// 提示用户更新
				Message msgup = new Message();
				msgup.what = 1;
				msgup.obj = "版本需要升级！";
				handler.sendMessage(msgup);
				isupdate = true;
			}
		}

	}

	// 逐段按数字比较版本号(只取每段的数字)，缺少的段按0计
	private static int compareVersion(String ver_a, String ver_b) {
		// split takes a regex, hence the escaped dot. Trailing empty segments are dropped by
		// split.
		String[] a = ver_a.split("\\."), b = ver_b.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Each segment keeps only its digits, and a leading "0" lets an empty or all-letter
			// segment parse as 0; "2beta" reads as 2. For "1.2" against "1.2.1" the first two
			// steps tie, then 0 against 1 gives -1, so the second is newer.
			int diff = Integer.compare(
					i < a.length ? Integer.parseInt("0" + a[i].replaceAll("\\D", "")) : 0,
					i < b.length ? Integer.parseInt("0" + b[i].replaceAll("\\D", "")) : 0);
			if (diff != 0) {
				// The first differing segment decides, so "2.0" beats "1.99" without looking
				// further.
				return diff;
			}
		}
		return 0;
	}

	/**
	 * 检测升级到新版本
	 */
	private void checkNewVersion() {
		// This queries the server again instead of reusing the earlier reply. The AppInfo is only
		// logged, and any non-null reply leads to auToUpdate.
		H.getUpdateManger().checkServerAppVersion(new CheckCallBackListener() {
			@Override
			public void onSuccess(AppInfo result) {
				if (result != null) {
					LogUtil.v(result.getVersionName());
					LogUtil.v(result.getVersionCode() + "");
					auToUpdate();
				}
			}

			@Override
			public void onFailure(Throwable err) {
				LogUtil.v(err.getMessage());
			}
		});
	}

	public void auToUpdate() {
		// 进入更新界面
		if (NetUtils.GetNetWorkStatus(HomeActivity.instance)) {
			H.getIPManger().serverDetection(new ServerCallback() {
				@Override
				public void onSuccess(String ip) {
					// The ip argument is not used. The address handed to the update manager is
					// whatever getBestIP returns once detection succeeds.
					String bestIP = H.getIPManger().getBestIP();
					H.getUpdateManger().update(bestIP);
				}

				// A failed detection is dropped, so the update does not start and the user sees
				// nothing.
				@Override
				public void onFailure(int statusCode) {
				}
			});
		}
	}

	// 获取本地版本号
	@Override
	public String getVersion() {
		// 获取packagemanager的实例
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		String versionName = "";
		// This reads the package of HomeActivity.instance. Any exception leaves the empty string,
		// which compare still accepts as non-null.
		try {
			PackageManager packageManager = HomeActivity.instance
					.getPackageManager();
			PackageInfo packInfo = packageManager
					.getPackageInfo(HomeActivity.instance.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 调用阿里查询缓存
	 */
	public void checkCache() {
		mCacheService.getCacheSize(new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				// The service reports the size in bytes, and the cast expects the first result to
				// be a Double.
				double cacheSize = (Double)result[0];
				DIYDebug.out("cacheSize="+cacheSize);// 注意单位是byte
				// 把MB提出来
				Message msgfive = new Message();
				msgfive.what =5;
				// Bytes are divided by 1024 twice and given two decimals. For example, 1234567
				// bytes is 1.1773… MB, which shows as "1.18M".
				msgfive.obj =  formatTwoDecimals(cacheSize/1024.0/1024.0)+"M";
				handler.sendMessage(msgfive);
				
			}

			@Override
			public void onProgress(int progress) {

			}

			// On error the label keeps its previous text.
			@Override
			public void onError(int code, String info) {

			}

		});
	}
	
	// 获取两位小数，参数为double
		public static String formatTwoDecimals(double value) {
			// new BigDecimal(double) uses the exact binary value of the double, and HALF_UP rounds
			// that value. The "0.00" pattern then pads to two places, so 1.5 becomes "1.50".
			BigDecimal bigDecimal = new BigDecimal(value);
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			double m = bigDecimal.doubleValue();
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(m);
		}

	/**
	 * 调阿里清除聊天缓存
	 */
	private void clearCache() {
		mCacheService.clearCache(new IWxCallback() {

			@Override
			public void onError(int errCode, String description) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = "清除缓存失败！";
				handler.sendMessage(msg);
			}

			@Override
			public void onProgress(int process) {

			}

			@Override
			public void onSuccess(Object... result) {
				File dir = new File(StorageConstant.getFilePath());
				// Makes sure the storage folder exists after the clear. mkdirs returns false if
				// the folder is already there, and that result is only logged.
				boolean iscreate = dir.mkdirs();
				DIYDebug.out("清除缓存地址StorageConstant.getFilePath()="
						+ StorageConstant.getFilePath());
				DIYDebug.out("是否创建iscreate=" + iscreate);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = "清除缓存成功！";
				handler.sendMessage(msg);

			}

		});
	}
	
	

}
