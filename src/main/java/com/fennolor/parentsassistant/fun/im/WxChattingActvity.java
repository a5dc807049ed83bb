/*
 * Hosts the chat screen: it checks login and the chat target, then places a single
 * ChattingFragment in the container. Activity results, back presses and new Intents are forwarded
 * to that fragment. onCreate can finish early: on a restored trip-mode instance, when the layout
 * fails, when no user is logged in and the login check is unavailable or fails, or when the target
 * is the logged-in user on the same app key. A visible flag set in onResume and cleared in onPause
 * is combined with the fragment's running state in isVisible. onNewIntent lets the fragment
 * consume the Intent, or keeps @-message Intents, or restarts the activity when the account or
 * conversation differs.
 */
package com.fennolor.parentsassistant.fun.im;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.wxlib.util.SysUtil;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;

import java.util.HashMap;
import java.util.Map;

public class WxChattingActvity extends IMBaseActivity {
    private static final String TAG = "WxChattingActvity";
    /**
     * Key of the fragment argument holding the @-message read from the incoming Intent under
     * AT_MSG.
     */
    public static final String UNREAD_AT_MSG = "unReadAtMsg";//未读的@消息，传给聊天 Fragment
    public static final String AT_MSG = "atMsg";


    /** 当前前台显示的Fragment **/
    private IMBaseFragment mCurrentFrontFragment;
    /**
     * Set true once the layout is in place, and cleared on the first focus gain that happens after
     * the fragment exists.
     */
    private boolean mIsOnCreateGuard = false;
    private boolean mHasFocus;
    private View mWxChatContainer;

