/*
 * Drives the home screen for one selected TV device. It lists that device's plans and lets the
 * user switch devices, switch the device and single plans on or off, delete plans, and add a 30,
 * 60 or 120 minute temporary plan. Loading runs in two stages: initData starts TVListData for the
 * device list, and its result confirms or picks the selected tv_device_id in the "first_pref"
 * preferences and then calls onLoadMore, which runs GetHotNewsData for that device's plans.
 * Updates, deletes and creations go through NetWorkHandle, and their results come back as Messages
 * on handler, which shows toasts and reloads plans. The stored device id, the plan list shared
 * with HomeAdapter and a single progress dialog are the state these paths share; a background
 * Netty connection reports device status through doNetty.
 */
package com.fennolor.parentsassistant.fun.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apps.parentsassistantframe.tools.listener.IHomeBtnClickListener;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.application.App;
import com.fennolor.parentsassistant.common.highlightview.HighLightViewSetting;
import com.fennolor.parentsassistant.common.listener.INettyListener;
import com.fennolor.parentsassistant.common.net.AssemblyUrl;
import com.fennolor.parentsassistant.common.net.INetWorkCallback;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.net.NetWorkHandle;
import com.fennolor.parentsassistant.common.policy.Profile;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.common.view.IPopupWindowListView;
import com.fennolor.parentsassistant.common.view.PopupWindowListView;
import com.fennolor.parentsassistant.fun.netty.NettyAndroidClient;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
 * Implements the callbacks of the slide list, the adapter, the action sheet, the device popup, the
 * network helper and the Netty client, so each of them is handed this fragment and calls back into
 * it. The host activity must separately be an IHomeBtnClickListener, as onAttach casts it.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, IOnDeleteListioner, IListViewonSingleTapUpListenner, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, IPopupWindowListView, HomeAdapter.OnIsHasTempleteTime, INetWorkCallback, INettyListener {

    private View view;

    private RelativeLayout re_home_body;
    private RelativeLayout relat_popowindow;

    private RelativeLayout time_title;

    private ToggleButton togb_state;
    private TextView textv_home_plan_value;
    private TextView textv_home_device_value;

    public LinearLayout linear_addtime;

    private RelativeLayout re_addtime_one;
    private RelativeLayout re_addtime_two;
    private RelativeLayout re_addtime_three;
    private RelativeLayout re_home_title;
    private TextView textv_addtime_one;
    private TextView textv_addtime_two;
    private TextView textv_addtime_three;
    private ImageView imageb_addtime_one;
    private ImageView imageb_addtime_two;
    private ImageView imageb_addtime_three;
    /**
     * Phone identifier read from TelephonyManager in initView and sent as client_device_id in
     * every request map, including the list loads and the plan changes.
     */
    private String client_device_id;
    /**
     * Both counts are written by the background tasks from the length of the server arrays and
     * shown in the header. A device_count of 0 blocks the device popup and the put button.
     */
    private int plans_count = 0;
    private int device_count = 0;

    private ImageButton butt_home_add;
    private ImageButton butt_home_foot_time;

    /**
     * Row index recorded by onDelete and used when the action sheet's first button confirms the
     * deletion.
     */
    private int delID = 0;

    private RelativeLayout re_nothing_alert;


    private GetHotNewsData getPlaneTask;
    private HomeAdapter mhMyAdapter;
    private DelSlideListView mDelSlideListView;

    public final ArrayList<HashMap<String, Integer>> testTime = new ArrayList<HashMap<String, Integer>>();

    /**
     * Request parameter maps. del_map_temporary ends up pointing at a row map of
     * planlist_simpleItems itself, so values put into it rewrite that row in place.
     */
    public Map<String, String> del_map;
    public Map<String, String> del_map_temporary;
    /**
     * Rebuilt from planlist_simpleItems at the end of each plan load and handed to the AlarmModel
     * singleton to create alarms.
     */
    public List<Plan> plans = new ArrayList<Plan>();
    public AlarmModel alarmmodel = AlarmModel.getInstance();

    private TextView textv_home_title;
    private TVListData getTvTask;
    public String mWay;
    private ImageButton popowindow_img;
    /**
     * Device rows from the last TVListData run, keyed tv_id, tv_name, tv_status, tv_platform,
     * tv_type, tv_client and tv_device_id. Its size decides whether a plan may be added, and its
     * order matches the popup entries.
     */
    private ArrayList<HashMap<String, String>> devicelist_simpleItems = new ArrayList<HashMap<String, String>>();

    private PopupWindowListView popupWindowListView;
    private ArrayList<String> popowindow_listitem;

    public HighLightViewSetting highlightview;
    public HighLightViewSetting highlightviewsetting;
    /**
     * Selected device id and name as fields. The preference values under the same keys take
     * priority everywhere; these fields serve only as getString defaults or as the values written
     * to preferences.
     */
    private String tv_device_id;
    private String tv_name;
    /**
     * Preferences file that holds the selected device, its name and popup position, the guide
     * flags, the cached device count and the refresh flag.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    public AlarmReceiver receiver;
    private SharedPreferences sharedPreferences;
    /**
     * Message code for a plain toast. The other codes that handler understands, 3 to 7, 10 and 11,
     * are written as literals there.
     */
    private static final int COMPLETED = 0;
    /**
     * Plan rows shown in the list, keyed plan_id, plan_name, time_one to time_three, week,
     * plan_status and update_dt. The same list object is handed to HomeAdapter, so removals made
     * here change what the adapter holds before it is notified.
     */
    private ArrayList<HashMap<String, String>> planlist_simpleItems;
    /**
     * Times in milliseconds of the last accepted tap on the device toggle, on the three add-time
     * buttons and on the plan toggles. A value of 0 means no tap has been taken yet; a new tap
     * counts as accepted only more than 3000 ms after the stored one.
     */
    public long time_togb_state;
    public long time_add_planlist;
    public long time_planlist_state;
    /**
     * Set when a plan toggle arrives within 3000 ms of the previous accepted one. handler then
     * drops the success toast of the next status update once and clears the flag again.
     */
    public boolean resubmit;
    public Runnable runnable;
    private ImageView isselected;
    /**
     * Last device status code received from Netty. It starts at 0, so the first code reported
     * always gets applied.
     */
    public int netty_num;
    /**
     * The one progress dialog shared by all loads and requests. It is null whenever no dialog is
     * showing.
     */
    private CustomProgressDialog progressDialog_Result = null;
    /**
     * 模板时间
     */
    public HashMap<String, String> map_templete = new HashMap<String, String>();


    /**
     * Runs on the thread that created the fragment, normally the main thread. NetWorkHandle
     * receives this handler in initView and doNetty posts to it, so UI updates from network work
     * pass through here. Codes 3 to 6 act only when the trimmed text of msg.obj equals the exact
     * success text that each branch compares with; any other text is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), msg.obj.toString().trim()).show();
            } else if (msg.what == 3) {
                // Result of a status update. The toast is skipped once while resubmit is set, and
                // the plan list is reloaded in both cases so the row shows the server's status.
                if ("修改计划状态成功".equals(msg.obj.toString().trim())) {

                    if (!resubmit) {
                        MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), msg.obj.toString().trim()).show();
                    } else {
                        resubmit = false;
                    }
                    onLoadMore();
                }


            } else if (msg.what == 4) {
                if ("新添加计划成功".equals(msg.obj.toString().trim())) {
                    MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), msg.obj.toString().trim()).show();
                    onLoadMore();
                }

            } else if (msg.what == 5) {
                if ("删除计划数据成功".equals(msg.obj.toString().trim())) {
                    MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), msg.obj.toString().trim()).show();
                    onLoadMore();
                }

            } else if (msg.what == 6) {
                // Delete result that the temporary-plan flow relies on. The pending
                // maptime_temporary plan is created if isHasTemporaryPlan is still set; otherwise
                // only the progress dialog opened by switchAddTime is closed.
                if ("删除计划数据成功".equals(msg.obj.toString().trim())) {
                    if (isHasTemporaryPlan) {
                        toCreatePlan();
                    } else {
                        stopProgressDialog();
                    }
                }

            } else if (msg.what == 7) {

                // Code 7 reloads the plans with no toast and no check of the message text.
                onLoadMore();

            } else if (msg.what == 10) {
                MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), msg.obj.toString().trim()).show();
                // Clears the selected device, so the TVListData run started by initData picks the
                // first device of the new list as the selection.
                Editor editor = sharedPreferences.edit();
                editor.putString("tv_device_id", "");
                editor.commit();
                DIYDebug.out("msg.what==10");
                initData();
            } else if (msg.what == 11) {
                DIYDebug.out("doNetty-Netty通信到这里了num=" + (Integer) msg.obj);
                // Repeated status codes are ignored, so the icon changes only when the status
                // changes. Code 3 only records the value, and an unknown code is stored but
                // changes nothing on screen.
                if (netty_num != (Integer) msg.obj) {

                    netty_num = (Integer) msg.obj;
                    switch ((Integer) msg.obj) {
                        case 1:
                            DIYDebug.out("doNetty-Netty通信到这里了离线");
                            isselected.setBackgroundResource(R.drawable.tvoff);


                            break;
                        case 2:
                            DIYDebug.out("doNetty-Netty通信到这里了在线");
                            isselected.setBackgroundResource(R.drawable.tvon);
                            break;
                        case 3:
                            DIYDebug.out("doNetty-Netty通信到这里了锁定");

                            break;

                        default:
                            break;
                    }
                }

            }
        }

        ;
    };

    private Map<String, String> update_map;
    private Map<String, String> update_mapp;
    /**
     * Passed to HomeAdapter only when the adapter is first created. It is set true after a plan
     * toggle and set back to false in onResume and at the end of each plan load.
     */
    public boolean isrefresh;

    private NetWorkHandle networkhandle;
    /**
     * Host activity, cast in onAttach. It receives integer codes with arguments: 1 from the add
     * button, 3 with the plan and device counts, 4 with a tapped row's fields, 9 from the foot
     * time button and 14 from the put button.
     */
    private IHomeBtnClickListener ihomebtnclick;
    private ImageButton image_put;
    private HomeFragment homefragment;
    public String version;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because it sets sharedPreferences, version, client_device_id
        // and networkhandle, which initData and clickFunction read. The Netty connection then
        // starts on its own thread.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        initData();
        initNetty();
        clickFunction();//事件监听器
        return view;
    }

    /**
     * Resets the throttle times and flags, binds every view and click listener, creates
     * NetWorkHandle with handler, and registers AlarmReceiver; onDestroyView unregisters that
     * receiver.
     */
    private void initView(View view) {
        time_togb_state = 0;
        time_add_planlist = 0;
        time_planlist_state = 0;
        resubmit = false;
        // Must be set before the first-use check at the end of this method and before initData
        // runs.
        sharedPreferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
        homefragment = this;
        version = getVersion();
        netty_num = 0;
        planlist_simpleItems = new ArrayList<HashMap<String, String>>();
        highlightview = new HighLightViewSetting(getActivity().getApplicationContext());
        highlightviewsetting = new HighLightViewSetting(getActivity().getApplicationContext());
        re_home_title = (RelativeLayout) view.findViewById(R.id.re_home_title);
        linear_addtime = (LinearLayout) view.findViewById(R.id.linear_addtime);
        linear_addtime.setOnClickListener(this);
        time_title = (RelativeLayout) view.findViewById(R.id.time_title);
        relat_popowindow = (RelativeLayout) view.findViewById(R.id.relat_popowindow);
        relat_popowindow.setOnClickListener(this);
        togb_state = (ToggleButton) view.findViewById(R.id.togb_state);
        textv_home_plan_value = (TextView) view.findViewById(R.id.textv_home_plan_value);
        textv_home_device_value = (TextView) view.findViewById(R.id.textv_home_device_value);
        textv_home_title = (TextView) view.findViewById(R.id.textv_home_title);
        textv_addtime_one = (TextView) view.findViewById(R.id.textv_addtime_one);
        textv_addtime_two = (TextView) view.findViewById(R.id.textv_addtime_two);
        textv_addtime_three = (TextView) view.findViewById(R.id.textv_addtime_three);
        butt_home_add = (ImageButton) view.findViewById(R.id.butt_home_add);
        popowindow_img = (ImageButton) view.findViewById(R.id.popowindow_img);
        butt_home_foot_time = (ImageButton) view.findViewById(R.id.butt_home_foot_time);
        image_put = (ImageButton) view.findViewById(R.id.image_put);
        imageb_addtime_one = (ImageView) view.findViewById(R.id.imageb_addtime_one);
        imageb_addtime_two = (ImageView) view.findViewById(R.id.imageb_addtime_two);
        imageb_addtime_three = (ImageView) view.findViewById(R.id.imageb_addtime_three);
        isselected = (ImageView) view.findViewById(R.id.isselected);
        re_home_title = (RelativeLayout) view.findViewById(R.id.re_home_title);
        re_home_body = (RelativeLayout) view.findViewById(R.id.re_home_body);
        re_addtime_one = (RelativeLayout) view.findViewById(R.id.re_addtime_one);
        re_addtime_two = (RelativeLayout) view.findViewById(R.id.re_addtime_two);
        re_addtime_three = (RelativeLayout) view.findViewById(R.id.re_addtime_three);
        re_nothing_alert = (RelativeLayout) view.findViewById(R.id.re_nothing_alert);
        butt_home_add.setOnClickListener(this);
        butt_home_foot_time.setOnClickListener(this);
        popowindow_img.setOnClickListener(this);
        image_put.setOnClickListener(this);
        textv_home_title.setOnClickListener(this);
        re_addtime_one.setOnClickListener(this);
        re_addtime_two.setOnClickListener(this);
        re_addtime_three.setOnClickListener(this);
        re_home_body.setOnClickListener(this);
        // The identifier read here names this phone in every request map.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        client_device_id = tm.getDeviceId();
        // Gets the helper with this fragment's handler, so request results come back as the
        // Messages handled above.
        networkhandle = NetWorkHandle.getInstance(getActivity().getApplicationContext(), handler);
        mDelSlideListView = (DelSlideListView) view.findViewById(R.id.homelistv);
        receiver = new AlarmReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.apps.assistant.intent.action.alarm");
        // A broadcast with this action makes AlarmReceiver reload the plan list of the selected
        // device.
        getActivity().registerReceiver(receiver, filter);


        /**
         * 第一次使用
         */

        if ("".equals(sharedPreferences.getString("homefragment", ""))) {
            // An empty homefragment preference means the guide has not been finished. This tip
            // over the add-time row starts the chain of tips that onClick continues.
            highlightview.showTipForView(linear_addtime, "wo到这里了", this, "rect", "addplane");

        }
        mDelSlideListView.setDeleteListioner(this);
        mDelSlideListView.setSingleTapUpListenner(this);
    }

    /**
     * Starts the device-list load and opens the progress dialog. If the network is up but
     * getBestIP returns an empty string, nothing is started and no dialog appears. The dialog is
     * closed by initListView after the plans load, or by the error paths in TVListData.
     */
    private void initData() {
        if (NetUtils.GetNetWorkStatus(HomeActivity.instance)) {
            String ip = H.getIPManger().getBestIP();
            if (!"".equals(ip)) {
                DIYDebug.out("===TVList程序入口======" + ip);
                startProgressDialog("数据正在加载中");
                getTvTask = new TVListData();
                getTvTask.execute(ip, URL_HOST_PROPERTIES.tvlist_url);
            }
        } else {
            showDialog();

        }
    }

    /**
     * Runs connect on its own thread, away from the UI thread, with this fragment as the
     * INettyListener whose doNetty receives the status codes. An exception is only printed, so a
     * failed connection leaves the status icon unchanged.
     */
    public void initNetty() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    new NettyAndroidClient().connect(9090, "netty.example", HomeFragment.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads the plans of the device stored under tv_device_id and does nothing while no device is
     * selected. It is called after the device load, after status, add and delete results, on
     * handler code 7 and when the alarm broadcast arrives.
     */
    public void onLoadMore() {
        if (!"".equals(sharedPreferences.getString("tv_device_id", ""))) {
            if (NetUtils.GetNetWorkStatus(HomeActivity.instance)) {
                String ip = H.getIPManger().getBestIP();
                if (!"".equals(ip)) {
                    DIYDebug.out("onLoadMore===" + ip);
                    startProgressDialog("");
                    getPlaneTask = new GetHotNewsData();
                    getPlaneTask.execute(ip, URL_HOST_PROPERTIES.planlist_url);
                }
            } else {
                showDialog();

            }
        }
    }

    private void clickFunction() {
        togb_state.setOnClickListener(this);
        // Fires both on user taps and on setChecked from TVListData. In either case it sends
        // active or stop for the selected device and writes the same status into the matching row
        // of devicelist_simpleItems.
        togb_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (time_togb_state == 0) {
                    time_togb_state = new Date().getTime();
                } else {
                    long curTime = new Date().getTime();
                    System.out.println("两次单击间隔时间：" + (curTime - time_togb_state));
                    if (curTime - time_togb_state > 3000) {
                        time_togb_state = curTime;
                    } else {
                        MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), "不要过度频繁的点击！").show();
                    }
                }
                // A fresh map is built on every change, and the preference values take priority
                // over the fields for the device id and name.
                update_map = new HashMap<String, String>();
                update_map.put("tv_device_id", sharedPreferences.getString("tv_device_id", tv_device_id));
                update_map.put("tv_name", sharedPreferences.getString("tv_name", tv_name));
                update_map.put("client_device_id", client_device_id);
                update_map.put("User-Agent", "Android");
                update_map.put("app_version", version);
                if (isChecked) {
                    update_map.put("tv_status", "active");
                    for (int i = 0; i < devicelist_simpleItems.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        if (devicelist_simpleItems.get(i).get("tv_device_id").equals(sharedPreferences.getString("tv_device_id", ""))) {
                            devicelist_simpleItems.get(i).put("tv_status", "active");
                        }
                    }

                    if (NetUtils.GetNetWorkStatus(getActivity())) {
                        String ip = H.getIPManger().getBestIP();
                        if (!"".equals(ip)) {
                            // Sent with the tag tv_update. No progress dialog is opened for this
                            // request.
                            networkhandle.NetWorkReturnrForResult(ip, URL_HOST_PROPERTIES.updatetv_url, update_map, "tv_update", null);
                        }
                    } else {
                        showDialog();

                    }
                } else {
                    update_map.put("tv_status", "stop");
                    for (int i = 0; i < devicelist_simpleItems.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        if (devicelist_simpleItems.get(i).get("tv_device_id").equals(sharedPreferences.getString("tv_device_id", ""))) {
                            devicelist_simpleItems.get(i).put("tv_status", "stop");
                        }
                    }
                    if (NetUtils.GetNetWorkStatus(getActivity())) {
                        String ip = H.getIPManger().getBestIP();
                        if (!"".equals(ip)) {
                            networkhandle.NetWorkReturnrForResult(ip, URL_HOST_PROPERTIES.updatetv_url, update_map, "tv_update", null);
                        }
                    } else {
                        showDialog();

                    }
                }
            }
        });
        // position indexes planlist_simpleItems directly, so that list must match what the adapter
        // shows. The row's fields go to the host with code 4, together with the phone id and the
        // selected device.
        mDelSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> in_map = new HashMap<String, String>();
                in_map = planlist_simpleItems.get(position);
                ihomebtnclick.onIHomeBtnClick(4, client_device_id, sharedPreferences.getString("tv_device_id", tv_device_id), in_map.get("plan_name"), in_map.get("week"), in_map.get("time_one"), in_map.get("time_two"),
                        in_map.get("time_three"), in_map.get("plan_id"));
            }
        });
    }


    /**
     * Besides the plain buttons, this drives the first-use guide. While homefragment is empty, a
     * tap on a highlighted view shows the tip for the next one: the add-time row leads to the body
     * or the device toggle, the body leads to the toggle, and the toggle leads to the popup area.
     * A tap on the popup area writes homefragment=first and ends the guide.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.butt_home_foot_time:
                // Sets isguide and isShow to first before asking the host, with code 9, to show
                // the guide.
                Editor e_guide = sharedPreferences.edit();
                e_guide.putString("isguide", "first");
                e_guide.putString("isShow", "first");
                e_guide.commit();
                ihomebtnclick.onIHomeBtnClick(9, "first");
                break;
            // While the guide is running, the first tap here only finishes it; the device popup
            // opens on later taps.
            case R.id.relat_popowindow:
                if ("".equals(sharedPreferences.getString("homefragment", ""))) {
                    Editor ee = sharedPreferences.edit();
                    ee.putString("isguide", "");
                    ee.putString("homefragment", "first");
                    ee.commit();
                } else {
                    if (device_count == 0) {
                        MyToast.makeCustomToast(getActivity().getApplicationContext(), "绑定的设备数量为空！").show();
                    } else {
                        // Popup offset: x is a quarter of the display width, so a 1080 px wide
                        // screen gives 270. y is the bottom of the layout inflated here times 5/3,
                        // so a bottom of 300 would give 500.
                        final WindowManager vm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                        int x = vm.getDefaultDisplay().getWidth() / 4;
                        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_order_manage, null);
                        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.activity_order_manage_LinearLayout);
                        int y = ((linearLayout.getBottom()) * 5) / 3;
                        popupWindowListView.showPopupWindow(getActivity().getApplicationContext(), re_home_title, linearLayout, vm, x, y);
                    }
                }
                break;
            case R.id.textv_home_title:
                if (device_count == 0) {
                    MyToast.makeCustomToast(getActivity().getApplicationContext(), "绑定的设备数量为空！").show();
                } else {
                    final WindowManager vm = (WindowManager) popowindow_img.getContext().getSystemService(Context.WINDOW_SERVICE);
                    int x = vm.getDefaultDisplay().getWidth() / 4;
                    View view = getActivity().getLayoutInflater().inflate(R.layout.activity_order_manage, null);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.activity_order_manage_LinearLayout);
                    int y = ((linearLayout.getBottom()) * 5) / 3;
                    popupWindowListView.showPopupWindow(getActivity(), re_home_title, linearLayout, vm, x, y);
                }
                break;
            case R.id.popowindow_img:
                if (device_count == 0) {
                    MyToast.makeCustomToast(getActivity().getApplicationContext(), "绑定的设备数量为空！").show();
                } else {
                    final WindowManager vm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                    int x = vm.getDefaultDisplay().getWidth() / 4;
                    View view = getActivity().getLayoutInflater().inflate(R.layout.activity_order_manage, null);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.activity_order_manage_LinearLayout);
                    int y = ((linearLayout.getBottom()) * 5) / 3;
                    popupWindowListView.showPopupWindow(getActivity().getApplicationContext(), re_home_title, linearLayout, vm, x, y);
                }
                break;
            case R.id.image_put:
                // The put action needs at least one bound device before the host gets code 14.
                if (device_count == 0) {
                    MyToast.makeCustomToast(getActivity().getApplicationContext(), "您还没有绑定设备,请先去绑定电视设备！").show();
                } else {
                    ihomebtnclick.onIHomeBtnClick(14, "im");
                }
                break;
            case R.id.togb_state:
                if ("".equals(sharedPreferences.getString("homefragment", ""))) {
                    highlightview.showTipForView(relat_popowindow, "wo到这里了", this, "rect", "relat_popowindow");
                }
                break;
            case R.id.linear_addtime:
                // With plans present the tip moves on to the list body regardless of the guide
                // flag. Otherwise it moves on to the device toggle only while the guide is
                // unfinished.
                if (planlist_simpleItems.size() > 0) {
                    highlightview.showTipForView(re_home_body, "wo到这里了", this, "rect", "re_home_body");

                } else {
                    if ("".equals(sharedPreferences.getString("homefragment", ""))) {
                        highlightview.showTipForView(togb_state, "wo到这里了", this, "rect", "togb_state");
                    }
                }
                break;
            case R.id.re_addtime_one:
                // A tap goes through when no tap is stored or more than 3000 ms have passed since
                // the last accepted one. With taps at 0, 2000 and 3500 ms, the second only shows
                // the too-frequent toast and the third is accepted, because the stored time stays
                // at 0 until a tap passes. All three add-time buttons share this time.
                if (time_add_planlist == 0) {
                    time_add_planlist = new Date().getTime();

                    // Without a bound device there is no device to attach the plan to, so only a
                    // toast appears; the tap still counts for the throttle.
                    if (devicelist_simpleItems.size() > 0) {
                        switchAddTime(1);
                    } else {
                        MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                    }
                } else {
                    long curTime = new Date().getTime();
                    System.out.println("两次单击间隔时间：" + (curTime - time_add_planlist));
                    if (curTime - time_add_planlist > 3000) {
                        time_add_planlist = curTime;
                        if (devicelist_simpleItems.size() > 0) {
                            switchAddTime(1);
                        } else {
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                        }
                    } else {
                        MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), "不要过度频繁的点击！").show();
                    }
                }


                break;
            case R.id.re_addtime_two:
                if (time_add_planlist == 0) {
                    time_add_planlist = new Date().getTime();
                    if (devicelist_simpleItems.size() > 0) {
                        switchAddTime(2);
                    } else {
                        MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                    }
                } else {
                    long curTime = new Date().getTime();
                    System.out.println("两次单击间隔时间：" + (curTime - time_add_planlist));
                    if (curTime - time_add_planlist > 3000) {
                        time_add_planlist = curTime;
                        if (devicelist_simpleItems.size() > 0) {
                            switchAddTime(2);
                        } else {
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                        }
                    } else {
                        MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), "不要过度频繁的点击！").show();
                    }
                }
                break;
            case R.id.re_addtime_three:
                if (time_add_planlist == 0) {
                    time_add_planlist = new Date().getTime();
                    if (devicelist_simpleItems.size() > 0) {
                        switchAddTime(3);
                    } else {
                        MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                    }
                } else {
                    long curTime = new Date().getTime();
                    System.out.println("两次单击间隔时间：" + (curTime - time_add_planlist));
                    if (curTime - time_add_planlist > 3000) {
                        time_add_planlist = curTime;
                        if (devicelist_simpleItems.size() > 0) {
                            switchAddTime(3);
                        } else {
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                        }
                    } else {
                        MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), "不要过度频繁的点击！").show();
                    }
                }

                break;
            case R.id.butt_home_add:
                // Adding a plan needs a bound device. The host gets code 1 with the phone id and
                // the selected device.
                if (devicelist_simpleItems.size() > 0) {

                    ihomebtnclick.onIHomeBtnClick(1, client_device_id, sharedPreferences.getString("tv_device_id", tv_device_id));

                } else {
                    MyToast.makeCustomToast(getActivity().getApplicationContext(), "你还没有绑定设备，无法添加计划！").show();
                }
                break;
            case R.id.re_home_body:
                if ("".equals(sharedPreferences.getString("homefragment", ""))) {
                    highlightview.showTipForView(togb_state, "wo到这里了", this, "rect", "togb_state");
                }
                break;
            case R.id.togb_listitem:
                // The adapter tags each row toggle with a ToggleButtonDataBean. The request asks
                // for the inverse of the check state stored in the bean, not for the button's own
                // state.
                HomeAdapter.ToggleButtonDataBean toggleButtonDataBean = (HomeAdapter.ToggleButtonDataBean) v.getTag();
                boolean isChecked = toggleButtonDataBean.isCheck();

                onUpDateState(v, !isChecked);
                break;

        }
    }

    /**
     * Called from the Netty thread. Posting code 11 moves the status change onto handler's thread
     * before any view is touched.
     */
    @Override
    public void doNetty(int num) {
        Message msg = new Message();
        msg.what = 11;
        msg.obj = num;
        handler.sendMessage(msg);

    }

    /**
     * On the first call, creates HomeAdapter with this fragment as the delete and template-time
     * listener; later calls only swap in the list. setAdapter runs every time. The progress dialog
     * is closed here, which ends the loading that initData or onLoadMore started.
     */
    public void initListView() {
        DIYDebug.out("initListView()");
        DIYDebug.out("planonPostExecute=planlist_simpleItems=" + planlist_simpleItems.size());
        if (mhMyAdapter == null) {
            mhMyAdapter = new HomeAdapter(HomeActivity.instance.getApplicationContext(), planlist_simpleItems, isrefresh, HomeFragment.this);
            mhMyAdapter.setOnDeleteListioner(HomeFragment.this);
            mhMyAdapter.setOnIsHasTempleteTime(HomeFragment.this);
        } else {
            mhMyAdapter.setDataList(planlist_simpleItems);
        }
        mhMyAdapter.notifyDataSetChanged();
        mDelSlideListView.setAdapter(mhMyAdapter);
        stopProgressDialog();
    }

    /**
     * Cancels both loaders so their results are not delivered after the fragment is gone;
     * AsyncTask does not call onPostExecute for a task that has been cancelled.
     */
    @Override
    public void onDestroy() {
        if (getTvTask != null && !getTvTask.isCancelled()) {
            getTvTask.cancel(true);
        }
        if (getPlaneTask != null && !getPlaneTask.isCancelled()) {
            getPlaneTask.cancel(true);
        }
        super.onDestroy();
    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Action sheet callback. Button 0 deletes the row recorded by onDelete, and any other button
     * does nothing.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            // dell subtracts 1 again, so with delID 2 it removes index 2 of planlist_simpleItems.
            // deleteItem then updates the slide list view.
            case 0:
                //删除节点
                dell(delID + 1);
                mDelSlideListView.deleteItem();

                return;


        }
    }

    @Override
    public void onSingleTapUp() {

    }


    /**
     * Returns true for every position, so every row can be deleted.
     */
    public boolean isCandelete(int position) {
        return true;
    }

    @Override
    public void onDelete(int ID) {
        delID = ID;
        ActionSheet.showSheet(HomeActivity.instance, HomeFragment.this, HomeFragment.this);

    }

    @Override
    public void onBack() {


    }

    @Override
    public void onUpDateState(View v, Boolean isChecked) {
        // A tap within 3000 ms of the last accepted one shows a toast and sets resubmit; the
        // request below is still built and sent, and resubmit then silences the next success toast
        // in handler.
        if (time_planlist_state == 0) {
            time_planlist_state = new Date().getTime();
        } else {
            long curTime = new Date().getTime();
            System.out.println("两次单击间隔时间：" + (curTime - time_planlist_state));
            if (curTime - time_planlist_state > 3000) {
                time_planlist_state = curTime;

            } else {
                MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), "不要过度频繁的点击！").show();
                resubmit = true;

            }
        }


        // Joins the non-empty time slots with commas and drops the trailing comma. With time_one
        // a, an empty time_two and time_three c, the result is a,c.
        StringBuilder str_time = new StringBuilder();
        HomeAdapter.ToggleButtonDataBean toggleButtonDataBean = (HomeAdapter.ToggleButtonDataBean) v.getTag();
        int position = toggleButtonDataBean.getPosition();
        if (!"".equals(planlist_simpleItems.get(position).get("time_one"))) {
            str_time.append(planlist_simpleItems.get(position).get("time_one")).append(",");
        }
        if (!"".equals(planlist_simpleItems.get(position).get("time_two"))) {
            str_time.append(planlist_simpleItems.get(position).get("time_two")).append(",");
        }
        if (!"".equals(planlist_simpleItems.get(position).get("time_three"))) {
            str_time.append(planlist_simpleItems.get(position).get("time_three")).append(",");
        }
        if (str_time.length() > 1) {
            str_time.deleteCharAt(str_time.length() - 1);
        }
        StringBuilder str_day = new StringBuilder();

        // Keeps only the recognized day abbreviations, in the order they appear. A week of
        // Mon,Foo,Sat gives Mon,Sat, and a week with nothing recognized gives an empty string.
        String[] str_week = planlist_simpleItems.get(position).get("week").toString().trim().split(",");
        for (int i = 0; i < str_week.length; i++) {
            if ("Mon".equals(str_week[i])) {
                str_day.append("Mon").append(",");
            }
            if ("Tues".equals(str_week[i])) {
                str_day.append("Tues").append(",");
            }
            if ("Wed".equals(str_week[i])) {
                str_day.append("Wed").append(",");
            }
            if ("Thur".equals(str_week[i])) {
                str_day.append("Thur").append(",");
            }
            if ("Fri".equals(str_week[i])) {
                str_day.append("Fri").append(",");
            }
            if ("Sat".equals(str_week[i])) {
                str_day.append("Sat").append(",");
            }
            if ("Sun".equals(str_week[i])) {
                str_day.append("Sun").append(",");
            }
        }
        if (str_day.length() > 1) {
            str_day.deleteCharAt(str_day.length() - 1);
        }

        update_mapp = new HashMap<String, String>();
        update_mapp.put("tv_device_id", sharedPreferences.getString("tv_device_id", tv_device_id));
        update_mapp.put("client_device_id", client_device_id);
        update_mapp.put("plan_name", planlist_simpleItems.get(position).get("plan_name"));
        update_mapp.put("plan_id", planlist_simpleItems.get(position).get("plan_id"));
        update_mapp.put("controler_day", str_day.toString().trim());
        update_mapp.put("controler_time", str_time.toString().trim());
        update_mapp.put("User-Agent", "Android");
        update_mapp.put("app_version", version);
        // Checked turns temporary_stop into temporary and any other status into working. Unchecked
        // turns temporary into temporary_stop and any other status into keep.
        if (isChecked) {
            String plan_status = planlist_simpleItems.get(position).get("plan_status");
            if ("temporary_stop".equals(plan_status)) {
                update_mapp.put("plan_status", "temporary");
            } else {
                update_mapp.put("plan_status", "working");
            }
        } else {
            String plan_status = planlist_simpleItems.get(position).get("plan_status");
            if ("temporary".equals(plan_status)) {
                update_mapp.put("plan_status", "temporary_stop");
            } else {
                update_mapp.put("plan_status", "keep");
            }
        }
        if (NetUtils.GetNetWorkStatus(getActivity())) {
            String ip = H.getIPManger().getBestIP();
            if (!"".equals(ip)) {
                startProgressDialog("");
                // Goes to the same URL as deletes; this request differs from a delete only by its
                // tag, update, and by its plan_status value.
                networkhandle.NetWorkReturn(ip, URL_HOST_PROPERTIES.deleteplan_url, update_mapp, "update");
            }
        } else {
            showDialog();

        }

        isrefresh = true;
    }


    /**
     * Takes a 1-based position. The row leaves the local list before the request is sent, so it
     * stays removed even when the network is down and only the no-network dialog shows.
     */
    public void dell(int position) {
        del_map = new HashMap<String, String>(); //Map集合
        del_map.put("tv_device_id", sharedPreferences.getString("tv_device_id", tv_device_id));
        del_map.put("client_device_id", client_device_id);
        del_map.put("plan_id", planlist_simpleItems.get(position - 1).get("plan_id"));
        del_map.put("plan_status", "delete");
        del_map.put("User-Agent", "Android");
        del_map.put("app_version", version);
        planlist_simpleItems.remove(position - 1);
        if (NetUtils.GetNetWorkStatus(HomeActivity.instance)) {
            String ip = H.getIPManger().getBestIP();
            if (!"".equals(ip)) {
                networkhandle.NetWorkReturn(ip, URL_HOST_PROPERTIES.deleteplan_url, del_map, "delete");
            }
        } else {
            showDialog();

        }
    }

    /**
     * Non-cancelable no-network dialog. One button only closes it; the other closes it and opens
     * the system Wi-Fi settings.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.errornetwork, null);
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
                getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Registered in initView for the alarm action. The action check repeats the intent filter, so
     * only that action reloads the plans.
     */
    public class AlarmReceiver extends BroadcastReceiver {
        @SuppressWarnings("static-access")
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.apps.assistant.intent.action.alarm".equals(intent.getAction())) {
                onLoadMore();
            }
        }

    }

    /**
     * Popup selection callback. position indexes devicelist_simpleItems, whose order matches the
     * popowindow_listitem names the popup was built from. The id is stored before initData, so
     * both loaders use the new device.
     */
    @Override
    public void changeStrutsOrderType(int position) {
        tv_device_id = devicelist_simpleItems.get(position).get("tv_device_id");
        tv_name = devicelist_simpleItems.get(position).get("tv_name");
        Editor editor = sharedPreferences.edit();
        editor.putString("tv_device_id", tv_device_id);
        editor.putInt("spinner_item_id", position);
        editor.putString("tv_name", tv_name);
        textv_home_title.setText(tv_name);
        editor.commit();
        initData();
    }


    /**
     * Values 1, 2 and 3 pick the 30, 60 and 120 minute buttons. The chosen one is drawn in the
     * accent color with its marker visible, and then the temporary plan request is built; any
     * other value only opens the progress dialog.
     */
    public void switchAddTime(int isSwitch) {
        startProgressDialog("数据正在加载中");
        switch (isSwitch) {
            case 1:
                textv_addtime_one.setTextColor(Color.parseColor("#47a0db"));
                textv_addtime_two.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_three.setTextColor(Color.parseColor("#7691A0"));
                imageb_addtime_one.setVisibility(View.VISIBLE);
                imageb_addtime_two.setVisibility(View.INVISIBLE);
                imageb_addtime_three.setVisibility(View.INVISIBLE);
                addTemporaryTime(1);
                break;
            case 2:
                textv_addtime_one.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_two.setTextColor(Color.parseColor("#47a0db"));
                textv_addtime_three.setTextColor(Color.parseColor("#7691A0"));
                imageb_addtime_one.setVisibility(View.INVISIBLE);
                imageb_addtime_two.setVisibility(View.VISIBLE);
                imageb_addtime_three.setVisibility(View.INVISIBLE);

                addTemporaryTime(2);
                break;
            case 3:
                textv_addtime_one.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_two.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_three.setTextColor(Color.parseColor("#47a0db"));
                imageb_addtime_one.setVisibility(View.INVISIBLE);
                imageb_addtime_two.setVisibility(View.INVISIBLE);
                imageb_addtime_three.setVisibility(View.VISIBLE);
                addTemporaryTime(3);
                break;
            default:
                break;

        }
    }

    /**
     * Request map of the pending temporary plan. addTemporaryTime builds it and toCreatePlan sends
     * it.
     */
    HashMap<String, String> maptime_temporary = null;
    /**
     * Set while a temporary plan remains in the list; toCreatePlan clears it once the create
     * request is sent.
     */
    boolean isHasTemporaryPlan = false;

    /**
     * Builds the temporary plan request for the next 30, 60 or 120 minutes, removes existing
     * temporary rows and asks the server to delete them, and then creates the new plan at once or
     * leaves it for handler code 6.
     */
    public void addTemporaryTime(int i) {
        maptime_temporary = new HashMap<String, String>();
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        int houra = ca.get(Calendar.HOUR_OF_DAY);
        int minutea = ca.get(Calendar.MINUTE);
        // Hours and minutes are zero-padded to two digits, so 9:05 becomes 09 and 05.
        String timehoura = null;
        if (houra < 10) {
            timehoura = "0" + String.valueOf(houra);
        } else {
            timehoura = String.valueOf(houra);
        }
        String timeminutea = null;
        if (minutea < 10) {
            timeminutea = "0" + String.valueOf(minutea);
        } else {
            timeminutea = String.valueOf(minutea);
        }

        // The end time is the start plus 30, 60 or 120 minutes, carried into the hour and wrapped
        // at 24. At 23:45 with i=1, 45+30=75 gives one extra hour and 15 minutes, so the end is
        // 00:15 and controler_time is 23:45, then Profile.TIMESTAMP, then 00:15.
        switch (i) {
            case 1:
                int timec = minutea + 30;
                int hourc = timec / 60;
                int minutec = timec % 60;
                int hourb = (houra + hourc) % 24;
                int minuteb = minutec;
                String timehourb = null;
                if (hourb < 10) {
                    timehourb = "0" + String.valueOf(hourb);
                } else {
                    timehourb = String.valueOf(hourb);
                }
                String timeminuteb = null;
                if (minuteb < 10) {
                    timeminuteb = "0" + String.valueOf(minuteb);
                } else {
                    timeminuteb = String.valueOf(minuteb);
                }
                maptime_temporary.put("controler_time", (new StringBuilder(timehoura)).append(":").append(timeminutea).append(Profile.TIMESTAMP).append(timehourb).append(":").append(timeminuteb).toString());
                break;
            case 2:
                int timed = minutea + 60;
                int hourd = timed / 60;
                int minuted = timed % 60;
                int hourbb = (houra + hourd) % 24;
                int minutebb = minuted;
                String timehourbb = null;
                if (hourbb < 10) {
                    timehourbb = "0" + String.valueOf(hourbb);
                } else {
                    timehourbb = String.valueOf(hourbb);
                }
                String timeminutebb = null;
                if (minutebb < 10) {
                    timeminutebb = "0" + String.valueOf(minutebb);
                } else {
                    timeminutebb = String.valueOf(minutebb);
                }
                maptime_temporary.put("controler_time", (new StringBuilder(timehoura)).append(":").append(timeminutea).append(Profile.TIMESTAMP).append(timehourbb).append(":").append(timeminutebb).toString());
                break;
            case 3:
                // At 22:50, 50+120=170 gives 2 hours and 50 minutes, and (22+2)%24 is 0, so the
                // end is 00:50.
                int timee = minutea + 120;
                int houre = timee / 60;
                int minutee = timee % 60;
                int hourb3 = (houra + houre) % 24;
                int minuteb3 = minutee;
                String timehourb3 = null;
                if (hourb3 < 10) {
                    timehourb3 = "0" + String.valueOf(hourb3);
                } else {
                    timehourb3 = String.valueOf(hourb3);
                }
                String timeminuteb3 = null;
                if (minuteb3 < 10) {
                    timeminuteb3 = "0" + String.valueOf(minuteb3);
                } else {
                    timeminuteb3 = String.valueOf(minuteb3);
                }
                maptime_temporary.put("controler_time", (new StringBuilder(timehoura)).append(":").append(timeminutea).append(Profile.TIMESTAMP).append(timehourb3).append(":").append(timeminuteb3).toString());
                break;

            default:
                break;
        }

        maptime_temporary.put("tv_device_id", sharedPreferences.getString("tv_device_id", tv_device_id));
        maptime_temporary.put("client_device_id", client_device_id);
        // A temporary plan carries an empty day list and an empty name.
        maptime_temporary.put("controler_day", "");
        maptime_temporary.put("plan_status", "temporary");
        maptime_temporary.put("plan_name", "");
        maptime_temporary.put("User-Agent", "Android");
        maptime_temporary.put("app_version", version);
        // Every existing temporary or temporary_stop row is removed, and a delete request with the
        // tag deleteone is sent for it, with the row's own map as the request. k-- keeps the index
        // on the element that shifted into the freed slot. This loop makes no network-status
        // check.
        for (int k = 0; k < planlist_simpleItems.size(); k++) {

            del_map_temporary = new HashMap<String, String>();
            del_map_temporary = planlist_simpleItems.get(k);
            String str_plan_status = del_map_temporary.get("plan_status");
            if ("temporary".equals(str_plan_status) || "temporary_stop".equals(str_plan_status)) {
                del_map_temporary.put("tv_device_id", sharedPreferences.getString("tv_device_id", tv_device_id));
                del_map_temporary.put("client_device_id", client_device_id);
                del_map_temporary.put("plan_id", planlist_simpleItems.get(k).get("plan_id"));
                del_map_temporary.put("plan_status", "delete");
                del_map_temporary.put("User-Agent", "Android");
                del_map_temporary.put("app_version", version);
                planlist_simpleItems.remove(k);
                k--;

                String ip = H.getIPManger().getBestIP();
                if (!"".equals(ip)) {
                    networkhandle.NetWorkReturn(ip, URL_HOST_PROPERTIES.deleteplan_url, del_map_temporary, "deleteone");
                }

            }
        }
        // Scans the rows left after the removals. When the flag stays false, the plan is created
        // at once; otherwise creation waits for handler code 6.
        for (int k = 0; k < planlist_simpleItems.size(); k++) {
            String str_plan_status = planlist_simpleItems.get(k).get("plan_status");
            if ("temporary".equals(str_plan_status) || "temporary_stop".equals(str_plan_status)) {
                isHasTemporaryPlan = true;
            }
        }
        if (!isHasTemporaryPlan) {
            toCreatePlan();
        }
    }

    /**
     * Reads the best IP before the network check. With an empty IP nothing is sent, and
     * isHasTemporaryPlan keeps its value.
     */
    public void toCreatePlan() {
        String ip = H.getIPManger().getBestIP();
        if (NetUtils.GetNetWorkStatus(getActivity())) {
            if (!"".equals(ip)) {
                networkhandle.NetWorkReturn(ip, URL_HOST_PROPERTIES.createplan_url, maptime_temporary, "add_plan");
                isHasTemporaryPlan = false;
            }
        } else {
            showDialog();

        }
    }

    /**
     * Reuses the one dialog, created on HomeActivity.instance, and shows it only when hidden.
     * Back-to-back calls from initData and onLoadMore therefore show a single dialog.
     */
    public void startProgressDialog(String message) {
        System.out.println("=============startProgressDialog===========");
        if (progressDialog_Result == null) {
            progressDialog_Result = CustomProgressDialog.createDialog(HomeActivity.instance);

        }

        if (!progressDialog_Result.isShowing()) {
            progressDialog_Result.show();

        }

    }

    /**
     * Cancels, dismisses and drops the dialog, so the next startProgressDialog builds a new one;
     * calling this with no dialog open does nothing.
     */
    public void stopProgressDialog() {
        System.out.println("=============stopProgressDialog===========");
        if (progressDialog_Result != null) {
            progressDialog_Result.cancel();
            progressDialog_Result.dismiss();
            progressDialog_Result = null;
        }

    }

    /**
     * Adapter callback. The values 30, 60 and 120 highlight the same buttons that switchAddTime
     * picks for 1, 2 and 3, 0 clears all three, and other values change nothing.
     */
    @Override
    public void onIsHasTempleteTim(int num) {
        switch (num) {
            case 0:
                textv_addtime_one.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_two.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_three.setTextColor(Color.parseColor("#7691A0"));
                imageb_addtime_one.setVisibility(View.INVISIBLE);
                imageb_addtime_two.setVisibility(View.INVISIBLE);
                imageb_addtime_three.setVisibility(View.INVISIBLE);

                break;
            case 30:
                textv_addtime_one.setTextColor(Color.parseColor("#47a0db"));
                textv_addtime_two.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_three.setTextColor(Color.parseColor("#7691A0"));
                imageb_addtime_one.setVisibility(View.VISIBLE);
                imageb_addtime_two.setVisibility(View.INVISIBLE);
                imageb_addtime_three.setVisibility(View.INVISIBLE);

                break;
            case 60:
                textv_addtime_one.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_two.setTextColor(Color.parseColor("#47a0db"));
                textv_addtime_three.setTextColor(Color.parseColor("#7691A0"));
                imageb_addtime_one.setVisibility(View.INVISIBLE);
                imageb_addtime_two.setVisibility(View.VISIBLE);
                imageb_addtime_three.setVisibility(View.INVISIBLE);
                break;
            case 120:
                textv_addtime_one.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_two.setTextColor(Color.parseColor("#7691A0"));
                textv_addtime_three.setTextColor(Color.parseColor("#47a0db"));
                imageb_addtime_one.setVisibility(View.INVISIBLE);
                imageb_addtime_two.setVisibility(View.INVISIBLE);
                imageb_addtime_three.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Returns an empty string when the package lookup fails. The value is sent as app_version in
     * every request.
     */
    public String getVersion() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return versionName;

    }


    /**
     * The host activity must implement IHomeBtnClickListener; otherwise the cast throws
     * ClassCastException when the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ihomebtnclick = (IHomeBtnClickListener) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs with the registration in initView; each new onCreateView registers a fresh receiver.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Shows the cached device count, then reloads devices and plans when the isrefresh preference
     * is ok or App reports a newly created plan. When both hold, initData runs twice. Afterwards
     * the preference flag and the isrefresh field are reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        DIYDebug.out("onResume()");
        MobclickAgent.onPageStart("主页fragment");
        textv_home_device_value.setText(sharedPreferences.getString("device_count", ""));
        if ("ok".equals(sharedPreferences.getString("isrefresh", "false"))) {
            initData();
        }

        if (App.getInstance().isCreatedPlan()) {
            App.getInstance().setCreatedPlan(false);
            initData();
        }
        Editor editor_tv = sharedPreferences.edit();
        editor_tv.putString("isrefresh", "false");
        editor_tv.commit();
        isrefresh = false;
    }

    @Override
    public void finishLogic() {

    }

    /**
     * Fetches the bound devices off the UI thread. On the UI thread it then rebuilds the device
     * popup, the header counts and the selection before moving on to the plan load.
     */
    class TVListData extends AsyncTask<Object, Void, ArrayList<HashMap<String, String>>> {
        String ipf;

        @Override
        protected void onPreExecute() {

        }

        @SuppressWarnings("deprecation")
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(
                Object... params) {
            ipf = (String) params[0];
            ArrayList<HashMap<String, String>> devicelist_simple = new ArrayList<HashMap<String, String>>();
            try {

                Map<String, String> paramss = new HashMap<String, String>();
                paramss.put("client_device_id", client_device_id);
                paramss.put("User-Agent", "Android");
                paramss.put("app_version", version);
                // URL is built only for the log line; the request itself posts the same
                // parameters, form-encoded, to path.
                String path = ipf + params[1];
                String URL = AssemblyUrl.assemblyUrl(path, paramss);
                DIYDebug.out("TVListData请求URL:" + URL);
                BasicHttpParams httpParams = new BasicHttpParams();
                // Connect and read timeouts of 30000 ms each, and a 30000 byte socket buffer.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                HttpConnectionParams.setSocketBufferSize(httpParams, 30000);
                org.apache.http.client.HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(path);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : paramss.entrySet()) {
                    parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));

                }
                DIYDebug.out(" TVListData请求参数:" + parameters);
                //创建实体对象设置UTF-8编码
                HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                DIYDebug.out("TVListData网络响应代码=" + httpResponse.getStatusLine().getStatusCode());
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // Counts are reset only on a 200 answer, so after an error the header keeps
                    // the previous counts.
                    device_count = 0;
                    plans_count = 0;
                    String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    DIYDebug.out("TVListData响应的json:" + responseBody);
                    JSONObject objj = new JSONObject(responseBody);
                    JSONArray data = objj.getJSONArray("devicelist");
                    device_count = data.length();
                    DIYDebug.out("TVListData device_count =" + device_count);
                    for (int i = 0; i < data.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject info = data.getJSONObject(i);
                        map.put("tv_id", info.getString("tv_id"));
                        DIYDebug.out("TVListData-info.getStringtv_id=" + info.getString("tv_id"));
                        map.put("tv_name", info.getString("tv_name"));
                        map.put("tv_status", info.getString("tv_status"));
                        map.put("tv_platform", info.getString("tv_platform"));
                        map.put("tv_type", info.getString("tv_type"));
                        map.put("tv_client", info.getString("tv_client"));
                        map.put("tv_device_id", info.getString("tv_device_id"));
                        // When no device is selected yet, the first device parsed becomes the
                        // selection. After that commit the preference is no longer empty, so later
                        // devices do not replace it.
                        if ("".equals(sharedPreferences.getString("tv_device_id", ""))) {

                            tv_device_id = info.getString("tv_device_id");
                            Editor editor_tv = sharedPreferences.edit();
                            editor_tv.putString("tv_device_id", tv_device_id);
                            editor_tv.putString("tv_name", info.getString("tv_name"));
                            editor_tv.commit();
                        }
                        devicelist_simple.add((HashMap<String, String>) map);
                    }
                    System.out.println("获取请求数据" + devicelist_simple + devicelist_simple.size());
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    // Error paths close the dialog here, because the empty result then leads
                    // onPostExecute to the no-device branch.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            stopProgressDialog();
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "网络请求发生404错误！").show();
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            stopProgressDialog();
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "网络请求电视端信息过程发生异常！").show();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure, including a missing JSON key, is only printed, and the devices
                // parsed up to that point are returned.
                e.printStackTrace();

            }
            return devicelist_simple;


        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> devicelist_simple) {

            // Replaces the device list with this result. popowindow_listitem is filled in the same
            // order, so a popup position also indexes devicelist_simpleItems.
            devicelist_simpleItems = new ArrayList<HashMap<String, String>>();
            devicelist_simpleItems.clear();
            devicelist_simpleItems = devicelist_simple;
            popowindow_listitem = new ArrayList<String>();
            popowindow_listitem.clear();
            for (int i = 0; i < devicelist_simpleItems.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map = devicelist_simpleItems.get(i);
                tv_name = map.get("tv_name");
                popowindow_listitem.add(tv_name);

                // The toggle shows the selected device's state. A change fires the listener set in
                // clickFunction, so the shown state is also sent as an update.
                if (map.get("tv_device_id").equals(sharedPreferences.getString("tv_device_id", ""))) {
                    togb_state.setChecked(!"stop".equals(map.get("tv_status")));

                }


            }

            // The popup is rebuilt on every device load, so the device_count check in onClick runs
            // only after it exists.
            popupWindowListView = new PopupWindowListView(homefragment, popowindow_listitem);
            for (int i = 0; i < devicelist_simpleItems.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map = devicelist_simpleItems.get(i);
                // Copies the selected device's name as the server sends it into preferences and
                // into the title.
                if (map.get("tv_device_id").equals(sharedPreferences.getString("tv_device_id", ""))) {
                    Editor editor = sharedPreferences.edit();
                    editor.putString("tv_name", map.get("tv_name"));
                    editor.commit();
                    textv_home_title.setText(map.get("tv_name"));
                }
            }
            String planCount = String.valueOf(plans_count);
            String deviceCount = String.valueOf(device_count);
            textv_home_plan_value.setText(planCount);
            textv_home_device_value.setText(deviceCount);
            if (devicelist_simpleItems.size() < 1) {
                textv_home_title.setText("我的设备");

            }

            // Reports the plan and device counts to the host with code 3.
            ihomebtnclick.onIHomeBtnClick(3, planCount, deviceCount);

            // With devices and a selection, the plan load keeps the progress dialog open until
            // initListView. With no devices, the empty state shows and initListView clears the
            // list and closes the dialog.
            if (devicelist_simple.size() > 0) {
                DIYDebug.out("设备数量大于零");
                if (!"".equals(sharedPreferences.getString("tv_device_id", ""))) {
                    DIYDebug.out("设备数量大于零并且tv_device_id存在");
                    onLoadMore();
                }
            } else {
                DIYDebug.out("设备为空！");
                re_nothing_alert.setVisibility(View.VISIBLE);
                re_home_body.setVisibility(View.GONE);
                time_title.setVisibility(View.GONE);
                onIsHasTempleteTim(0);
                planlist_simpleItems.clear();
                initListView();
            }
        }
    }


    /**
     * Fetches the selected device's plans and turns them into string maps. It keeps a single
     * temporary plan at the top and hands the list to the adapter and to the alarm model.
     */
    class GetHotNewsData extends AsyncTask<Object, Void, ArrayList<HashMap<String, String>>> {
        String ipf;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("deprecation")
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(
                Object... params) {
            ipf = (String) params[0];
            ArrayList<HashMap<String, String>> planlist_simple = new ArrayList<HashMap<String, String>>();
            try {

                Map<String, String> paramss = new HashMap<String, String>();
                paramss.put("client_device_id", client_device_id);
                // tv_device_id is read from preferences on the background thread, so a selection
                // committed just before execute is the one used.
                paramss.put("tv_device_id", sharedPreferences.getString("tv_device_id", ""));
                paramss.put("User-Agent", "Android");
                paramss.put("app_version", version);
                String path = ipf + params[1];
                String URL = AssemblyUrl.assemblyUrl(path, paramss);
                DIYDebug.out("GetHotNewsData请求URL:" + URL);
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                org.apache.http.client.HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(path);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : paramss.entrySet()) {
                    parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));

                }
                DIYDebug.out("GetHotNewsData网络请求的参数列表parameters:" + parameters.toString());
                //创建实体对象设置UTF-8编码
                HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    DIYDebug.out("GetHotNewsData响应的json:" + responseBody);
                    JSONObject objj = new JSONObject(responseBody);
                    // plans_count is the server's count, taken before any local filtering.
                    plans_count = 0;
                    JSONArray data = objj.getJSONArray("planlist");
                    plans_count = data.length();
                    DIYDebug.out("GetHotNewsData响应的data.length():" + data.length());
                    for (int i = 0; i < data.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject info = data.getJSONObject(i);
                        map.put("plan_id", info.getString("plan_id"));
                        map.put("plan_name", info.getString("plan_name"));
                        JSONArray controler_time = info.getJSONArray("controler_time");
                        String time_one = "";
                        String time_two = "";
                        String time_three = "";
                        // Keeps only the first three controler_time entries, with quotes and
                        // spaces stripped. Missing slots stay empty strings, so a plan with one
                        // time has empty time_two and time_three.
                        for (int j = 0; j < controler_time.length(); j++) {
                            switch (j) {
                                case 0:
                                    time_one = controler_time.get(0).toString().trim();
                                    DIYDebug.out("GetHotNewsData-time_one1" + time_one);
                                    time_one = time_one.replaceAll("\"", "").replaceAll(" ", "").replace(Profile.TIMESTAMP, Profile.TIMESTAMP);
                                    DIYDebug.out("GetHotNewsData-time_one2" + time_one);
                                    break;
                                case 1:
                                    time_two = controler_time.get(1).toString().trim();
                                    time_two = time_two.replaceAll("\"", "").replaceAll(" ", "").replace(Profile.TIMESTAMP, Profile.TIMESTAMP);
                                    break;
                                case 2:
                                    time_three = controler_time.get(2).toString().trim();
                                    time_three = time_three.replaceAll("\"", "").replaceAll(" ", "").replace(Profile.TIMESTAMP, Profile.TIMESTAMP);
                                    break;
                                default:
                                    break;
                            }
                        }
                        map.put("time_one", time_one);
                        map.put("time_two", time_two);
                        map.put("time_three", time_three);
                        JSONArray controler_day = info.getJSONArray("controler_day");
                        final StringBuilder sb = new StringBuilder();
                        for (int k = 0; k < controler_day.length(); k++) {
                            sb.append(controler_day.get(k)).append(",");
                        }
                        // An empty controler_day array leaves week empty.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        map.put("week", sb.toString().replaceAll("\"", ""));
                        map.put("plan_status", info.getString("plan_status"));
                        map.put("update_dt", info.getString("update_dt"));
                        planlist_simple.add((HashMap<String, String>) map);
                    }
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "网络请求发生404错误！").show();
                            stopProgressDialog();
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MyToast.makeCustomToast(getActivity().getApplicationContext(), "网络请求计划过程发生异常！").show();
                            stopProgressDialog();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return planlist_simple;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> planlist_simple) {
            DIYDebug.out("planonPostExecute=1");
            // Clears and refills the adapter's list in place instead of replacing it, so
            // HomeAdapter and the other methods keep sharing one list object.
            planlist_simpleItems.clear();
            boolean ishas = false;

            // A temporary or temporary_stop row is taken out here and re-added at index 0 below.
            for (int c = 0; c < planlist_simple.size(); c++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map = planlist_simple.get(c);
                if ("temporary".equals(map.get("plan_status")) || "temporary_stop".equals(map.get("plan_status"))) {
                    map_templete = map;
                    planlist_simple.remove(c);
                    ishas = true;
                }
            }

            if (ishas) {
                planlist_simpleItems.add(map_templete);
                map_templete = null;
            }
            for (int d = 0; d < planlist_simple.size(); d++) {
                planlist_simpleItems.add(planlist_simple.get(d));
            }


            // From index 1 on, any further temporary row is removed and a delete request is sent
            // for it, leaving at most one such row at the top. The row's own map becomes the
            // request.
            for (int k = 1; k < planlist_simpleItems.size(); k++) {

                del_map_temporary = new HashMap<String, String>();
                del_map_temporary = planlist_simpleItems.get(k);
                String str_plan_status = del_map_temporary.get("plan_status");
                if ("temporary".equals(str_plan_status) || "temporary_stop".equals(str_plan_status)) {
                    del_map_temporary.put("tv_device_id", sharedPreferences.getString("tv_device_id", tv_device_id));
                    del_map_temporary.put("client_device_id", client_device_id);
                    del_map_temporary.put("plan_id", planlist_simpleItems.get(k).get("plan_id"));
                    del_map_temporary.put("plan_status", "delete");
                    del_map_temporary.put("app_version", version);
                    del_map_temporary.put("User-Agent", "Android");
                    planlist_simpleItems.remove(k);
                    k--;

                    if (NetUtils.GetNetWorkStatus(HomeActivity.instance)) {
                        String ip = H.getIPManger().getBestIP();
                        if (!"".equals(ip)) {
                            networkhandle.NetWorkReturn(ip, URL_HOST_PROPERTIES.deleteplan_url, del_map_temporary, "delete");
                        }
                    } else {
                        showDialog();

                    }
                }
            }
            initListView();
            // Visibility follows plans_count, the server's count, not the size of the filtered
            // list.
            if (plans_count > 0) {
                re_nothing_alert.setVisibility(View.GONE);
                re_home_body.setVisibility(View.VISIBLE);
                time_title.setVisibility(View.VISIBLE);

            } else {
                re_nothing_alert.setVisibility(View.VISIBLE);
                re_home_body.setVisibility(View.GONE);
                time_title.setVisibility(View.GONE);
                onIsHasTempleteTim(0);
            }
            String planCount = String.valueOf(plans_count);
            String deviceCount = String.valueOf(device_count);
            textv_home_plan_value.setText(planCount);
            textv_home_device_value.setText(deviceCount);
            if (devicelist_simpleItems.size() < 1) {
                textv_home_title.setText("我的设备");

            }
            ihomebtnclick.onIHomeBtnClick(3, planCount, deviceCount);
            // Each Plan gets the row's id, name and status, the week split at commas, and only
            // time_one as its time list. Alarms are created only when at least one plan exists.
            plans.clear();
            for (int j = 0; j < planlist_simpleItems.size(); j++) {
                Plan plan = new Plan();
                HashMap<String, String> map = new HashMap<String, String>();
                map = planlist_simpleItems.get(j);
                List<String> time = new ArrayList<String>();
                List<String> day = new ArrayList<String>();
                plan.setPlan_id(map.get("plan_id"));
                plan.setPlan_name(map.get("plan_name"));
                time.add(map.get("time_one"));
                plan.setControler_time(time);
                String[] str_week = map.get("week").split(",");
                for (int f = 0; f < str_week.length; f++) {
                    day.add(str_week[f]);
                }
                plan.setControler_day(day);
                plan.setPlan_status(map.get("plan_status"));
                plans.add(plan);
            }
            if (plans.size() > 0) {
                alarmmodel.createAlarms(HomeActivity.instance.getApplicationContext(), plans);
            }

            // Resets the flag that onUpDateState set, once the reloaded list is shown.
            isrefresh = false;
        }
    }
}
