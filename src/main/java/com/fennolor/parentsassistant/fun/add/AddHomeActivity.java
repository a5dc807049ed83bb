/*
 * Lets the user pick a daily start and end time and the weekdays a plan repeats on, then sends the
 * plan to the server as a new plan or as an edit of an existing one. onCreate builds the views and
 * shows the weekdays stored in the "first_pref" preferences. It then seeds the four hour and
 * minute pickers by the select_id extra: the current time for "1", the intent's time_one string
 * for "2", or values saved in preferences for "3". Picker changes are mirrored into valuea to
 * valued. The save button turns these fields into a time range and a day list through acqure_time
 * and acquire_week, then calls NetWorkHandle. Opening the repeat screen first saves the picker
 * values to preferences, so a later "3" launch can restore them.
 */
package com.fennolor.parentsassistant.fun.add;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.application.App;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.net.NetWorkHandle;
import com.fennolor.parentsassistant.common.policy.Profile;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable rows: relative_back closes the screen, re_repeat opens the weekday screen after
     * saving the picker values.
     */
    private RelativeLayout relative_back, re_repeat;
    private ImageButton butt_addhome_back;
    private TextView textv_addhome_title, tv_repeat_value;
    /**
     * Only timerpickera to timerpickerd are real inputs (start hour, start minute, end hour, end
     * minute). The rest get a 0..0 range with one displayed string in init, so each is a fixed
     * column showing a label or a blank.
     */
    private MyNumberPicker timerpickera, timerpickerb, timepickerb_empty, timepickera_name,
            timerpickera_h, timepickerd_empty, timerpickerd_m, timerpickerc_h,
            timepickera_emptey, timepickerc_name, timerpickerb_m, timepickerc_empty, timerpickerc, timerpickerd;
    private NetWorkHandle networkhandle;
    private Button button_addhome_working;
    /**
     * select_id picks the mode from the launching intent ("1", "2" or "3"), and isrepeat splits
     * mode "3" further into create or edit. edit_time_one is the raw time range read in mode "2".
     */
    private String client_device_id, isrepeat, edit_time_one, select_id;
    public String version;
    /**
     * Request parameter maps: add_map for creating and edit_map for updating. del_edit_map is
     * built in mode "2" to carry that plan's ids, and its plan_id is reused by the repeat and save
     * paths.
     */
    private Map<String, String> add_map, edit_map, del_edit_map;
    /**
     * Outputs of acquire_week and acqure_time, rebuilt on every save tap and read right after.
     */
    private StringBuilder sb_weak, sb_time;
    /**
     * Current start hour, start minute, end hour and end minute. They are kept as fields because
     * NumberPicker.setValue does not fire the change listener, so every init method assigns them
     * by hand alongside the pickers.
     */
    public int valuea, valueb, valuec, valued;
    /**
     * The only message code the handler reacts to.
     */
    private static final int COMPLETED = 0;
    /**
     * Single-entry arrays used as the displayed values of the label columns.
     */
    public static String[] itema = {"开始时间"};
    public static String[] itemb = {"结束时间"};
    public static String[] itemc = {"时"};
    public static String[] itemd = {"分"};
    public static String[] itememptey = {" "};
    /**
     * Static, so it is shared by every instance. It is cleared in onStop when the app leaves the
     * foreground and checked in onResume to decide whether to ask for the gesture unlock.
     */
    public static boolean isActive = true;
    /**
     * Set by acqure_time; false means the end was not after the start, and the save is dropped.
     */
    public boolean issave = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fennolor.parentsassistant.R.layout.activity_add_home);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init must run first, because the following steps use preferences, tv_repeat_value and
        // the pickers it looks up. A select_id other than the three values leaves the time pickers
        // without their 0–23 and 0–59 ranges.
        init();
        initIsRepeat();
        initOnclick();
        Intent intent = getIntent();
        select_id = intent.getStringExtra("select_id");
        isrepeat = intent.getStringExtra("isrepeat");
        // Mode "1" creates a plan from the current time, "2" edits the plan described by the
        // intent extras, and "3" restores picker values saved before the repeat screen was opened.
        if ("1".equals(select_id)) {
            initNewData();
        } else if ("2".equals(select_id)) {
            initEditData();
        } else if ("3".equals(select_id)) {
            initEditRepeat();
        }
    }

    /**
     * Mirrors each time picker's new value into its field; the save path reads the fields, not the
     * pickers.
     */
    private void initOnclick() {
        timerpickera.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() { //numberpickera监听
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valuea = newVal;
            }
        });
        timerpickerb.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() { //numberpickerb监听
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valueb = newVal;
            }
        });
        timerpickerc.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() { //numberpickerc监听
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valuec = newVal;
            }
        });
        timerpickerd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() { //numberpickerd监听
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valued = newVal;
            }
        });
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled after the base class sees it. Only back also closes the
        // screen, and it does so without saving.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.fennolor.parentsassistant.R.menu.add_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == com.fennolor.parentsassistant.R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session and page tracking, paired with the onResume calls under the same page
        // name.
        MobclickAgent.onPause(getApplicationContext());
        MobclickAgent.onPageEnd("新增计划页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the app as backgrounded, so the next onResume that reads isActive can demand the
        // gesture unlock.
        if (!isAppOnFreground()) {
            isActive = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        MobclickAgent.onPageStart("新增计划页面");
        // When the gesture lock preference is on and the app came back from the background, the
        // flag is reset first so this check does not fire again. The unlock screen is then opened
        // with the activity extra "2".
        if (preferences.getBoolean("isfiturelock", false)) {
            if (false == isActive) {
                isActive = true;
                Intent n = new Intent(AddHomeActivity.this,UnlockGesturePasswordActivity.class);
                n.putExtra("activity","2");
                startActivity(n);
            }
        }
    }

    /**
     * 初始化方法
     */
    private void init() {
        // version is sent as app_version in every request map.
        version = getVersion();
        // Passes this activity's handler, whose COMPLETED messages show a toast.
        networkhandle = NetWorkHandle.getInstance(getApplicationContext(), handler);
        // Assigns the preferences field; every later read and write in this class, including the
        // one in onResume, goes to the "first_pref" file.
        preferences = getSharedPreferences("first_pref", MODE_PRIVATE);

        relative_back = (RelativeLayout) findViewById(com.fennolor.parentsassistant.R.id.relative_back);
        relative_back.setOnClickListener(this);
        re_repeat = (RelativeLayout) findViewById(com.fennolor.parentsassistant.R.id.re_repeat);
        re_repeat.setOnClickListener(this);
        butt_addhome_back = (ImageButton) findViewById(com.fennolor.parentsassistant.R.id.butt_addhome_back);
        butt_addhome_back.setOnClickListener(this);
        textv_addhome_title = (TextView) findViewById(com.fennolor.parentsassistant.R.id.textv_addhome_title);
        tv_repeat_value = (TextView) findViewById(com.fennolor.parentsassistant.R.id.tv_repeat_value);

        timerpickera = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickera);
        // With the inner text field unable to take focus, values change only by scrolling, and
        // scrolling goes through the listeners set in initOnclick.
        timerpickera.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//禁止编辑numberpicker
        timerpickerb = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerb);
        timerpickerb.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timerpickerc = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerc);
        timerpickerc.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timerpickerd = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerd);
        timerpickerd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        timepickerb_empty = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerb_empty);
        timepickerb_empty.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A one-string displayed array with the range 0..0 turns the picker into a fixed column;
        // here it shows a blank spacer.
        timepickerb_empty.setDisplayedValues(itememptey);
        timepickerb_empty.setMinValue(0);
        timepickerb_empty.setMaxValue(0);
        timepickerb_empty.setValue(0);

        timepickerd_empty = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerd_empty);
        timepickerd_empty.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timepickerd_empty.setDisplayedValues(itememptey);
        timepickerd_empty.setMinValue(0);
        timepickerd_empty.setMaxValue(0);
        timepickerd_empty.setValue(0);

        timepickera_emptey = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickera_emptey);
        timepickera_emptey.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timepickera_emptey.setDisplayedValues(itememptey);
        timepickera_emptey.setMinValue(0);
        timepickera_emptey.setMaxValue(0);
        timepickera_emptey.setValue(0);

        timepickerc_empty = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerc_empty);
        timepickerc_empty.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timepickerc_empty.setDisplayedValues(itememptey);
        timepickerc_empty.setMinValue(0);
        timepickerc_empty.setMaxValue(0);
        timepickerc_empty.setValue(0);

        timepickera_name = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickera_name);
        timepickera_name.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Pads single digits, so 7 shows as "07" while 12 shows as "12".
        timerpickera.setFormatter(new NumberPicker.Formatter() {
            /**
             * 为每一个数字添加0
             */
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : value + "";
            }
        });

        timerpickerb.setFormatter(new NumberPicker.Formatter() {
            /**
             * 为每一个数字添加0
             */
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : value + "";
            }
        });

        timerpickerc.setFormatter(new NumberPicker.Formatter() {
            /**
             * 为每一个数字添加0
             */
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : value + "";
            }
        });

        timerpickerd.setFormatter(new NumberPicker.Formatter() {
            /**
             * 为每一个数字添加0
             */
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : value + "";
            }
        });

        // Label columns: this one shows the start-time caption, timepickerc_name shows the
        // end-time caption, and the _h and _m columns show the hour and minute units.
        timepickera_name.setDisplayedValues(itema);
        timepickera_name.setMinValue(0);
        timepickera_name.setMaxValue(0);
        timepickera_name.setValue(0);

        timepickerc_name = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerc_name);
        timepickerc_name.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timepickerc_name.setDisplayedValues(itemb);
        timepickerc_name.setMinValue(0);
        timepickerc_name.setMaxValue(0);
        timepickerc_name.setValue(0);

        timerpickera_h = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickera_h);
        timerpickera_h.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timerpickera_h.setDisplayedValues(itemc);
        timerpickera_h.setMinValue(0);
        timerpickera_h.setMaxValue(0);
        timerpickera_h.setValue(0);

        timerpickerb_m = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerb_m);
        timerpickerb_m.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timerpickerb_m.setDisplayedValues(itemd);
        timerpickerb_m.setMinValue(0);
        timerpickerb_m.setMaxValue(0);
        timerpickerb_m.setValue(0);

        timerpickerc_h = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerc_h);
        timerpickerc_h.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timerpickerc_h.setDisplayedValues(itemc);
        timerpickerc_h.setMinValue(0);
        timerpickerc_h.setMaxValue(0);
        timerpickerc_h.setValue(0);

        timerpickerd_m = (MyNumberPicker) findViewById(com.fennolor.parentsassistant.R.id.timepickerd_m);
        timerpickerd_m.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timerpickerd_m.setDisplayedValues(itemd);
        timerpickerd_m.setMinValue(0);
        timerpickerd_m.setMaxValue(0);
        timerpickerd_m.setValue(0);

        button_addhome_working = (Button) findViewById(com.fennolor.parentsassistant.R.id.button_addhome_working);
        button_addhome_working.setOnClickListener(this);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // This id identifies the phone in every request map as client_device_id.
        client_device_id = tm.getDeviceId();
    }

    /**
     * 初始化重复标签
     */
    private void initIsRepeat() {
        // Joins the seven values repeat_one to repeat_seven in that order, skipping empty ones.
        // For example, "周一" and "周三" with the rest empty give "周一 周三". acquire_week later splits
        // this exact text on spaces, so the label doubles as the saved day selection.
        StringBuilder initweek = new StringBuilder();
        if (!"".equals(preferences.getString("repeat_one", ""))) {
            initweek.append(preferences.getString("repeat_one", "")).append(" ");
        }
        if (!"".equals(preferences.getString("repeat_two", ""))) {
            initweek.append(preferences.getString("repeat_two", "")).append(" ");
        }
        if (!"".equals(preferences.getString("repeat_three", ""))) {
            initweek.append(preferences.getString("repeat_three", "")).append(" ");
        }
        if (!"".equals(preferences.getString("repeat_four", ""))) {
            initweek.append(preferences.getString("repeat_four", "")).append(" ");
        }
        if (!"".equals(preferences.getString("repeat_five", ""))) {
            initweek.append(preferences.getString("repeat_five", "")).append(" ");
        }
        if (!"".equals(preferences.getString("repeat_six", ""))) {
            initweek.append(preferences.getString("repeat_six", "")).append(" ");
        }
        if (!"".equals(preferences.getString("repeat_seven", ""))) {
            initweek.append(preferences.getString("repeat_seven", "")).append(" ");
        }
        tv_repeat_value.setText(initweek.toString().trim());
    }

    /**
     * 编辑传过来的值并初始化时间选择器
     */
    private void initEditData() {

        // time_one must hold a start and an end separated by Profile.TIMESTAMP, each as HH:mm;
        // without the separator, str_time[1] throws. split treats Profile.TIMESTAMP as a regular
        // expression.
        edit_time_one = getIntent().getStringExtra("time_one");
        String[] str_time = edit_time_one.split(Profile.TIMESTAMP);
        String[] str_timea = str_time[0].split(":");//分割时间
        String[] str_timeb = str_time[1].split(":");
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY); //小时
        int minute = c.get(Calendar.MINUTE);
        // Defaults match initNewData (now until one hour later) and are used for any part that
        // does not match below.
        int temporary_timea = hour;
        int temporary_timeb = minute;
        int temporary_timec = (hour + 1) % 24;
        int temporary_timed = minute;

        // Matches each part against the zero-padded strings "00" to "59". "08" sets 8, but an
        // unpadded "8" matches nothing and keeps the default. For example, "08:30" and "17:05"
        // give 8, 30, 17 and 5.
        for (int i = 0; i < 60; i++) {
            String s;
            if (i < 10) {
                s = "0" + i;
            } else {
                s = i + "";
            }
            if (s.equals(str_timea[0])) {//如果是编辑模式进来，设置时间选择器。筛选出时间的时、分赋值给变量
                temporary_timea = i;
            }
            if (s.equals(str_timea[1])) {
                temporary_timeb = i;
            }
            if (s.equals(str_timeb[0])) {
                temporary_timec = i;
            }
            if (s.equals(str_timeb[1])) {
                temporary_timed = i;
            }
        }

        // Each picker gets its range before its value, so the value lands inside 0..23 or 0..59,
        // and the paired field is set next to it.
        timerpickera.setMaxValue(23);
        timerpickera.setMinValue(0);
        timerpickera.setValue(temporary_timea);//设置时间选择器（时）
        valuea = temporary_timea;
        timerpickerb.setMaxValue(59);
        timerpickerb.setMinValue(0);
        timerpickerb.setValue(temporary_timeb);//设置时间选择器（分）
        valueb = temporary_timeb;
        timerpickerc.setMaxValue(23);
        timerpickerc.setMinValue(0);
        timerpickerc.setValue(temporary_timec);//设置时间选择器（时）
        valuec = temporary_timec;
        timerpickerd.setMaxValue(59);
        timerpickerd.setMinValue(0);
        timerpickerd.setValue(temporary_timed);//设置时间选择器（分）
        valued = temporary_timed;

        // Edit mode shows the edit title and records this plan's tv_device_id and plan_id from the
        // intent.
        textv_addhome_title.setText(R.string.textview_addhome_titleedit);
        del_edit_map = new HashMap<String, String>();
        del_edit_map.put("tv_device_id", getIntent().getStringExtra("tv_device_id"));
        del_edit_map.put("client_device_id", client_device_id);
        del_edit_map.put("plan_id", getIntent().getStringExtra("plan_id"));
        del_edit_map.put("plan_status", "delete");
    }

    /**
     * 新增时重置时间选择器
     */
    private void initNewData() {
        // Starts at the current time and ends one hour later. The modulo wraps 23 to 0, so at
        // 23:40 the end becomes 00:40, which acqure_time rejects as not after the start.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        timerpickera.setMaxValue(23);
        timerpickera.setMinValue(0);
        timerpickera.setValue(hour);
        timerpickerb.setMaxValue(59);
        timerpickerb.setMinValue(0);
        timerpickerb.setValue(minute);
        timerpickerc.setMaxValue(23);
        timerpickerc.setMinValue(0);
        timerpickerc.setValue((hour + 1) % 24);
        timerpickerd.setMaxValue(59);
        timerpickerd.setMinValue(0);
        timerpickerd.setValue(minute);
        valuea = hour;
        valueb = minute;
        valuec = (hour + 1) % 24;
        valued = minute;
    }

    /**
     * 设置过编辑之后，再次进入编辑页面初始化
     */
    private void initEditRepeat() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        timerpickera.setMaxValue(23);
        timerpickera.setMinValue(0);
        // Each value falls back to the same current-time default as initNewData when its key was
        // never written. The keys are written in onClick just before the repeat screen opens.
        timerpickera.setValue(preferences.getInt("temporary_timea", hour));
        valuea = preferences.getInt("temporary_timea", hour);
        timerpickerb.setMaxValue(59);
        timerpickerb.setMinValue(0);
        timerpickerb.setValue(preferences.getInt("temporary_timeb", minute));
        valueb = preferences.getInt("temporary_timeb", minute);
        timerpickerc.setMaxValue(23);
        timerpickerc.setMinValue(0);
        timerpickerc.setValue(preferences.getInt("temporary_timec", (hour + 1) % 24));
        valuec = preferences.getInt("temporary_timec", (hour + 1) % 24);
        timerpickerd.setMaxValue(59);
        timerpickerd.setMinValue(0);
        timerpickerd.setValue(preferences.getInt("temporary_timed", minute));
        valued = preferences.getInt("temporary_timed", minute);
        // With isrepeat "1" the layout's title stays, matching the save branch that creates a
        // plan; otherwise the edit title is shown.
        if (!"1".equals(isrepeat)) {
            textv_addhome_title.setText(R.string.textview_addhome_titleedit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.fennolor.parentsassistant.R.id.relative_back://关闭按钮
                finish();
                break;
            case com.fennolor.parentsassistant.R.id.butt_addhome_back:
                finish();
                break;
            case com.fennolor.parentsassistant.R.id.re_repeat:
                Calendar cc = Calendar.getInstance();
                int hourone = cc.get(Calendar.HOUR_OF_DAY); //小时
                int minuteone = cc.get(Calendar.MINUTE);
                // Snapshots the four picker values into preferences so initEditRepeat can restore
                // them when this screen is opened with select_id "3". commit writes synchronously,
                // so the values are stored before the next activity starts.
                int temporary_timea = valuea;
                int temporary_timeb = valueb;
                int temporary_timec = valuec;
                int temporary_timed = valued;

                SharedPreferences.Editor editor_time = preferences.edit();
                editor_time.putInt("temporary_timea", temporary_timea);
                editor_time.putInt("temporary_timeb", temporary_timeb);
                editor_time.putInt("temporary_timec", temporary_timec);
                editor_time.putInt("temporary_timed", temporary_timed);
                editor_time.commit();

                // A new plan resets the stored weekdays to Monday through Friday and clears
                // Saturday and Sunday before the repeat screen opens. Every branch finishes this
                // activity after starting RepeatActivity.
                if ("1".equals(select_id)) {
                    SharedPreferences.Editor editor_one = preferences.edit();
                    editor_one.putString("repeat_one", "周一");
                    editor_one.putString("repeat_two", "周二");
                    editor_one.putString("repeat_three", "周三");
                    editor_one.putString("repeat_four", "周四");
                    editor_one.putString("repeat_five", "周五");
                    editor_one.putString("repeat_six", "");
                    editor_one.putString("repeat_seven", "");
                    editor_one.commit(); //提交修改
                    Intent intent_addtime = new Intent();
                    intent_addtime.setClass(AddHomeActivity.this, RepeatActivity.class);
                    intent_addtime.putExtra("select_id",select_id);
                    intent_addtime.putExtra("isrepeat",isrepeat);
                    intent_addtime.putExtra("plan_id","");
                    startActivity(intent_addtime);
                    finish();
                } else if ("2".equals(select_id)) {
                    Intent intent_addtime = new Intent();
                    intent_addtime.setClass(AddHomeActivity.this, RepeatActivity.class);
                    intent_addtime.putExtra("select_id",select_id);
                    intent_addtime.putExtra("isrepeat",isrepeat);
                    intent_addtime.putExtra("plan_id", del_edit_map.get("plan_id"));
                    startActivity(intent_addtime);
                    finish();
                }
                // Mode "3" passes an empty plan_id when isrepeat is "1" (a plan being created) and
                // the intent's plan_id otherwise. This is a separate if, but select_id can match
                // only one of the three strings, so at most one branch runs.
                if ("3".equals(select_id)) {
                    if ("1".equals(isrepeat)) {
                        Intent intent_addtime = new Intent();
                        intent_addtime.setClass(AddHomeActivity.this, RepeatActivity.class);
                        intent_addtime.putExtra("select_id",select_id);
                        intent_addtime.putExtra("isrepeat",isrepeat);
                        intent_addtime.putExtra("plan_id","");
                        startActivity(intent_addtime);
                        finish();

                    } else {
                        Intent intent_addtime = new Intent();
                        intent_addtime.setClass(AddHomeActivity.this, RepeatActivity.class);
                        intent_addtime.putExtra("select_id",select_id);
                        intent_addtime.putExtra("isrepeat",isrepeat);
                        intent_addtime.putExtra("plan_id", getIntent().getStringExtra("plan_id"));
                        startActivity(intent_addtime);
                        finish();
                    }
                }

                break;
            case com.fennolor.parentsassistant.R.id.button_addhome_working:
                // Both builders run before any mode check: acquire_week fills sb_weak from the
                // repeat label, and acqure_time fills sb_time and sets issave. If issave is false,
                // the toast from acqure_time is the only result and the screen stays open.
                if (NetUtils.GetNetWorkStatus(AddHomeActivity.this)) { //如果有网络
                    add_map = new HashMap<String, String>();
                    acquire_week();
                    acqure_time();
                    if (issave) {
                        // Updates the plan opened in mode "2": tv_device_id comes from preferences
                        // and plan_id from del_edit_map. The update goes through
                        // NetWorkReturnForEdit with plan_status "working".
                        if ("2".equals(select_id)) {
                            edit_map = new HashMap<String, String>();
                            edit_map.put("tv_device_id", preferences.getString("tv_device_id", ""));
                            edit_map.put("client_device_id", client_device_id);
                            edit_map.put("controler_time", sb_time.toString());
                            edit_map.put("controler_day", sb_weak.toString());
                            edit_map.put("plan_id", del_edit_map.get("plan_id"));
                            edit_map.put("plan_status", "working");
                            edit_map.put("User-Agent", "Android");
                            edit_map.put("app_version", version);
                            if (NetUtils.GetNetWorkStatus(AddHomeActivity.this)) { //如果有网络
                                // A request is sent only when the IP manager returns a non-empty
                                // address. The activity finishes right after in every case.
                                String ip = H.getIPManger().getBestIP();
                                if (!"".equals(ip)) {
                                    networkhandle.NetWorkReturnForEdit(ip, URL_HOST_PROPERTIES.deleteplan_url, edit_map, "addplan_update");
                                }
                            } else {
                                showDialog();
                            }
                            App.getInstance().setCreatedPlan(true);
                            finish();
                        } else {
                            // isrepeat "1" creates a new plan through NetWorkReturn with an empty
                            // plan_name and no plan_id. The else branch updates the plan whose
                            // plan_id came in the intent.
                            if ("1".equals(isrepeat)) {
                                add_map.put("tv_device_id", preferences.getString("tv_device_id", ""));
                                add_map.put("client_device_id", client_device_id);
                                add_map.put("controler_time", sb_time.toString());
                                add_map.put("controler_day", sb_weak.toString());
                                add_map.put("plan_status", "working");
                                add_map.put("plan_name", "");
                                add_map.put("User-Agent", "Android");
                                add_map.put("app_version", version);
                                DIYDebug.out("增加计划add_map" +add_map.toString());
                                if (NetUtils.GetNetWorkStatus(AddHomeActivity.this)) { //如果有网络
                                    String ip = H.getIPManger().getBestIP();
                                    if (!"".equals(ip)) {
                                        networkhandle.NetWorkReturn(ip, URL_HOST_PROPERTIES.createplan_url, add_map, "add_plan");
                                    }
                                } else {
                                    showDialog();
                                }
                                finish();

                            } else {
                                edit_map = new HashMap<String, String>();
                                edit_map.put("tv_device_id", preferences.getString("tv_device_id", ""));
                                edit_map.put("client_device_id", client_device_id);
                                edit_map.put("controler_time", sb_time.toString());
                                edit_map.put("controler_day", sb_weak.toString());
                                edit_map.put("plan_id", getIntent().getStringExtra("plan_id"));
                                edit_map.put("plan_status", "working");
                                edit_map.put("User-Agent", "Android");
                                edit_map.put("app_version", version);
                                if (NetUtils.GetNetWorkStatus(AddHomeActivity.this)) { //如果有网络
                                    String ip = H.getIPManger().getBestIP();
                                    if (!"".equals(ip)) {
                                        networkhandle.NetWorkReturnForEdit(ip, URL_HOST_PROPERTIES.deleteplan_url, edit_map, "addplan_update");
                                    }
                                } else {
                                    showDialog();
                                }
                                App.getInstance().setCreatedPlan(true);
                                finish();
                            }
                        }
                    }
                } else {
                    showDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled there. A
     * message with what equal to COMPLETED shows the trimmed text of msg.obj as a toast; any other
     * what is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                MyToast.makeCustomToast(getApplicationContext(), msg.obj.toString().trim()).show();
            }
        }
    };

    /**
     * 获取星期
     */
    public void acquire_week() {
        // Maps each Chinese weekday name in the repeat label to its English abbreviation, comma
        // separated and in the label's order. For example, "周一 周三 周五" gives "Mon,Wed,Fri". Unknown
        // tokens are skipped, and an empty label gives an empty string.
        sb_weak = new StringBuilder();
        String[] str_week = tv_repeat_value.getText().toString().trim().split(" ");
        for (int i = 0; i < str_week.length; i++) {
            if ("周一".equals(str_week[i])) {
                sb_weak.append("Mon").append(",");
            }
            if ("周二".equals(str_week[i])) {
                sb_weak.append("Tues").append(",");
            }
            if ("周三".equals(str_week[i])) {
                sb_weak.append("Wed").append(",");
            }
            if ("周四".equals(str_week[i])) {
                sb_weak.append("Thur").append(",");
            }
            if ("周五".equals(str_week[i])) {
                sb_weak.append("Fri").append(",");
            }
            if ("周六".equals(str_week[i])) {
                sb_weak.append("Sat").append(",");
            }
            if ("周日".equals(str_week[i])) {
                sb_weak.append("Sun").append(",");
            }
        }
        // Drops the trailing comma. Any non-empty result is at least four characters long, so the
        // check only skips the empty case.
        if (sb_weak.length() > 1) {
            sb_weak.deleteCharAt(sb_weak.length() - 1);
        }
    }

    /**
     * 设置提交的时间
     */
    public void acqure_time() {
        // Compares start and end as minutes since midnight: 09:05 and 10:30 give 545 and 630, so
        // the range is accepted and sb_time becomes "09:05", then Profile.TIMESTAMP, then "10:30".
        // Equal times and an end before the start, including ranges that cross midnight, are
        // rejected.
        int minuteOfDayone = valuea*60+valueb;
        int minuteOfDaytwo = valuec*60+valued;

        if (minuteOfDaytwo > minuteOfDayone) {
            sb_time = new StringBuilder();
            DIYDebug.out("valuea="+valuea+" valueb="+valueb+" valuec="+valuec+" valued="+valued);
            String timea, timeb, timec, timed;
            // The zero padding gives the HH:mm form that initEditData parses back.
            if (valuea < 10) {
                timea = "0" + valuea;
            } else {
                timea = valuea + "";
            }
            if (valueb < 10) {
                timeb = "0" + valueb;
            } else {
                timeb = valueb + "";
            }
            if (valuec < 10) {
                timec = "0" + valuec;
            } else {
                timec = valuec + "";
            }
            if (valued < 10) {
                timed = "0" + valued;
            } else {
                timed = valued + "";
            }
            sb_time.append(timea).append(":").append(timeb).append(Profile.TIMESTAMP).append(timec).append(":").append(timed);
            issave = true;
        } else {
            // On rejection sb_time keeps its previous value, but issave false stops every save
            // branch from using it.
            MyToast.makeCustomToast(getApplicationContext(), "结束时间必须晚于开始时间！").show();
            issave = false;
        }
    }

    /**
     * Builds a non-cancelable no-network dialog from the errornetwork layout. One button only
     * dismisses it; the other dismisses it and opens the system Wi-Fi settings. Because back
     * cannot close the dialog, these two buttons are the only way out.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(AddHomeActivity.this, R.style.dialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.errornetwork, null); //自定义的布局
        Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert); //取消的Button
        Button quit_ok = (Button) view.findViewById(R.id.quit_ok);               //确定的Button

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
