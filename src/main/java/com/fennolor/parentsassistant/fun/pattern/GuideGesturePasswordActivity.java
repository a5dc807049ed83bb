package com.fennolor.parentsassistant.fun.pattern;

import android.os.Bundle;
import android.view.View;

import com.apps.parentsassistantframe.R;
import com.apps.parentsassistantframe.frame.BaseActivity;

/**
 * 手势密码引导：说明手势密码的用途，点按钮去创建
 */
public class GuideGesturePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_guide);
        findViewById(R.id.gesturepwd_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntentClass(CreateGesturePasswordActivity.class);
            }
        });
    }
}
