/*
 * Shows the TV devices bound to this phone and lets the user rename or unbind them. The list comes
 * from DeviceManageTask, an AsyncTask that posts the phone's device id and app version, parses the
 * "devicelist" JSON into one string map per device, and hands the result to a new
 * DeviceManageAdapter on a SwipeMenuListView whose rows swipe open a rename and a delete item.
 * Rename and delete go through NetWorkHandle.NetWorkReturnrForResult with this activity as
 * callback; the finishLogic override and handler message 0x03 both reload the list through
 * onLoadMore. The "first_pref" preferences are shared state with other screens: isfromFirstCapture
 * makes onResume reload after a scan, tv_device_id and device_count are kept in step with the
 * list, and the static isActive flag decides when the gesture unlock screen is shown again.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.AssemblyUrl;
import com.fennolor.parentsassistant.common.net.INetWorkCallback;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.net.NetWorkHandle;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.MaxLengthWatcher;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.fennolor.parentsassistant.fun.setting.ActionSheetDeviceManage;
import com.fennolor.parentsassistant.fun.zxing.CaptureActivity;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备管理
 */
public class DeviceManageActivity extends BaseActivity implements View.OnClickListener, ActionSheetDeviceManage.OnActionSheetSelected, DialogInterface.OnCancelListener, INetWorkCallback {
	private ImageButton imagebutton_devicemanage_back;// 返回键
	private ImageButton butt_home_add;// 首页添加设备按钮

	// 网络连接对象
	private NetWorkHandle networkhandle;
	/**
	 * Read from TelephonyManager.getDeviceId() in init and sent as client_device_id with every
	 * list request.
	 */
	private String client_deviceid;

	/**
	 * Replaced as a whole in onPostExecute; swipe-menu positions index into it, so it must stay
	 * the list the current adapter shows.
	 */
	private ArrayList<HashMap<String, String>> devicemanage_list = new ArrayList<HashMap<String, String>>();
	private DeviceManageAdapter devicemanageadapter;
	/**
	 * Created in init on the main thread, so onLoadMore's runnable and the task it starts are also
	 * launched from the main thread.
	 */
	private Handler recentnews_mHandler;

	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * show after a stop gets a fresh dialog.
	 */
	private CustomProgressDialog progressDialog_Result = null;

	public SwipeMenuListView mListView;
	private DeviceManageTask devicemanagetask;

	/**
	 * Set when a swipe-menu item is tapped and read later by the delete confirmation in
	 * onClick(int), which arrives through a separate callback.
	 */
	public Map<String, String> map;// 滑动菜单选中的设备项内容

	// 修改列表项的设备名称
	private EditText alert_edittext_releasedevice;

	/**
	 * Points at the HorizontalListView in the row last touched with ACTION_DOWN; handler message
	 * 0x01 re-enables it.
	 */
	public HorizontalListView horizontallistView;

	private RelativeLayout relative_back;// 返回

	/**
	 * Shown only when the last successful load returned zero devices; re_device_show is shown
	 * otherwise.
	 */
	private RelativeLayout re_device_warming;// 不存在预警
	private RelativeLayout re_device_show;// 显示所有的设备

	/**
	 * Set in init from getVersion() and sent as app_version in list, rename and delete requests.
	 */
	public String version;// 版本号

	/**
	 * 应用是否处于激活状态 true:激活 false:应用已转到后台
	 * 转到后台时置为false，再次显示时据此决定是否弹出手势解锁界面
	 */
	public static boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initData and before the editor below, because it assigns
		// preferences, the views and the handler that initData and the task's onPostExecute use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_device_manage);
		init();

		initData();

