/*
 * Binds a list of string maps to rows that each show a name and a horizontal strip of client
 * portraits. Each getView reads the row's count and builds that many CustomData from indexed keys.
 * It then attaches a fresh CustomArrayAdapter to the row's HorizontalListView.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceManageAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Each row map needs "tv_name", a numeric "clientlist_num", and "client_image"+i and
	 * "client_name"+i for every index below that count.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private Context context;
	private Map<String, String> map;
	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	public SharedPreferences preferences;

	public DeviceManageAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change if rows are inserted or removed.
		return position;
	}

	public static class ViewHolder {
		/** 程序名称 */
		public TextView tv_name;
		/** 设备集合listview */
		public HorizontalListView horizontallistView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = layoutInflater.inflate(R.layout.item_list_app, null);
			viewHolder = new ViewHolder();
			/** 程序名称 */
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			/** 设备集合listview */
			viewHolder.horizontallistView = (HorizontalListView) convertView.findViewById(R.id.horizontallistView);
			convertView.setTag(viewHolder);
		}
		map = dataList.get(position);

		viewHolder.tv_name.setText(map.get("tv_name").toString().trim());
		// A missing or non-numeric count makes parseInt throw NumberFormatException.
		int num = Integer.parseInt(map.get("clientlist_num"));
		preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		DIYDebug.out("设备管理num=" + num);
		// With five or fewer portraits the strip is disabled and unclickable; a count of 6 or more
		// makes it interactive.
		if (num <= 5) {
			viewHolder.horizontallistView.setEnabled(false);
			viewHolder.horizontallistView.setClickable(false);
		} else if (num > 5) {
			viewHolder.horizontallistView.setEnabled(true);
			viewHolder.horizontallistView.setClickable(true);
		}
		DIYDebug.out("getFirstVisiblePosition()=" + viewHolder.horizontallistView.getFirstVisiblePosition());
		DIYDebug.out("viewHolder.horizontallistView.getLastVisiblePosition()=" + viewHolder.horizontallistView.getLastVisiblePosition());
		CustomData[] mCustomData = new CustomData[num];
		// For num 3 this reads client_image0 to client_image2 and client_name0 to client_name2; a
		// missing key just leaves that field null.
		for (int i = 0; i < num; i++) {
			mCustomData[i] = new CustomData(map.get("client_image" + i), map.get("client_name" + i));
		}
		// A new adapter is made on every bind, so a recycled row never keeps the previous row's
		// portraits.
		CustomArrayAdapter customadapter = new CustomArrayAdapter(context, mCustomData);
		viewHolder.horizontallistView.setAdapter(customadapter);
		return convertView;
	}

}
