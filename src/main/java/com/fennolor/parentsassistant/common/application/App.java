/*
 * Holds process-wide state and starts third-party SDKs when the process starts. attachBaseContext
 * installs MultiDex before onCreate runs. onCreate builds the image loader in every process.
 * Outside the TCMS service process it also binds IM customisation classes, starts the IM and
 * Alibaba SDKs, sets the singleton, creates the lock-pattern helper, installs the crash handler
 * and passes a list of server URLs to H.Ext.init. Other code reaches the photo path, the
 * lock-pattern helper and the plan flag through getInstance.
 */
package com.fennolor.parentsassistant.common.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.wxlib.util.SysUtil;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.common.crashhandler.CrashHandler;
import com.fennolor.parentsassistant.fun.im.ChattingUICustomSample;
import com.fennolor.parentsassistant.fun.im.YWSDKGlobalConfigSample;
import com.frame.H;
import com.misano.HImageLoader;
import com.way.view.LockPatternUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 为了全局得到应用的Context
 * <p/>
 * 主要功能为处理应用程序全局状态变量
 */
public class App extends Application {
    /**
     * Set only in onCreate outside the TCMS service process, so getInstance returns null in that
     * process and before onCreate reaches the assignment.
     */
    private static App mInstance;

    private String photoPath;

    private LockPatternUtils mLockPatternUtils;

    /**
     * 是否创建了计划
     */
    private boolean isCreatedPlan;

    public static App getInstance() {
        return mInstance;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 在其他类加载前安装MultiDex
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs in every process, including the TCMS service process, unlike the block below.
        HImageLoader.build(this);

        SysUtil.setApplication(this);
        //旺旺初始化
        if (!SysUtil.isTCMSServiceProcess(this)) {
            AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingUICustomSample.class);

            //第一次使用前请获取一个APPKEY
            if (SysUtil.isMainProcess()) {
                // Only the main process calls YWAPI.init. The advice bindings and the async SDK
                // init also run in other non-TCMS processes.
                YWAPI.init(this, "YOUR_APP_KEY");
            }

            AlibabaSDK.asyncInit(this, new InitResultCallback() {
                @Override
                public void onSuccess() {
                    DIYDebug.out("-----initTaeSDK----onSuccess()-------");

                    MediaService mediaService = AlibabaSDK.getService(MediaService.class);

                    // 开启HttpDNS
                    mediaService.enableHttpDNS();
                    // 开启日志
                    mediaService.enableLog();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Logged only when DIYDebug.isDebug is true. Otherwise a failed init makes no
                    // output, and this callback does not retry it.
                    DIYDebug.out("-------onFailure----msg:" + msg + "  code:" + code);
                }
            });

            mInstance = this;
            mLockPatternUtils = new LockPatternUtils(this);

            CrashHandler.getInstance().init(this);


            List <String> ips = new ArrayList <>();
            ips.add("http://api-one.example:9001/iPA/");
            ips.add("http://api-one.example:9002/iPA/");
            ips.add("http://api-one.example:9003/iPA/");
            ips.add("http://api-two.example:9001/iPA/");
            ips.add("http://api-two.example:9002/iPA/");

            H.Ext.init(this,ips);


        }
    }

    /**
     * Returns null in the TCMS service process, where the helper is never created.
     */
    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    public boolean isCreatedPlan() {
        return isCreatedPlan;
    }

    public void setCreatedPlan(boolean createdPlan) {
        isCreatedPlan = createdPlan;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
