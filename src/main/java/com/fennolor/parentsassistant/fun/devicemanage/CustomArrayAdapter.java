/*
 * Shows one head-portrait image per CustomData in a list. Recycled rows are reused through a
 * Holder tag. Each item's image string is handed to HImageLoader for display into the row's
 * My_View.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;
import com.misano.HImageLoader;
import com.misano.My_View;

public class CustomArrayAdapter extends ArrayAdapter<CustomData> {

	private LayoutInflater mInflater;
	private Context context;
	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	public SharedPreferences preferences;

	public CustomArrayAdapter(Context context, CustomData[] values) {
		super(context, R.layout.head_portrait, values);
		// The inflater is taken from the adapter's own context and reused for every new row.
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder mHolder;

		// A recycled row already carries its Holder, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.head_portrait, parent, false);

			mHolder = new Holder();
			mHolder.image = (My_View) convertView.findViewById(R.id.device_portrait_one);
			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// This runs on every bind, before the item's image is displayed.
		HImageLoader.build(context);
		DIYDebug.out("获取数值=getItem(position).getClientImage()" + getItem(position));
		HImageLoader.displayHeadImage(getItem(position).getClientImage(), mHolder.image);
		return convertView;
	}

	// 头像
	private static class Holder {
		public My_View image;
	}
}