		// 初始化从哪里来，全局是否刷新
		SharedPreferences.Editor editor_tv = preferences.edit();
		// Stores "isrefresh" as "ok" on every creation of this screen.
		editor_tv.putString("isrefresh", "ok");
		editor_tv.commit();

	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd("设备管理");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 当应用程序不在前台显示时
		boolean isonFreground = isAppOnFreground();
		if (!isonFreground) {
			isActive = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart("设备管理");
		//再次进入这个界面，是从二维码扫描界面来
		if (preferences.getBoolean("isfromFirstCapture", false)) {
			onLoadMore();// 拉取列表项
		}

		// With the gesture lock enabled and the app returning from the background, isActive is set
		// back first so the unlock screen opens only once per return; the extra "2" marks this
		// screen as the caller.
		if (preferences.getBoolean("isfiturelock", false)) {
			// 设备管理
			if (!isActive) {
				isActive = true;
				Intent unlockIntent = new Intent(DeviceManageActivity.this,
						UnlockGesturePasswordActivity.class);
				unlockIntent.putExtra("activity", "2");// 2=设备管理
				startActivity(unlockIntent);
			}
		}
	}

	private void initData() {
		// Shown before the network check. It is closed by the task's onPostExecute or onCancelled,
		// or at once when offline or with no server found.
		startProgressDialog("");
		// Offline, the error dialog opens and the loading dialog closes at once; an empty IP
		// string starts no request and only closes the loading dialog.
		final boolean network = NetUtils.GetNetWorkStatus(this);// 检测网络状态
		if (network) {

			String ip = H.getIPManger().getBestIP();
			if (!"".equals(ip)) {
				devicemanagetask = new DeviceManageTask();
				devicemanagetask.execute(ip,URL_HOST_PROPERTIES.tvlist_url);
			} else {
				stopProgressDialog();// 关闭加载框
			}
		} else {
			showDialog();
			stopProgressDialog();// 关闭加载框
		}

	}

	private void init() {
		version = getVersion();
		imagebutton_devicemanage_back = (ImageButton) findViewById(R.id.imagebutton_devicemanage_back);
		imagebutton_devicemanage_back.setOnClickListener(this);
		butt_home_add = (ImageButton) findViewById(R.id.butt_home_add);
		butt_home_add.setOnClickListener(this);

		// The handler field is built in its initializer, which runs before onCreate, so it is
		// already non-null when passed here.
		networkhandle = NetWorkHandle.getInstance(getApplicationContext(),handler);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		client_deviceid = tm.getDeviceId();

		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		// The same handler is given to the list class, so messages it sends arrive in
		// handleMessage below.
		SwipeMenuListView.setHandler(handler);

		// The same private file is read again in onClick before writing isfromFirstCapture.
		preferences = this.getSharedPreferences("first_pref", MODE_PRIVATE);
		recentnews_mHandler = new Handler();

		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);

