/*
 * Main screen that hosts HomeFragment in the content area and LeftMenuFragment in a sliding menu,
 * and turns numbered button callbacks from those fragments into preference writes, fragment swaps
 * or new activities. All of its state goes through the "first_pref" SharedPreferences file, which
 * later screens read back, for example the repeat day keys and the tv_device_id value. The static
 * isActive flag is cleared in onStop when the app leaves the foreground and is checked in onResume
 * to demand the gesture unlock. The IM core is created in onCreate from the phone's device id, and
 * initIM, reached through button 14, needs that core to exist before it logs in and opens a chat.
 */
package com.fennolor.parentsassistant.fun.home;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.apps.parentsassistantframe.tools.listener.IAddHomeClickListener;
import com.apps.parentsassistantframe.tools.listener.IHomeBtnClickListener;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.SlidingFragmentActivity;
import com.apps.parentsassistantframe.tools.view.SlidingMenu;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.aboutour.BasicAboutOurActivity;
import com.fennolor.parentsassistant.fun.add.AddHomeActivity;
import com.fennolor.parentsassistant.fun.devicemanage.DeviceManageActivity;
import com.fennolor.parentsassistant.fun.feedback.FeedBackActivity;
import com.fennolor.parentsassistant.fun.help.HelpActivity;
import com.fennolor.parentsassistant.fun.im.WxChattingActvity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.fennolor.parentsassistant.fun.setting.IImageListener;
import com.fennolor.parentsassistant.fun.setting.LeftMenuFragment;
import com.fennolor.parentsassistant.fun.setting.SettingActivity;
import com.fennolor.parentsassistant.fun.updateinfo.AccountInformationActivity;
import com.fennolor.parentsassistant.fun.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页Activity
 *
 */
