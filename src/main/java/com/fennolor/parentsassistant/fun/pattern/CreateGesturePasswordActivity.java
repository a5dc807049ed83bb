package com.fennolor.parentsassistant.fun.pattern;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.parentsassistantframe.R;
import com.apps.parentsassistantframe.frame.BaseActivity;
import com.fennolor.parentsassistant.common.application.App;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.way.view.LockPatternView;
import com.way.view.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码：画一次（至少连接 4 个点），继续后再画一次确认，确认后保存并进入首页；
 * 重设按钮随时从头开始。上方九个小点预览第一次画的图案
 */
public class CreateGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final int MIN_LOCK_PATTERN_SIZE = 4;

    private static final int[] PREVIEW_IDS = {
            R.id.gesturepwd_setting_preview_0, R.id.gesturepwd_setting_preview_1, R.id.gesturepwd_setting_preview_2,
            R.id.gesturepwd_setting_preview_3, R.id.gesturepwd_setting_preview_4, R.id.gesturepwd_setting_preview_5,
            R.id.gesturepwd_setting_preview_6, R.id.gesturepwd_setting_preview_7, R.id.gesturepwd_setting_preview_8};

    private LockPatternView mLockPatternView;
    private TextView mHeaderText;
    private Button mRightBtn;
    private ImageView[] mPreviewViews = new ImageView[9];

    /** 第一次画的图案 */
    private List<Cell> mChosenPattern = null;
    private Stage mUiStage = Stage.Introduction;

    /**
     * 创建的各步骤：提示文字、右侧按钮的文字与是否可用、是否接受绘制
     */
    private enum Stage {
        Introduction(R.string.lockpattern_recording_intro_header,
                R.string.lockpattern_continue_button_text, false, true),
        ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short,
                R.string.lockpattern_continue_button_text, false, true),
        FirstChoiceValid(R.string.lockpattern_pattern_entered_header,
                R.string.lockpattern_continue_button_text, true, false),
        NeedToConfirm(R.string.lockpattern_need_to_confirm,
                R.string.lockpattern_confirm_button_text, false, true),
        ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong,
                R.string.lockpattern_confirm_button_text, false, true),
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header,
                R.string.lockpattern_confirm_button_text, true, false);

        final int headerMessage;
        final int rightText;
        final boolean rightEnabled;
        final boolean patternEnabled;

        Stage(int headerMessage, int rightText, boolean rightEnabled, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.rightText = rightText;
            this.rightEnabled = rightEnabled;
            this.patternEnabled = patternEnabled;
        }
    }

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(this);
        findViewById(R.id.reset_btn).setOnClickListener(this);
        for (int i = 0; i < 9; i++) {
            mPreviewViews[i] = (ImageView) findViewById(PREVIEW_IDS[i]);
        }
        updateStage(Stage.Introduction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        MobclickAgent.onPageStart(UtilString.createGesture_umeng);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
        MobclickAgent.onPageEnd(UtilString.createGesture_umeng);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn://重设：从头开始
                mChosenPattern = null;
                updatePreview();
                updateStage(Stage.Introduction);
                break;
            case R.id.right_btn:
                if (mUiStage == Stage.FirstChoiceValid) {//继续：再画一次确认
                    updateStage(Stage.NeedToConfirm);
                } else if (mUiStage == Stage.ChoiceConfirmed) {//确认：保存并进入首页
                    App.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
                    setIntentClass(HomeActivity.class);
                }
                break;
        }
    }

    private void updateStage(Stage stage) {
        mUiStage = stage;
        mHeaderText.setText(stage.headerMessage);
        mRightBtn.setText(stage.rightText);
        mRightBtn.setEnabled(stage.rightEnabled);
        if (stage.patternEnabled) {
            mLockPatternView.enableInput();
        } else {
            mLockPatternView.disableInput();
        }
        switch (stage) {
            case Introduction:
            case NeedToConfirm:
                mLockPatternView.clearPattern();
                break;
            case ChoiceTooShort:
            case ConfirmWrong:
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
                break;
            default:
                break;
        }
    }

    /** 预览第一次画的图案 */
    private void updatePreview() {
        for (int i = 0; i < 9; i++) {
            mPreviewViews[i].setBackgroundResource(R.drawable.gesture_create_grid_bg);
        }
        if (mChosenPattern != null) {
            for (Cell cell : mChosenPattern) {
                mPreviewViews[cell.getRow() * 3 + cell.getColumn()]
                        .setBackgroundResource(R.drawable.gesture_create_grid_selected);
            }
        }
    }

    private LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            mHeaderText.setText(R.string.lockpattern_recording_inprogress);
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
            if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
                updateStage(mChosenPattern.equals(pattern) ? Stage.ChoiceConfirmed : Stage.ConfirmWrong);
            } else if (pattern.size() < MIN_LOCK_PATTERN_SIZE) {
                updateStage(Stage.ChoiceTooShort);
            } else {
                mChosenPattern = new ArrayList<Cell>(pattern);
                updatePreview();
                updateStage(Stage.FirstChoiceValid);
            }
        }
    };
}