		re_device_warming = (RelativeLayout) findViewById(R.id.re_device_warming);
		re_device_show = (RelativeLayout) findViewById(R.id.re_device_show);
	}

	/**
	 * 初始化拿到的数据
	 * 
	 * @param adapter
	 */
	public void initAdapter(ListAdapter adapter) {

		// Sets the devicemanageadapter field, not the parameter; onPostExecute passes that same
		// field, so both name one adapter.
		mListView.setAdapter(devicemanageadapter);

		// Each row gets two items in this order: index 0, a blue rename button, and index 1, a red
		// delete button, each 90dp wide.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());

				openItem.setBackground(new ColorDrawable(Color.rgb(0, 198, 255)));

				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("重命名");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));

				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// The index follows the addMenuItem order above; position indexes devicemanage_list, so
		// the list must match the adapter's data. Delete stores the row in map and only opens the
		// confirmation sheet, whose answer comes back in onClick(int).
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				map = devicemanage_list.get(position);
				switch (index) {

				case 0:
					open(map);
					break;
				case 1:// 删除
					ActionSheetDeviceManage.showSheet(DeviceManageActivity.this, DeviceManageActivity.this,
							DeviceManageActivity.this);
					break;

				default:
					break;
				}
			}
		});

		// On ACTION_DOWN, finds which visible row was touched. Raw screen coordinates are turned
		// into list coordinates by subtracting the list's screen position; for example, a touch at
		// raw y 500 on a list whose top is at 200 is tested as y 300 against each child's hit
		// rect.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SwipeMenuListView swipemListView = (SwipeMenuListView) v;
				View mDownView = new View(getApplicationContext());
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// 按下
					// 获取滚动的可见部分的Rect
					Rect rect = new Rect();
					// 获取滚动的child的总数
					int childCount = swipemListView.getChildCount();
					// 获取ListView在屏幕中的位置
					int[] listViewCoords = new int[2];
					// 将ListView在屏幕中的位置坐标值，赋值给listViewCoords
					swipemListView.getLocationOnScreen(listViewCoords);
					// 获取点击事件距离ListView左边缘的距离
					int x = (int) event.getRawX() - listViewCoords[0];
					// 获取点击事件距离ListView上边缘的距离
					int y = (int) event.getRawY() - listViewCoords[1];
					// 循环遍历所有可见的child
					for (int i = 0; i < childCount; i++) {
						// 获取当前child的可见部分（将其可见部分的坐标赋值给rect）
						View child = swipemListView.getChildAt(i);
						child.getHitRect(rect);
						// 判断该点击事件的坐标x\y是否在rect内，从而判断点击的是哪一个child
						if (rect.contains(x, y)) {
							// 将找到的被点击的down事件赋值为mDownView
							mDownView = child;
							horizontallistView = (HorizontalListView) mDownView.findViewById(R.id.horizontallistView);
							break;
						}
					}

					break;

				default:
					break;
				}

				
				// Returning false leaves the event unconsumed, so the list still handles swipes
				// and clicks.
				return false;
			}
		});
	}

	public void startProgressDialog(String text) {

		// A dialog that is already present is shown again rather than replaced.
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog.createDialog(this);
		}
		progressDialog_Result.show();
	}

	public void stopProgressDialog() {
		// Calling this when no dialog exists does nothing, so both onPostExecute and onCancelled
		// may call it.
		if (progressDialog_Result != null) {
			progressDialog_Result.dismiss();
			progressDialog_Result = null;
		}
	}

	public void showDialog() {

		// Uses HomeActivity.instance for the context and inflater, so it needs that activity
		// instance to be set.
		final Dialog dialog = new Dialog(HomeActivity.instance,
				R.style.dialog);
		LayoutInflater inflater = HomeActivity.instance
				.getLayoutInflater();
		View layout = (View) inflater.inflate(R.layout.errornetwork, null);

		Button quit_qlert = (Button) layout.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) layout.findViewById(R.id.quit_ok);

		TextView editTextAlert = (TextView) layout
				.findViewById(R.id.editText_alert);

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
				// 跳去设置界面
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});

		dialog.setContentView(layout);
		// Back cannot close this dialog; only its two buttons dismiss it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.relative_back:
			finish();// 返回
			break;
		case R.id.butt_home_add:
			// The flag is written before CaptureActivity starts, so onResume sees it when the user
			// comes back.
			preferences = getApplicationContext().getSharedPreferences("first_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor_cap = preferences.edit();
			editor_cap.putBoolean("isfromFirstCapture", true);
			editor_cap.commit();

			// 进入扫一扫界面
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.imagebutton_devicemanage_back:
			finish();// 返回
			break;

		default:
			break;
		}

	}

	/******** 删除接口 *********/
	// 删除当前设备
	private void delete(Map<String, String> map) {
		// Unbinding uses the "releaseOne" type for the single selected device, identified by its
		// tv_device_id.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String client_deviceid = tm.getDeviceId();
		Map<String, String> releasemap = new HashMap<String, String>();
		releasemap.put("client_device_id", client_deviceid);
		releasemap.put("tv_device_id", map.get("tv_device_id"));
		releasemap.put("releaseType", "releaseOne");
		releasemap.put("User-Agent", "Android");
		releasemap.put("app_version", version);
		final boolean network = NetUtils.GetNetWorkStatus(this);// 检测网络状态
		if (network) {
			String ip = H.getIPManger().getBestIP();
			// An empty IP string sends nothing, yet the stored tv_device_id below is still
			// cleared.
			if(!"".equals(ip))
			{
				startProgressDialog("数据正在加载中");
				networkhandle.NetWorkReturnrForResult(ip,URL_HOST_PROPERTIES.releaseclient_rul, releasemap,"releaseDevice",this);
			}
			
			// 判断当前设备编号和记录下来的一样吗，一样则清空该字段
			String str = preferences.getString("tv_device_id", "");
			if (map.get("tv_device_id").equals(str)) {
				SharedPreferences.Editor editor_tv = preferences.edit();
				editor_tv.putString("tv_device_id", "");
				editor_tv.commit();
			}

		} else {
			showDialog();

		}

	}

	private void open(Map<String, String> map) {

		// The rename dialog sends tv_device_id, the trimmed new tv_name, client_device_id and the
		// row's tv_status under the "rename_releasedevice" tag.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = (View) inflater.inflate(R.layout.dialog_rename, null);

		Button quit_releasedevice = (Button) layout.findViewById(R.id.quit_qlert);
		Button ok_releasedevice = (Button) layout.findViewById(R.id.quit_ok);
		alert_edittext_releasedevice = (EditText) layout.findViewById(R.id.editText_alert);
		// MaxLengthWatcher is given a limit of 10 for the new name.
		alert_edittext_releasedevice.addTextChangedListener(new MaxLengthWatcher(getApplicationContext(), 10, alert_edittext_releasedevice));
		alert_edittext_releasedevice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The keyboard's Done action runs the same check and request as the OK button.
				if (actionId == EditorInfo.IME_ACTION_DONE) { // 操作是完成，即回车键

					// A name that is empty after trimming shows a toast and leaves the dialog open
					// for another try.
					if ("".equals(alert_edittext_releasedevice.getText()
							.toString().trim())) {
						MyToast.makeCustomToast(getApplicationContext(),
								"重命名的设备名称不能为空！").show();
					} else {

						 TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						 String client_deviceid = tm.getDeviceId();
						 Map<String, String> release_map = new HashMap<String, String>();// 重命名接口参数
						 release_map.put("tv_device_id",
						 map.get("tv_device_id"));
						 release_map.put("tv_name", alert_edittext_releasedevice.getText()
								 .toString().trim());
						 release_map.put("client_device_id", client_deviceid);
						 release_map.put("tv_status", map.get("tv_status"));
						 release_map.put("User-Agent", "Android");
						 release_map.put("app_version", version);
						 
						 final boolean network = NetUtils.GetNetWorkStatus(DeviceManageActivity.this);// 检测网络状态
						 if (network) {
						 String ip = H.getIPManger().getBestIP();
						 if(!"".equals(ip))
						 {
						 startProgressDialog("数据正在加载中");
						 networkhandle.NetWorkReturnrForResult(ip,URL_HOST_PROPERTIES.updatetv_url,
						 release_map, "rename_releasedevice",DeviceManageActivity.this);
						 }
						
						 } else {
						 showDialog();
						
						 }
					
						 // The dialog closes whether or not a request was sent, including when
						 // offline or when the IP string is empty.
						 dialog.dismiss();
					}

				}
				// Returning false lets the keyboard go on with its default Done handling.
				return false; // 缺省

			}
		});

		quit_releasedevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok_releasedevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The same empty-name rule as the Done action: toast and keep the dialog open.
				if ("".equals(alert_edittext_releasedevice.getText().toString()
						.trim())) {
					MyToast.makeCustomToast(getApplicationContext(), "重命名的设备名称不能为空！")
							.show();
				} else {

					 TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					 String client_deviceid = tm.getDeviceId();
					 Map<String, String> release_map = new HashMap<String, String>();// 重命名接口参数
					 release_map.put("tv_device_id",
					 map.get("tv_device_id"));
					 release_map.put("tv_name", alert_edittext_releasedevice.getText()
					 .toString().trim());
					 release_map.put("client_device_id", client_deviceid);
					 release_map.put("tv_status", map.get("tv_status"));
					 release_map.put("User-Agent", "Android");
					 release_map.put("app_version", version);
					
					
					 final boolean network = NetUtils.GetNetWorkStatus(DeviceManageActivity.this);// 检测网络状态
					 if (network) {
					 String ip = H.getIPManger().getBestIP();
					 if(!"".equals(ip))
					 {
					 startProgressDialog("数据正在加载中");
					 networkhandle.NetWorkReturnrForResult(ip, URL_HOST_PROPERTIES.updatetv_url, release_map,
					 "rename_releasedevice",DeviceManageActivity.this);
					 }
					
					 } else {
					 showDialog();
					
					 }

					// Closed in every non-empty case, as in the Done action above.
					dialog.dismiss();
				}

			}
		});

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.show();

	}

	public int dp2px(int dp) {
		// For example, at a density of 3.0, 90dp becomes 270px; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, HomeActivity.instance.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 
	 * 加载更多
	 */
	public void onLoadMore() {
		// A zero delay still queues the runnable on the main looper, so it runs after the current
		// callback returns. No loading dialog is shown here; the stop in onPostExecute then does
		// nothing.
		recentnews_mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final boolean network = NetUtils.GetNetWorkStatus(DeviceManageActivity.this);// 检测网络状态
				if (network) {
					String ip = H.getIPManger().getBestIP();
					if(!"".equals(ip))
					{
						devicemanagetask = new DeviceManageTask();
						devicemanagetask.execute(ip,URL_HOST_PROPERTIES.tvlist_url);
					}
				} else {
					showDialog();

				}

			}

		}, 0);
	}

	/**
	 * 解绑确认
	 * 
	 */

	@Override
	public void onClick(int whichButton) {
		// Index 0 from the action sheet confirms the unbind of the row held in map; the toast is
		// shown before the request is sent. Other indices do nothing.
		switch (whichButton) {
				case 0:
					MyToast.makeCustomToast(getApplicationContext(), "被删除了！").show();
					delete(map);
					break;

				default:
					break;
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Takes two arguments: params[0] is the IP prefix and params[1] is the path appended to it.
	 * The result is null on failure, and otherwise a list of device maps.
	 */
	class DeviceManageTask extends
			AsyncTask<Object, Void, ArrayList<HashMap<String, String>>> {
		String ipf;
		@Override
		protected void onCancelled() {
			// A cancelled task would never reach onPostExecute, so the loading dialog is closed
			// here.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Object... params) {
			HttpResponse httpResponse;
			ipf = (String) params[0];
			ArrayList<HashMap<String, String>> devicelist_simple = new ArrayList<HashMap<String, String>>();
			try {
				Map<String, String> paramMap = new HashMap<String, String>();// 设备列表接口参数
				paramMap.put("client_device_id", client_deviceid);
				paramMap.put("User-Agent", "Android");
				paramMap.put("app_version", version);
				// The posted URL is the plain path; the assembled URL with query parameters is
				// only logged. The parameters travel as a UTF-8 form body.
				String path = ipf + params[1];
				String URL = AssemblyUrl.assemblyUrl(path, paramMap);
				DIYDebug.out("DeviceManage请求URL:" + URL);

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Connection and read each time out after 30 seconds; a timeout throws and the
				// task returns null.
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(path);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					parameters.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue().toString()));
				}
				DIYDebug.out("请求参数:" + parameters);
				HttpEntity httpEntity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				httpPost.setEntity(httpEntity);
				DIYDebug.out("DeviceManage ");
				httpResponse = httpClient.execute(httpPost);

				DIYDebug.v("DeviceManage网络响应代码", "" + httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String responseBody = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					DIYDebug.out("DeviceManage响应的json:" + responseBody);

					// Every device object must have all seven string fields and a clientList
					// array; a missing one throws a JSONException, and the whole load returns
					// null.
					JSONObject root = new JSONObject(responseBody);
					JSONArray data = root.getJSONArray("devicelist");
					for (int i = 0; i < data.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject info = data.getJSONObject(i);
						String tv_id = info.getString("tv_id");
						map.put("tv_id", tv_id);// 设备ID
						String tv_name = info.getString("tv_name");
						map.put("tv_name", tv_name);// 设备名称
						String tv_status = info.getString("tv_status");
						map.put("tv_status", tv_status);// 设备类型
						String tv_platform = info.getString("tv_platform");
						map.put("tv_platform", tv_platform);// 第三方平台类型
						String tv_type = info.getString("tv_type");
						map.put("tv_type", tv_type);// 设备形态
						String tv_client = info.getString("tv_client");
						map.put("tv_client", tv_client);// 客户端数量
						String tv_device_id = info.getString("tv_device_id");
						map.put("tv_device_id", tv_device_id);// 设备号
						// Clients are flattened into numbered keys; for example, two clients give
						// clientlist_num "2" plus client_image0, client_name0, client_image1 and
						// client_name1.
						JSONArray clientList = info.getJSONArray("clientList");
						map.put("clientlist_num",
								String.valueOf(clientList.length()));// 客户端列表数量
						for (int j = 0; j < clientList.length(); j++) {
							JSONObject infoclient = clientList.getJSONObject(j);
							String client_image = infoclient
									.getString("client_image");
							map.put("client_image" + j, client_image);// 客户端头像
							String client_name = infoclient
									.getString("client_name");
							map.put("client_name" + j, client_name);// 客户端设备名称
						}

						devicelist_simple.add(map);
					}

				} else if (httpResponse.getStatusLine().getStatusCode() == 404) {
					return null;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// null on a non-200 status or an exception: onPostExecute then keeps the list shown.
			return devicelist_simple;
		}


		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> devicelist_simple) {
			if (devicelist_simple == null) {
				stopProgressDialog();
				MyToast.makeCustomToast(getApplicationContext(),
						"网络请求电视端信息过程发生异常！").show();
				return;
			}
			// device_count is written only after a successful load, so a failed load leaves the
			// stored count as it was.
			SharedPreferences.Editor editor_tv = preferences.edit();
			editor_tv.putString("device_count",
					String.valueOf(devicelist_simple.size()));//记录绑定设备数量
			editor_tv.commit();
			// With no devices bound, the remembered device id is blanked so no other screen points
			// at an unbound device.
			if(devicelist_simple.size()==0)//当前没有绑定设备,清空记录的设备ID
			{
				SharedPreferences.Editor editor1 = preferences.edit();
				editor1.putString("tv_device_id", "");
				editor1.commit();
			}
			
			if (devicelist_simple.size() > 0) {
				re_device_warming.setVisibility(View.GONE);
				re_device_show.setVisibility(View.VISIBLE);
			} else {
				re_device_warming.setVisibility(View.VISIBLE);
				re_device_show.setVisibility(View.GONE);
			}
			// clear() empties the old list object the old adapter still holds; then the field
			// points at the new list, and a new adapter is built for it.
			devicemanage_list.clear();
			devicemanage_list = devicelist_simple;
			devicemanageadapter = new DeviceManageAdapter(
					getApplicationContext(), devicemanage_list);
			initAdapter(devicemanageadapter);// 初始化状态

			stopProgressDialog();

		}
	}

	@Override
	public void finishLogic() {
		// Each call to this override reloads the device list.
		onLoadMore();// 拉取列表项
		
	}
	
	/**
	 * Message code for a plain toast; codes 0x01 to 0x03 are handled as literals below.
	 */
	private static final int COMPLETED = 0x00;
	/**
	 * Created in a field initializer on the main thread, so it runs on the main looper. It is
	 * handed to NetWorkHandle and the list class; for the toast codes, msg.obj must be non-null.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				MyToast.makeCustomToast(getApplicationContext(),
						msg.obj.toString().trim()).show();
			}else if (msg.what == 0x01)//恢复列表项的点击
			{
				// Uses the row view saved by the last ACTION_DOWN in the touch listener.
				horizontallistView.setEnabled(true);
				horizontallistView.setClickable(true);
			} else if (msg.what == 0x02)
			{
				MyToast.makeCustomToast(getApplicationContext(),
						msg.obj.toString().trim()).show();
			}else if (msg.what == 0x03)
			{
				// Code 0x03 shows the message and then reloads the list, the same reload that
				// finishLogic triggers.
				MyToast.makeCustomToast(getApplicationContext(),
						msg.obj.toString().trim()).show();
				
				//加载更多
				onLoadMore();// 拉取列表项
		}		
	     
		}
	};

}
