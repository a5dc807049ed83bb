/*
 * Settings side menu shown as a fragment. It displays the avatar, user name and device count from
 * "first_pref", persists the gesture-unlock toggle as a boolean, and forwards row taps to the
 * hosting activity as numeric codes through IHomeBtnClickListener. onAttach captures that
 * listener. onCreateView inflates the layout, and init wires the views and the toggle. onResume
 * refreshes the stored values, hides every selection icon and shows a one-time highlight tip.
 * Umeng page analytics start and end with the resume and pause of the page.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apps.parentsassistantframe.tools.listener.IHomeBtnClickListener;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.highlightview.HighLightViewSetting;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.misano.HImageLoader;
import com.misano.My_View;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout re_aboutour;//关于我们
    private RelativeLayout re_add_device;//添加设备
    private RelativeLayout re_im;//im聊天
    private RelativeLayout re_setting;//设置
    private RelativeLayout re_devicemanage;//设备管理
    private RelativeLayout re_setting_lock;//手势解锁
    private RelativeLayout re_setting_language;//语言设置
    private RelativeLayout re_faq;

    private ToggleButton mTogBtnSetting;//控制手势解锁是否开启
    private TextView text_devicecount;//设备数量

    private boolean isfiturelock=false;

    private ImageButton image_add_device;//添加设备后显示的图标
    private ImageButton image_aboutour;//点击关于我们后的图标
    private ImageButton image_im;//点击im聊天后的图标
    private ImageButton image_devicemanage;//点击设备管理后的图标
    private ImageButton image_feed_back;//点击反馈后的图标
    private ImageButton image_faq;

    /**
     * 回调
     */
    private IHomeBtnClickListener ihomebtnclick;
    public String app_name;
    /**
     * 共享参数
     */
    private SharedPreferences preferences;
    /**
     * 头像
     */
    private My_View head_portrait_home;
    private RelativeLayout re_head_portrait_home;
    /**
     * username
     */
    private TextView portrait_textview_home;

    /**
     * 用户名
     */
    private String usermessage;
    /**
     * The same preferences file the upload and update tasks write, so values they store show up
     * here on the next resume.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Created in onCreateView; onResume uses it, so it relies on onCreateView running first, which
     * the fragment lifecycle ensures.
     */
    public HighLightViewSetting highlightviewsetting;
    private View rootView;

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart so the analytics pair up.
        MobclickAgent.onPageEnd("设置界面fragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置界面fragment");// 统计页面
        //初始化xutils
        ViewUtils.inject(getActivity());
        preferences = getActivity().getSharedPreferences("" + SHAREDPREFERENCES_NAME + "",getActivity().MODE_PRIVATE);
        // An empty default URL is used when no avatar has been stored yet.
        String url = preferences.getString("image_url", "");
        DIYDebug.out("图片下载url=" + url);
        HImageLoader.build(getActivity());
        HImageLoader.displayHeadImage(url, head_portrait_home);

        // Same default as onCreateView, so a missing name shows "超人".
        usermessage = preferences.getString("personagemessage", "超人");
        portrait_textview_home.setText(usermessage);

        // Hiding every icon on resume means only the icon of a row tapped after this point is
        // visible, because onClick shows the icon for the tapped row.
        image_aboutour.setVisibility(View.GONE);
        image_add_device.setVisibility(View.GONE);
        image_feed_back.setVisibility(View.GONE);
        image_faq.setVisibility(View.GONE);
        image_im.setVisibility(View.GONE);
        image_devicemanage.setVisibility(View.GONE);

        text_devicecount.setText(preferences.getString("device_count", ""));

        String isShow = preferences.getString("isShow", "");
        String rightfragment = preferences.getString("rightfragment", "");
        // The tip appears only while isShow is "first" and rightfragment is still empty. Writing
        // "first" to rightfragment makes the check fail on every later resume, so it shows once.
        if ("first".equals(isShow) && "".equals(rightfragment)) {
            highlightviewsetting.showTipForView(head_portrait_home,
                    "wo到这里了", LeftMenuFragment.this, "circle", "re_head_portrait_home");
            SharedPreferences.Editor editorh = preferences.edit();
            editorh.putString("rightfragment", "first");
            editorh.commit();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement IHomeBtnClickListener, or this cast throws
        // ClassCastException at attach time.
        ihomebtnclick = (IHomeBtnClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout_ attributes on the root element of the layout are
        // ignored.
        rootView = inflater.inflate(R.layout.activity_setting_main, null);
        // init must run first, because the lines below use the avatar and name views it looks up.
        init();

        //初始化xutils
        ViewUtils.inject(getActivity());

        preferences = getActivity().getSharedPreferences("" + SHAREDPREFERENCES_NAME + "",getActivity().MODE_PRIVATE);
        String url = preferences.getString("image_url", "");
        DIYDebug.out("图片下载url=" + url);
        HImageLoader.build(getActivity());
        HImageLoader.displayHeadImage(url, head_portrait_home);

        usermessage = preferences.getString("personagemessage", "超人");
        portrait_textview_home.setText(usermessage);

        // The application context is used so the helper does not hold the activity.
        highlightviewsetting = new HighLightViewSetting(getActivity().getApplicationContext());

        return rootView;
    }

    /**
     * Looks up every view, routes clicks to onClick, and syncs the gesture-unlock toggle with its
     * stored value.
     */
    private void init() {
        head_portrait_home = (My_View) rootView.findViewById(R.id.head_portrait_home);
        head_portrait_home.setOnClickListener(this);
        re_head_portrait_home = (RelativeLayout) rootView.findViewById(R.id.re_head_portrait_home);
        portrait_textview_home = (TextView) rootView.findViewById(R.id.portrait_textview_home);

        mTogBtnSetting = (ToggleButton) rootView.findViewById(R.id.mTogBtnSetting);

        re_aboutour = (RelativeLayout) rootView.findViewById(R.id.re_aboutour);
        re_add_device = (RelativeLayout) rootView.findViewById(R.id.re_add_device);
        re_setting = (RelativeLayout) rootView.findViewById(R.id.re_setting);
        re_devicemanage = (RelativeLayout) rootView.findViewById(R.id.re_devicemanage);
        re_setting_lock = (RelativeLayout) rootView.findViewById(R.id.re_setting_lock);
        re_setting_language = (RelativeLayout) rootView.findViewById(R.id.re_setting_language);
        re_faq = (RelativeLayout) rootView.findViewById(R.id.re_faq);
        re_im = (RelativeLayout) rootView.findViewById(R.id.re_im);

        image_aboutour = (ImageButton) rootView.findViewById(R.id.image_aboutour);
        image_add_device = (ImageButton) rootView.findViewById(R.id.image_add_device);
        image_devicemanage = (ImageButton) rootView.findViewById(R.id.image_devicemanage);
        image_feed_back = (ImageButton) rootView.findViewById(R.id.image_feed_back);
        image_faq = (ImageButton) rootView.findViewById(R.id.image_faq);
        image_im = (ImageButton) rootView.findViewById(R.id.image_im);

        // Both the avatar and its container are registered, and onClick sends the same code, 6,
        // for either.
        re_head_portrait_home.setOnClickListener(this);
        re_add_device.setOnClickListener(this);
        re_devicemanage.setOnClickListener(this);
        re_aboutour.setOnClickListener(this);
        re_setting_lock.setOnClickListener(this);
        re_setting_language.setOnClickListener(this);
        re_setting.setOnClickListener(this);
        re_faq.setOnClickListener(this);
        re_im.setOnClickListener(this);

        text_devicecount = (TextView) rootView.findViewById(R.id.text_devicecount);

        preferences = getActivity().getSharedPreferences("" + SHAREDPREFERENCES_NAME + "",getActivity().MODE_PRIVATE);

        text_devicecount.setText(preferences.getString("device_count", ""));

        // The default is true, so gesture unlock starts on. Both branches write the value back, so
        // the key exists after the first run.
        isfiturelock= preferences.getBoolean("isfiturelock",true);
        if(isfiturelock){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isfiturelock",true);
            editor.commit();

            // setChecked runs before the listener is attached below, so the initial state shows no
            // toast and writes nothing again.
            mTogBtnSetting.setChecked(true);
        }else{
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isfiturelock",false);
            editor.commit();

            mTogBtnSetting.setChecked(false);
        }

        mTogBtnSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved at once with commit and confirmed by a toast.
                if(isChecked){
                    MyToast.makeCustomToast(getActivity().getApplicationContext(),"手势解锁功能打开").show();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isfiturelock",true);
                    editor.commit();
                }else{
                    MyToast.makeCustomToast(getActivity().getApplicationContext(),"手势解锁功能关闭").show();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isfiturelock",false);
                    editor.commit();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Codes sent to the activity: 2 add device, 11 device management, 6 avatar, 5 about, 15
        // re_setting, 13 FAQ, 14 IM. The activity decides what each code and its string argument
        // mean.
        switch (v.getId()) {
            case R.id.re_add_device://添加设备
                // The icon stays visible until the next onResume hides it.
                image_add_device.setVisibility(View.VISIBLE);
                ihomebtnclick.onIHomeBtnClick(2);
                break;
            case R.id.re_devicemanage://设备管理
                image_devicemanage.setVisibility(View.VISIBLE);
                ihomebtnclick.onIHomeBtnClick(11, "dgfd");
                break;
            case R.id.head_portrait_home:
                ihomebtnclick.onIHomeBtnClick(6, "df");
                break;
            case R.id.re_head_portrait_home:
                ihomebtnclick.onIHomeBtnClick(6, "df");
                break;
            case R.id.re_aboutour://关于我们
                image_aboutour.setVisibility(View.VISIBLE);
                ihomebtnclick.onIHomeBtnClick(5, "df");

                break;
            case R.id.re_setting://反馈
                image_feed_back.setVisibility(View.VISIBLE);
                ihomebtnclick.onIHomeBtnClick(15, "dgfd");
                break;
            case R.id.re_faq:
                image_faq.setVisibility(View.VISIBLE);
                ihomebtnclick.onIHomeBtnClick(13, "dgfd");
                break;
            case R.id.re_im:

                image_im.setVisibility(View.VISIBLE);

                ihomebtnclick.onIHomeBtnClick(14, "im");

                break;
        }
    }

    /**
     * 返回结果回调
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what==0 shows a toast, using HomeActivity.instance's application context;
            // msg.obj must be non-null. Other what values are ignored.
            if (msg.what == 0) {
                MyToast.makeCustomToast(HomeActivity.instance.getApplicationContext(), msg.obj.toString().trim()).show();
            }
        }
    };
}
