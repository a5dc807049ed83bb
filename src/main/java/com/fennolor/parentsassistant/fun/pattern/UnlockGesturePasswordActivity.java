package com.fennolor.parentsassistant.fun.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.apps.parentsassistantframe.R;
import com.apps.parentsassistantframe.frame.BaseActivity;
import com.fennolor.parentsassistant.common.application.App;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.way.view.LockPatternView;
import com.way.view.LockPatternView.Cell;

import java.util.List;

/**
 * 手势解锁界面
 * <p/>
 * "activity" 为 "1"（启动时）：解锁后进入首页；为 "2"（某界面从后台回到前台时）：解锁后回到该界面。
 * 没有保存手势密码或点了"忘记手势密码"时转去创建手势密码
 */
public class UnlockGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

    private LockPatternView mLockPatternView;
    private TextView mFailTip;
    private String activity;

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);
        activity = getIntent().getStringExtra("activity");

        if (!App.getInstance().getLockPatternUtils().savedPatternExists()) {
            setIntentClass(CreateGesturePasswordActivity.class);
            return;
        }

        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mUnlockPatternListener);
        mFailTip = (TextView) findViewById(R.id.gesturepwd_unlock_failtip);
        findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        MobclickAgent.onPageStart(UtilString.unlockGesture_umeng);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
        MobclickAgent.onPageEnd(UtilString.unlockGesture_umeng);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesturepwd_unlock_forget://忘记手势密码：清除后重新创建
                App.getInstance().getLockPatternUtils().clearLock();
                setIntentClass(CreateGesturePasswordActivity.class);
                break;
        }
    }

    private LockPatternView.OnPatternListener mUnlockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            if (App.getInstance().getLockPatternUtils().checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if ("1".equals(activity)) {
                    startActivity(new Intent(UnlockGesturePasswordActivity.this, HomeActivity.class));
                }
                finish();
            } else {
                // 密码错误：显示错误状态和提示，稍后清除图案
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mFailTip.setVisibility(View.VISIBLE);
                mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
            }
        }
    };
}
