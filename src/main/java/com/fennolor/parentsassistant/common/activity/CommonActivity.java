/*
 * Gives BaseActivity empty implementations of the home-button, add-home and view click callbacks,
 * so subclasses override only the ones they need.
 */
package com.fennolor.parentsassistant.common.activity;

import android.view.View;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.frame.BaseCallBackActivity;

public class CommonActivity extends BaseActivity implements BaseCallBackActivity{
    @Override
    public void onIHomeBtnClick(int type,String... strings) {

    }

    @Override
    public void onIAddHomeClick(int type,String... strings) {

    }

    @Override
    public void onClick(View v) {

    }
}
