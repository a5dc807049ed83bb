package com.fennolor.parentsassistant.fun.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.application.App;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.GuideGesturePasswordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行的引导页：三张欢迎页，下方圆点标出当前页。
 * 离开最后一页（点它或再向后滑）时记下已引导过，手势锁开启且还没有手势密码时去创建，否则进入首页
 */
public class GuideMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final int[] pics = {R.drawable.welcome_pageone, R.drawable.welcome_pagetwo,
            R.drawable.welcome_pagethree};

    private ViewPager viewpager;
    private List<View> views = new ArrayList<View>();
    private List<ImageView> tags = new ArrayList<ImageView>();
    /** 最后一页上的拖动是否翻了页：没翻页就回到静止，说明是在最后一页继续向后滑 */
    private boolean misScrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_main);
        LinearLayout guide_tags = (LinearLayout) findViewById(R.id.guide_tags);
        for (int i = 0; i < pics.length; i++) {
            ImageView page = new ImageView(this);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(pics[i]);
            views.add(page);

            ImageView tag = new ImageView(this);
            tag.setImageResource(R.drawable.guide_tag_selected);
            tag.setPadding(10, 0, 10, 0);
            guide_tags.addView(tag);
            tags.add(tag);
        }
        // 最后一页点一下即进入
        views.get(pics.length - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new GuidePagerAdapter());
        viewpager.addOnPageChangeListener(this);
        setCurrentTag(0);
    }

    /** 当前页的圆点不透明，其余半透明 */
    private void setCurrentTag(int position) {
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setAlpha(i == position ? 1f : 0.3f);
        }
    }

    /**
     * 引导结束：记下已引导过，再按手势锁开关走
     */
    private void goOn() {
        SharedPreferences preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isGuide", false);
        editor.commit();
        isFiturelockInit();
    }

    @Override
    public void goGuide() {
        super.goGuide();
        if (App.getInstance().getLockPatternUtils().savedPatternExists()) {
            setIntentClass(HomeActivity.class);
        } else {
            setIntentClass(GuideGesturePasswordActivity.class);
        }
    }

    @Override
    public void goHome() {
        super.goHome();
        setIntentClass(HomeActivity.class);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTag(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                misScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                misScrolled = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                if (viewpager.getCurrentItem() == pics.length - 1 && !misScrolled) {
                    goOn();
                }
                misScrolled = true;
                break;
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