    /**
     * Back finishes the activity right here and returns false without calling super; every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean next = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            DIYDebug.out("按下了back键   onKeyDown()");
            next = false;
            finish();
            return next;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The tracking session is keyed by this instance's toString.
        Tracker.startSession(this.toString());

        Object beginStep = Tracker.beginStep("openChattingActivity", "onCreate");
        if (IMUtility.isTrip(this))
        {
            // super.onCreate must still be called before finishing, because Android throws if it
            // is skipped. Passing null keeps the saved state from being restored.
            if (savedInstanceState != null) {
                super.onCreate(null);
                if (SysUtil.isDebug()) {
                    IMNotificationUtils.showToast("trip workaround", this);
                }
                finish();
                WxLog.d(TAG,"trip workaround");
                return;
            }
        }

        // For app ids other than 2, extraUserId is rewritten to its main account id, unless
        // extra_change_to_mainaccount is false (default true). This happens before createFragment
        // reads the Intent.
        if(YWChannel.getAppId() != 2){
            boolean isChangeOrNot = getIntent().getBooleanExtra("extra_change_to_mainaccount", true);
            if(isChangeOrNot) {
                String userId = getIntent().getStringExtra("extraUserId");
                if(!TextUtils.isEmpty(userId)){
                    getIntent().putExtra("extraUserId", AccountUtils.getMainAccouintId(userId));
                }
            }
        }

        super.onCreate(savedInstanceState);
        setNeedTBS(true);
        createPage("Chat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 开启窗口硬件加速
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The account-type extra is keyed by the enum's simple class name; 0 leaves the top
        // account type unchanged.
        int accountType = getIntent().getIntExtra(YWAccountType.class.getSimpleName(), 0);

        if(accountType != 0) {
            WXAPI.getInstance().changeTopAccountType(YWAccountType.valueOf(accountType));
        }
        // If the layout cannot be set, the activity finishes, so no fragment is ever created.
        try {
            setContentView(R.layout.aliwx_chatting);
        } catch (Throwable tr) {
            if (SysUtil.isDebug()) {
                IMNotificationUtils.showToast("setContentView 失败," , this);
            }
            this.finish();
            return;
        }
        mWxChatContainer = findViewById(R.id.wx_chat_container);
        mIsOnCreateGuard = true;
        // The spinner stays visible until a fragment is about to be created, or until the activity
        // finishes.
        final View progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        String userId = WXAPI.getInstance().getLoginUserId();
        if (TextUtils.isEmpty(userId)) {
            WxLog.i(TAG, "user not login");
            if(WXAPI.getInstance().getLoginStateListener() != null) {
                // Login is checked asynchronously. On success, the self-chat check is repeated
                // with the now-known user before the fragment is created; on error, the activity
                // closes.
                WXAPI.getInstance().getLoginStateListener().checkLoginState(this, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        String extraUserId = getIntent().getStringExtra("extraUserId");
                        String extraAppKey = getIntent().getStringExtra("extraAppKey");
                        // Both the user id and the app key must match to count as chatting with
                        // oneself; the same user id under another app key still opens.
                        if (TextUtils.equals(extraUserId, WXAPI.getInstance().getLoginUserId())
                                && TextUtils.equals(extraAppKey, YWChannel.getInstance().getAppKey())) {
                            if (SysUtil.isDebug()) {
                                WxLog.d(TAG,"finish caused chatting with self ");
                            }
                            finish();
                            return;
                        }
                        progressView.setVisibility(View.GONE);
                        createFragment(getIntent());
                    }

                    @Override
                    public void onProgress(int p) {
                    }

                    @Override
                    public void onError(int errCode, String err) {
                        finish();
                    }
                });
            }else{
                finish();
            }
        } else {
            String extraUserId = getIntent().getStringExtra("extraUserId");
            String extraAppKey = getIntent().getStringExtra("extraAppKey");
            if (TextUtils.equals(extraUserId, WXAPI.getInstance().getLoginUserId())) { //不支持跟自己聊天
                if ( TextUtils.equals(extraAppKey, YWChannel.getInstance().getAppKey())) {
                    if (SysUtil.isDebug()) {
                        IMNotificationUtils.showToast("不支持跟自己聊天," , this);
                    }
                    finish();
                    WxLog.i(TAG, "不支持跟自己聊天");
                    return;
                }
            }
            progressView.setVisibility(View.GONE);
            createFragment(getIntent());
            Map<String,Object> properties = new HashMap<String,Object>();
            properties.put("event", "OpenChatWindow");
            // The tracking step is ended only on the already-logged-in path.
            Tracker.endStep(beginStep, 0, "openChattingActivity");
        }




    }

    /**
     * 聊天窗口是否对用户可见
     */
    private boolean visible;

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    /**
     * Rejects the Intent only when conversationId and extraUserId are both empty and the type is
     * neither Tribe nor HJTribe. A missing type reads as -1, so it is rejected too. atMsg comes
     * from getIntent(), the activity's current Intent, while the other extras come from the
     * argument.
     */
    private void createFragment(Intent intent){
        WxLog.i(TAG,"createFragment");
        int type = intent.getIntExtra("conversationType", -1);
        String conversationId = intent.getStringExtra("conversationId");
        String userId = intent.getStringExtra("extraUserId");

        YWMessage atMsg = (YWMessage) getIntent().getSerializableExtra(AT_MSG);
        if (TextUtils.isEmpty(conversationId)
            && TextUtils.isEmpty(userId)
            && type != YWConversationType.Tribe.getValue()
            && type != YWConversationType.HJTribe.getValue()) {
            if (SysUtil.isDebug()) {
                IMNotificationUtils.showToast("打开聊天窗口的信息有误", this);
            }
            finish();
        } else {
            mCurrentFrontFragment = new ChattingFragment();
            mWxChatContainer.setVisibility(View.VISIBLE);
            // Whether the extras exist or a new Bundle is made, UNREAD_AT_MSG is always set,
            // possibly to null.
            Bundle bundle = intent.getExtras();
            if(bundle == null) {
                bundle = new Bundle();
                bundle.putSerializable(UNREAD_AT_MSG, atMsg);
            } else {
                bundle.putSerializable(UNREAD_AT_MSG, atMsg);
            }

            mCurrentFrontFragment.setArguments(bundle);
            // replace keeps a single fragment in the container. commitAllowingStateLoss lets this
            // run even after state has been saved, for example from the async login callback.
            getSupportFragmentManager().beginTransaction().replace(R.id.wx_chat_container, mCurrentFrontFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        WxLog.i(TAG,"onActivityResult");
        // Results reach the fragment only once createFragment has set it; before that, only the
        // activity's default handling runs.
        super.onActivityResult(requestCode, resultCode, data);
        if(mCurrentFrontFragment != null){
            mCurrentFrontFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first refusal, but only while it is visible. If it returns true, the
        // activity neither pops nor finishes.
        if (mCurrentFrontFragment != null && mCurrentFrontFragment.isVisible() && mCurrentFrontFragment.onBackPressed()) {
            //无需做什么
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus gains before the fragment exists leave the guard set, so a later focus gain can
        // clear it.
        if (hasFocus && mIsOnCreateGuard) {
            mHasFocus = true;
            if (mCurrentFrontFragment != null) {
                mIsOnCreateGuard = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxLog.i(TAG,"onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // If onCreate finished without a fragment, for example while waiting on login, the new
            // Intent creates one first.
            if(mCurrentFrontFragment == null){
                createFragment(intent);
            }
            if(mCurrentFrontFragment != null && mCurrentFrontFragment.onNewIntent(intent)){
                // Fragment 已处理新的 Intent
            } else {
                // An @-message Intent replaces the stored Intent, so later getIntent reads such as
                // atMsg in createFragment see it.
                if (intent.getSerializableExtra(AT_MSG) != null) {
                    setIntent(intent);
                } else {
                    // cvsId is the conversation of the Intent currently held, compared against the
                    // new one.
                    String cvsId = getIntent().getStringExtra("conversationId");
                    String userId = WXAPI.getInstance().getLongLoginUserId();
                    String receiverId =  intent.getStringExtra("receiverId");
                    String cvsIdNew = intent.getStringExtra("conversationId");
                    if (IMChannel.DEBUG) {
                        WxLog.i(TAG, "userId = " + userId);
                        WxLog.i(TAG, "receiverId = " + receiverId);
                        WxLog.i(TAG, "cvsId =" + cvsIdNew);
                    }
                    // Example: logged-in user a with receiverId b gives a mismatch, so the account
                    // switches to b and the activity restarts. A null receiverId with a logged-in
                    // user also restarts, but skips the switch. The same user and the same or
                    // empty conversation id only logs.
                    if ((!TextUtils.isEmpty(userId) && !userId.equals(receiverId))
                            || (!TextUtils.isEmpty(cvsIdNew) && !cvsIdNew.equals(cvsId))) {
                        if (!TextUtils.isEmpty(receiverId)) {
                            WxLog.i(TAG, "switchAccount");
                            WXAPI.switchAccount(receiverId);
                        }
                        // The old screen is finished, and the new Intent starts a fresh instance
                        // that runs onCreate again.
                        finish();
                        startActivity(intent);
                    }
                    WxLog.d(TAG,"new intent");

                }
            }

        }
    }

    /**
     * Without a ChattingFragment, including when none has been created, only the resume/pause flag
     * counts. Otherwise the fragment must also be running.
     */
    public boolean isVisible() {
        if(!(mCurrentFrontFragment instanceof ChattingFragment)){
            return visible;
        }
        return visible && ((ChattingFragment)mCurrentFrontFragment).isRunning();
    }
}