public class HomeActivity extends SlidingFragmentActivity implements
		IHomeBtnClickListener, IAddHomeClickListener, View.OnClickListener {

	/**
	 * Created once in onCreate and needed by initIM for its login and contact services.
	 */
	public YWIMCore imCore;

	// 定义fragement

	private Fragment rightmenufragment;
	private Fragment homefragment;
	private SlidingMenu mSlidingMenu;
	// 定义返回键是否能点击标志
	public boolean quit_ok = true;

	/** UI 相关控件 **/
	public RelativeLayout rela_home;
	public FrameLayout content;

	public SharedPreferences preferences;
	public static final String SHAREDPREFERENCES_NAME = "first_pref";

	public IImageListener iimagelistener;
	public String plans_count;
	public String device_count;
	/**
	 * Points at the most recently created HomeActivity; onCreate and initIM use it to reach the
	 * telephony service.
	 */
	public static HomeActivity instance = null;

	// 判断应用是否活着
	public static boolean isActive = true;
	private static Map<String, IYWContact> mUserInfo = new HashMap<String, IYWContact>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		setBehindContentView(R.layout.frame_right_menu);
		instance = this;
		content = (FrameLayout) findViewById(R.id.content);
		rela_home = (RelativeLayout) findViewById(R.id.rela_home);

		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);

		// 配置滑动菜单
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(0);// 滑动菜单沿左边出来
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置滑动菜单的触摸模式
		mSlidingMenu.setTouchModeAbove(0);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// The menu fragment is placed in R.id.right_menu and the home fragment in R.id.content;
		// neither add is put on the back stack.
		rightmenufragment = new LeftMenuFragment();
		homefragment = new HomeFragment();
		fragmentTransaction.add(R.id.right_menu, rightmenufragment);
		fragmentTransaction.add(R.id.content, homefragment);
		fragmentTransaction.commit();

		// Each time the menu opens, a fresh LeftMenuFragment replaces the old one so the menu
		// shows current data, and the two guide keys are stored as "first".
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// 显示左侧菜单
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				Fragment rightmenufragment = new LeftMenuFragment();

				fragmentTransaction.replace(R.id.right_menu, rightmenufragment);
				fragmentTransaction.commit();

				// 弹出左侧菜单，屏蔽返回键
				quit_ok = false;
				
				//引导
				SharedPreferences.Editor editor_guide = preferences.edit();
				editor_guide.putString("isguide", "first");
				editor_guide.putString("isShow", "first");
				editor_guide.commit();
			}
		});

		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// 关闭左侧菜单，让返回键可以使用
				quit_ok = true;
				// Asks for a garbage collection after the menu closes; the VM may ignore the
				// request.
				System.gc();
			}
		});
		//初始化IM
		TelephonyManager tm= (TelephonyManager)instance.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; the id it returns is also the IM user id
		// and password used in initIM.
		String client_device_id=tm.getDeviceId();
		// Skips creating the core again if it is already set; the app key string here must match
		// the extraAppKey sent in initIM.
		if(imCore==null)
		    imCore = YWAPI.createIMCore(client_device_id,"YOUR_IM_APP_KEY");
			
	}

	/**
	 * 监听返回键，点击返回键回退碎片 其它键正常执行
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass sees every key first; because this method returns false, the event is
		// still reported as unhandled afterwards.
		super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
				// With exactly one back stack entry, Back pops that fragment instead of offering
				// to quit; with zero entries, or more than one, it falls through to the exit
				// dialog.
				if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					FragmentManager fm = getSupportFragmentManager();
					fm.popBackStack();
				}
				else if (quit_ok) {
					AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
							this);
					alertbBuilder.setTitle("友情提示...").setMessage("你确定要离开吗？");
					alertbBuilder
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Before the process is killed, the saved device
											// selection is reset; both spinner_item_id writes go
											// through the same editor, so the later string value
											// is the one committed.
											SharedPreferences.Editor editor = preferences
													.edit();
											editor.putString("tv_device_id", "");
											editor.putInt("spinner_item_id", 0);
											editor.putString("spinner_item_id",
													"");
											editor.commit();
											android.os.Process
													.killProcess(android.os.Process.myPid());
										}
									});
					alertbBuilder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
					alertbBuilder.show();
			}

		}
		return false;
	}

	@Override
	protected void onStop() {

		super.onStop();
		// 判断当前应用是否存活
		if (!isAppOnFreground()) {
			Log.v("PA", "back");
			isActive = false;
		}
	}

	@Override
	protected void onResume() {
		// Locks the screen to portrait before resuming, and skips the request when portrait is
		// already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		MobclickAgent.onPageStart("主页Activity");
		MobclickAgent.onResume(this.getApplicationContext());

		if (preferences.getBoolean("isfiturelock", false)) {
			// isActive is reset before starting the unlock screen, so resuming again after
			// unlocking does not open it a second time.
			if (!isActive) {
				isActive = true;
				Intent n = new Intent(HomeActivity.this,
						UnlockGesturePasswordActivity.class);
				n.putExtra("activity", "2");
				startActivity(n);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主页Activity");
		MobclickAgent.onPause(this.getApplicationContext());
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 主页监听接口回调
	 */
	@Override
	public void onIHomeBtnClick(int num, String... strings) {
		// num selects the action, and strings carries positional arguments whose count depends on
		// the case: case 1 needs two, case 3 needs two and case 4 needs eight; fewer throws
		// ArrayIndexOutOfBoundsException.
		switch (num) {
		case 1:
			// A new plan defaults to repeating Monday through Friday: the five weekday keys get
			// their day labels and the two weekend keys are left blank for AddHomeActivity to
			// read.
			SharedPreferences.Editor editor_three = preferences.edit();
			editor_three.putString("repeat_one", "周一");
			editor_three.putString("repeat_two", "周二");
			editor_three.putString("repeat_three", "周三");
			editor_three.putString("repeat_four", "周四");
			editor_three.putString("repeat_five", "周五");
			editor_three.putString("repeat_six", "");
			editor_three.putString("repeat_seven", "");
			editor_three.commit();

			Intent intent_addtime = new Intent(this, AddHomeActivity.class);
			intent_addtime.putExtra("select_id", "1");
			intent_addtime.putExtra("isrepeat", "1");
			intent_addtime.putExtra("client_deviceid", strings[0]);
			intent_addtime.putExtra("tv_device_id", strings[1]);
			startActivity(intent_addtime);
			break;
		case 2:
			// 计划表空白页扫描二维码
			preferences = getApplicationContext().getSharedPreferences(
					SHAREDPREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor_cap = preferences.edit();
			// Tells CaptureActivity that the scan was started from the empty plan page.
			editor_cap.putBoolean("isfromFirstCapture", true);
			editor_cap.commit();

			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		case 3:
			// The counts are kept both in fields and in preferences, so they remain readable after
			// this activity is gone.
			this.plans_count = strings[0];
			this.device_count = strings[1];
			preferences = getApplicationContext().getSharedPreferences(
					SHAREDPREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("plan_count", strings[0]);
			editor.putString("device_count", strings[1]);
			editor.commit();
			break;
		case 4:
			// strings[3] is a comma-separated list of day abbreviations; e.g. "Mon,Wed" leaves
			// only repeat_one as 周一 and repeat_three as 周三, with the other five keys blank. Any
			// token that is not one of the seven exact names is ignored.
			String[] str_week = strings[3].split(",");
			// All seven keys are blanked and committed first, so days dropped from the plan do not
			// keep an older value.
			SharedPreferences.Editor editor_four = preferences.edit();
			editor_four.putString("repeat_one", "");
			editor_four.putString("repeat_two", "");
			editor_four.putString("repeat_three", "");
			editor_four.putString("repeat_four", "");
			editor_four.putString("repeat_five", "");
			editor_four.putString("repeat_six", "");
			editor_four.putString("repeat_seven", "");
			editor_four.commit();
			SharedPreferences.Editor editor_two = preferences.edit();
			for (int i = 0; i < str_week.length; i++) {
				if ("Mon".equals(str_week[i])) {
					editor_two.putString("repeat_one", "周一");
				}
				if ("Tues".equals(str_week[i])) {
					editor_two.putString("repeat_two", "周二");
				}
				if ("Wed".equals(str_week[i])) {
					editor_two.putString("repeat_three", "周三");
				}
				if ("Thur".equals(str_week[i])) {
					editor_two.putString("repeat_four", "周四");
				}
				if ("Fri".equals(str_week[i])) {
					editor_two.putString("repeat_five", "周五");
				}
				if ("Sat".equals(str_week[i])) {
					editor_two.putString("repeat_six", "周六");
				}
				if ("Sun".equals(str_week[i])) {
					editor_two.putString("repeat_seven", "周日");
				}
			}
			editor_two.commit();

			// Opens AddHomeActivity in edit mode ("2") with the plan's name, week, three times and
			// id taken from strings[2] to strings[7].
			Intent intent_addtimeedit = new Intent(this, AddHomeActivity.class);
			intent_addtimeedit.putExtra("select_id", "2");
			intent_addtimeedit.putExtra("isrepeat", "2");
			intent_addtimeedit.putExtra("client_deviceid", strings[0]);
			intent_addtimeedit.putExtra("tv_device_id", strings[1]);
			intent_addtimeedit.putExtra("plan_name", strings[2]);
			intent_addtimeedit.putExtra("week", strings[3]);
			intent_addtimeedit.putExtra("time_one", strings[4]);
			intent_addtimeedit.putExtra("time_two", strings[5]);
			intent_addtimeedit.putExtra("time_three", strings[6]);
			intent_addtimeedit.putExtra("plan_id", strings[7]);
			startActivity(intent_addtimeedit);
			break;
		case 5:
			Intent intent_aboutour = new Intent(this, BasicAboutOurActivity.class);
			startActivity(intent_aboutour);
			break;
		case 6:
			Intent intent_addinfo = new Intent(this, AccountInformationActivity.class);
			startActivity(intent_addinfo);
			break;
		case 7:
			// Rebuilds the menu fragment before opening the menu, so it shows current data.
			Fragment fragment = new LeftMenuFragment();
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.right_menu, fragment).commit();
				mSlidingMenu.showMenu();
			}
			break;
		case 8:
			Fragment fragment1 = new HomeFragment();
			if (fragment1 != null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, fragment1).commit();
				mSlidingMenu.showMenu();
			}
			break;
		case 9:
			mSlidingMenu.showMenu();
			break;
		case 10:
			mSlidingMenu.showMenu();
			// Opens the menu and pops the newest back stack entry; with an empty back stack the
			// pop does nothing.
			getSupportFragmentManager().popBackStack();
			break;
		case 11:
			Intent intent_devicemanmage = new Intent(this, DeviceManageActivity.class);
			startActivity(intent_devicemanmage);
			break;
		case 12:
			Intent intent_feedback = new Intent(this, FeedBackActivity.class);
			startActivity(intent_feedback);
			break;
		case 13:
			Intent intent_fqa = new Intent(this, HelpActivity.class);
			startActivity(intent_fqa);
			break;
		case 14:
			initIM();
			break;
		case 15:
			Intent intent_setting = new Intent(this, SettingActivity.class);
			startActivity(intent_setting);
			break;
		default:
			break;
		}
	}

	@Override
	public void onIAddHomeClick(int num, String... strings) {

	}


	/**
	 * 设置透明状态栏
	 */
	public void setTransparentTitle() {
		// Adds a colored bar as tall as the status bar to the top of the decor view; on KitKat and
		// later the status and navigation bars are also made translucent so content can draw under
		// them.
		TextView tv_tran = new TextView(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getStatusBarHeight());
		tv_tran.setBackgroundColor(Color.parseColor("#47a0db"));
		tv_tran.setLayoutParams(lParams);
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
		view.addView(tv_tran);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().getDecorView().setFitsSystemWindows(true);
			
		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		try {
			// Reads the status_bar_height resource id from the platform's internal dimension class
			// by reflection, then converts that resource to pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any reflection or lookup failure gives 0, which makes the bar added by
			// setTransparentTitle zero pixels tall.
			return 0;
		}
	}

	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// Converts the theme's actionBarSize into pixels; if the theme does not define it, 0 is
		// returned.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		return actionBarHeight;
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */

	public boolean isAppOnFreground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// With no process list available, the app is treated as being in the background.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	
	private static class UserInfo implements IYWContact {

        public UserInfo (String nickName, String avatarPath, String userId, String appKey) {
            mUserNick = nickName;
            mAvatarPath = avatarPath;
            mUserId = userId;
            mAppKey = appKey;
        }

        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;
        private int mLocalResId;

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            // Returns a nonzero local resource id as text, otherwise the avatar path given to the
            // constructor.
            return mLocalResId != 0 ? mLocalResId +"" : mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mLocalResId=" + mLocalResId +
                    '}';
        }
    }
	
	private void initIM() {

		TelephonyManager tm= (TelephonyManager)instance.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		final String client_device_id=tm.getDeviceId();
		// An empty tv_device_id still lets login go ahead, but the chat screen is then not opened.
		final String device_id=preferences.getString("tv_device_id", "");
		DIYDebug.out("我的client_device_id="+client_device_id);
		DIYDebug.out("我的device_id="+device_id);
		DIYDebug.out("我的APP_KEY=YOUR_IM_APP_KEY");

		IYWLoginService loginService = imCore.getLoginService();
		// The device id is passed as both arguments of the login parameters.
		YWLoginParam Param=YWLoginParam.createLoginParam(client_device_id, client_device_id);
		// Login finishes asynchronously, so the contact callback below is registered before either
		// onSuccess or onError runs.
		loginService.login(Param,new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				DIYDebug.out("我的登陆成功！");
				// Opens a chat with the selected device as the peer, using the same app key that
				// was given to createIMCore.
				if(!"".equals(device_id)){
					Intent intent_im=new Intent(HomeActivity.this,WxChattingActvity.class);
					intent_im.putExtra("extraUserId", device_id);
					intent_im.putExtra("extraAppKey", "YOUR_IM_APP_KEY");
					startActivity(intent_im);
				}
			}
			
			@Override
			public void onProgress(int progress) {}
			
			@Override
			public void onError(int errCode, String description) {
				DIYDebug.out("我的登陆失败！description="+description);
				Toast.makeText(HomeActivity.this.getApplicationContext(),"登陆失败",
						Toast.LENGTH_LONG).show();
				return;
			}
		});
		IYWContactService contactManager = imCore.getContactService();
		
		// Supplies profiles for contacts: no profile screen is offered (null), and contact updates
		// are ignored.
		contactManager.setCrossContactProfileCallback(new IYWCrossContactProfileCallback() {

	        @Override
	        public Intent onShowProfileActivity(String userId, String appKey) {
	            return null;
	        }

	        @Override
	        public void updateContactInfo(Contact contact) {
	        }

	        @Override
	        public IYWContact onFetchContactInfo(String userId, String appKey) {
	            DIYDebug.out("张三-onFetchContactInfo");
	            IYWContact contact = null;
	            IYWContact temp = null;

	            // Each call returns a new UserInfo that uses the user id as both the display name
	            // and the id, with the avatar taken from the saved image_url preference (empty if
	            // it was never set).
	            contact = mUserInfo.get(userId);
	            String url=preferences.getString("image_url", "");
	            temp = new UserInfo(userId, url, userId, appKey);
	            DIYDebug.out("张三-onFetchContactInfo1");
	            return temp;
	        }
	    });
	}
	
}
