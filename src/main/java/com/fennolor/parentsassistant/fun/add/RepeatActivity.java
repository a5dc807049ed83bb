/*
 * Lets the user pick which of seven weekdays a plan repeats on, and saves each choice under the
 * keys repeat_one to repeat_seven. onCreate finds the views, then initData ticks the toggles whose
 * key holds a non-empty string. Only after that does initClick attach the listeners, so restoring
 * the saved state writes nothing back. Tapping a row flips its toggle, and the toggle's listener
 * recolours the label and commits either the day text or an empty string. Leaving through the back
 * row or the Back key reopens AddHomeActivity with the incoming plan extras passed through, and
 * the static isActive flag triggers a gesture unlock after the app returns from the background.
 */
package com.fennolor.parentsassistant.fun.add;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as the click listener for the back row and all seven weekday rows; the toggles have their
 * own checked-change listeners, which do the saving.
 */
public class RepeatActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Tappable area that leads back to AddHomeActivity, the same way the Back key does.
	 */
	private         RelativeLayout relative_repeat_back;
	/**
	 * One toggle per weekday, in order one to seven; its checked state is the value the listeners
	 * persist.
	 */
	private         ToggleButton togb_weekone,togb_weektwo,togb_weekthree,
                                     togb_weekfour,togb_weekfive,togb_weeksix,togb_weekseven;
	/**
	 * Labels shown in bg_blue while their day is selected and in text_black otherwise.
	 */
	private         TextView text_weekone,text_weektwo,text_weekthree,
                             text_weekfour,text_weekfive,text_weeksix,text_weekseven;

	/**
	 * Full-width rows; a tap on one flips the toggle with the same suffix.
	 */
	private RelativeLayout re_weekone,re_weektwo,re_weekthree,
                            re_weekfour,re_weekfive,re_weeksix,re_weekseven;



    /// 应用退到后台,再显示时,需要手势解锁
    public static boolean isActive = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeat);
		// initView must run first because it assigns preferences and every view the next two calls
		// read. initData runs before initClick, so its setChecked calls fire no listener and
		// commit nothing.
		initView();
		initData();
        initClick();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.repeat, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed and does nothing else.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always handled here; any other key gets the default handling.
		boolean handled = super.onKeyDown(keyCode, event);
		// This is the same navigation as the back row in onClick, so keep the two in step.
		// getStringExtra gives null when the incoming intent lacks a key, and that null is passed
		// on unchanged.
		if (keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent_addtime = new Intent(RepeatActivity.this,
                    AddHomeActivity.class);
            // The receiving activity gets the literal "3" as select_id from this screen.
            intent_addtime.putExtra("select_id","3");
            //是否重复
            intent_addtime.putExtra("isrepeat", getIntent().getStringExtra("isrepeat"));
            intent_addtime.putExtra("plan_id", getIntent().getStringExtra("plan_id"));
            startActivity(intent_addtime);
            // finish drops this screen so it does not stay on the back stack under the new
            // AddHomeActivity.
            finish();
        }
		return keyCode == KeyEvent.KEYCODE_BACK || handled;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		// This page name must match the one given to onPageStart in onResume, so Umeng can pair
		// the start and end of the page view.
		MobclickAgent.onPageEnd("时间是否重复页面");
	}

    @Override
    protected void onStop() {
        super.onStop();
        // isAppOnFreground tells a real move to the background apart from opening another screen
        // of this app; only a move to the background clears isActive.
        if (!isAppOnFreground()) {
            isActive = false;

        }
    }
	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart( "时间是否重复页面" ); //统计页面

        // The unlock screen opens only when the app came back from the background and the
        // isfiturelock preference is true, which it is not when unset. isActive is reset first, so
        // coming back here from the unlock screen does not start it again.
        if (!isActive && preferences.getBoolean("isfiturelock", false)) {
            isActive = true;
            Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
            intent.putExtra("activity", "2");
            startActivity(intent);
        }
	}


	private void initView(){
        // preferences must be assigned here, before initData reads it. It is the field inherited
        // from BaseActivity, backed by the private file first_pref.
        preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		relative_repeat_back=(RelativeLayout) findViewById(R.id.relative_repeat_back);
		relative_repeat_back.setOnClickListener(this);

        re_weekone=(RelativeLayout) findViewById(R.id.re_weekone);
        re_weekone.setOnClickListener(this);
        re_weektwo=(RelativeLayout) findViewById(R.id.re_weektwo);
        re_weektwo.setOnClickListener(this);
        re_weekthree=(RelativeLayout) findViewById(R.id.re_weekthree);
        re_weekthree.setOnClickListener(this);
        re_weekfour=(RelativeLayout) findViewById(R.id.re_weekfour);
        re_weekfour.setOnClickListener(this);
        re_weekfive=(RelativeLayout) findViewById(R.id.re_weekfive);
        re_weekfive.setOnClickListener(this);
        re_weeksix=(RelativeLayout) findViewById(R.id.re_weeksix);
        re_weeksix.setOnClickListener(this);
        re_weekseven=(RelativeLayout) findViewById(R.id.re_weekseven);
        re_weekseven.setOnClickListener(this);

		// No click listener is set on the toggles. Tapping one directly flips it through
		// ToggleButton's own handling, which fires the same checked listener as tapping its row.
		togb_weekone=(ToggleButton) findViewById(R.id.togb_weekone);
		togb_weektwo=(ToggleButton) findViewById(R.id.togb_weektwo);
		togb_weekthree=(ToggleButton) findViewById(R.id.togb_weekthree);
		togb_weekfour=(ToggleButton) findViewById(R.id.togb_weekfour);
		togb_weekfive=(ToggleButton) findViewById(R.id.togb_weekfive);
		togb_weeksix=(ToggleButton) findViewById(R.id.togb_weeksix);
		togb_weekseven=(ToggleButton) findViewById(R.id.togb_weekseven);

		text_weektwo=(TextView) findViewById(R.id.text_weektwo);
		text_weekthree=(TextView) findViewById(R.id.text_weekthree);
		text_weekfour=(TextView) findViewById(R.id.text_weekfour);
		text_weekfive=(TextView) findViewById(R.id.text_weekfive);
		text_weeksix=(TextView) findViewById(R.id.text_weeksix);
		text_weekseven=(TextView) findViewById(R.id.text_weekseven);
        text_weekone=(TextView)findViewById(R.id.text_weekone) ;

	}

	private void initData(){
	    // A day counts as selected when its key holds any non-empty string. A missing key yields
	    // the default "", so that toggle is left as the layout set it. The colours come from
	    // HomeActivity.instance, which must be non-null when this screen opens.
	    if (!"".equals(preferences.getString("repeat_one", ""))){
            togb_weekone.setChecked(true);
            text_weekone.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
        }

        if (!"".equals(preferences.getString("repeat_two", ""))){
            togb_weektwo.setChecked(true);
            text_weektwo.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
		}

        if (!"".equals(preferences.getString("repeat_three", ""))){
            togb_weekthree.setChecked(true);
            text_weekthree.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
		}

        if (!"".equals(preferences.getString("repeat_four", ""))){
            togb_weekfour.setChecked(true);
            text_weekfour.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
		}

        if (!"".equals(preferences.getString("repeat_five", ""))){
            togb_weekfive.setChecked(true);
            text_weekfive.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
		}

        if (!"".equals(preferences.getString("repeat_six", ""))){
            togb_weeksix.setChecked(true);
            text_weeksix.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
		}

        if (!"".equals(preferences.getString("repeat_seven", ""))){
            togb_weekseven.setChecked(true);
            text_weekseven.setTextColor(HomeActivity.instance.getResources()
                    .getColor(R.color.bg_blue));
		}

	}

	private void initClick(){

        // Each of the seven listeners has the same shape: it recolours its label, writes its one
        // key, and commits.
        togb_weekone.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // A fresh editor is made per change; commit writes to storage synchronously before
                // the listener returns.
                SharedPreferences.Editor editor_one = preferences.edit();
                if (isChecked) {
                    text_weekone.setTextColor(HomeActivity.instance.getResources()
                            .getColor(R.color.bg_blue));
                    // The stored value is a display label rather than a flag, and initData only
                    // checks that it is non-empty.
                    editor_one.putString("repeat_one", "周一");
                } else {
                    text_weekone.setTextColor(HomeActivity.instance.getResources()
                            .getColor(R.color.text_black));
                    // Unchecking stores "" instead of removing the key, and initData reads that as
                    // unselected, the same as a missing key.
                    editor_one.putString("repeat_one", "");
                }
                editor_one.commit();

            }
        });

		togb_weektwo.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				SharedPreferences.Editor editor_two = preferences.edit();
				if (isChecked) {
					text_weektwo.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.bg_blue));
                    editor_two.putString("repeat_two",
						"周二");
                } else {
					text_weektwo.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.text_black));
                    editor_two.putString("repeat_two",
						"");
                }
				editor_two.commit();

			}
		});

		togb_weekthree.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences.Editor editor_three = preferences.edit();
				if (isChecked) {
					// This listener writes the key before recolouring, unlike the others; nothing
					// depends on the order because commit comes last.
					editor_three.putString("repeat_three",
                    "周三");
					text_weekthree.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.bg_blue));
                } else {
					text_weekthree.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.text_black));
					editor_three.putString("repeat_three",
						"");
                }
				editor_three.commit();

			}
		});

		togb_weekfour.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences.Editor editor_four = preferences.edit();
				if (isChecked) {
					text_weekfour.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.bg_blue));
                    editor_four.putString("repeat_four",
						"周四");
                } else {
					text_weekfour.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.text_black));
                    editor_four.putString("repeat_four",
						"");
                }
				editor_four.commit();

			}
		});

		togb_weekfive.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences.Editor editor_five = preferences.edit();
				if (isChecked) {
					text_weekfive.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.bg_blue));
                    editor_five.putString("repeat_five",
						"周五");
                } else {
					text_weekfive.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.text_black));
                    editor_five.putString("repeat_five",
						"");
                }
				editor_five.commit();

			}
		});
		togb_weeksix.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences.Editor editor_six = preferences.edit();
				if (isChecked) {
					text_weeksix.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.bg_blue));
                    editor_six.putString("repeat_six",
						"周六");
                } else {
					text_weeksix.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.text_black));
                    editor_six.putString("repeat_six",
						"");
                }
				editor_six.commit();

			}
		});
		togb_weekseven.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences.Editor editor_seven = preferences.edit();
				if (isChecked) {
					text_weekseven.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.bg_blue));
                    editor_seven.putString("repeat_seven",
						"周日");
                } else {
					text_weekseven.setTextColor(HomeActivity.instance.getResources()
						.getColor(R.color.text_black));
                    editor_seven.putString("repeat_seven",
						"");
                }
				editor_seven.commit();

			}
		});
	}



	@Override
	public void onClick(View v) {
		// The rows call setChecked with the flipped value; the checked listener then fires and
		// saves, so onClick itself writes nothing to preferences.
		switch (v.getId()) {
			case R.id.relative_repeat_back:
                ///返回计划项
                Intent intent_addtime = new Intent(RepeatActivity.this,
                        AddHomeActivity.class);
                // This builds the same intent as onKeyDown, with select_id "3" and isrepeat and
                // plan_id forwarded from the incoming intent; change both places together.
                intent_addtime.putExtra("select_id","3");
                //是否重复
                intent_addtime.putExtra("isrepeat", getIntent().getStringExtra("isrepeat"));
                intent_addtime.putExtra("plan_id", getIntent().getStringExtra("plan_id"));
                startActivity(intent_addtime);
                finish();
				break;
            case R.id.re_weekone:
                // Example: if togb_weekone is checked, a tap unchecks it, the listener stores ""
                // under repeat_one, and the label turns text_black.
                if (togb_weekone.isChecked()) {
                    togb_weekone.setChecked(false);
                } else {
                    togb_weekone.setChecked(true);
                }

                break;
            case R.id.re_weektwo:
			if (togb_weektwo.isChecked()) {
				togb_weektwo.setChecked(false);
			} else {
				togb_weektwo.setChecked(true);
			}

			break;
		case R.id.re_weekthree:
			if (togb_weekthree.isChecked()) {
				togb_weekthree.setChecked(false);
			} else {
				togb_weekthree.setChecked(true);
			}

			break;
		case R.id.re_weekfour:
			if (togb_weekfour.isChecked()) {
				togb_weekfour.setChecked(false);
			} else {
				togb_weekfour.setChecked(true);
			}

			break;
		case R.id.re_weekfive:
			if (togb_weekfive.isChecked()) {
				togb_weekfive.setChecked(false);
			} else {
				togb_weekfive.setChecked(true);
			}

			break;
		case R.id.re_weeksix:
			if (togb_weeksix.isChecked()) {
				togb_weeksix.setChecked(false);
			} else {
				togb_weeksix.setChecked(true);
			}

			break;
		case R.id.re_weekseven:
			if (togb_weekseven.isChecked()) {
				togb_weekseven.setChecked(false);
			} else {
				togb_weekseven.setChecked(true);
			}

			break;
		// Any other view id that reaches here is ignored.
		default:
			break;
		}
	}

}
