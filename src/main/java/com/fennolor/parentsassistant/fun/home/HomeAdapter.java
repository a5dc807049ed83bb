/*
 * Turns a list of string maps into list rows that each show a plan's weekdays, its time range and
 * an on/off toggle. getView reuses rows through a ViewHolder kept in the view tag, then formats
 * each map's "week" and "time_one" entries. It colours the time when the current clock time falls
 * in that range: for working plans the weekday must also match, and for temporary plans the month
 * and day of "update_dt" must match today. When binding row 0 it reports the temporary plan's
 * length to the OnIsHasTempleteTime listener. Toggle clicks go to the constructor's listener, and
 * taps on the delete text go to the IOnDeleteListioner with the row position.
 */
package com.fennolor.parentsassistant.fun.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HomeAdapter extends BaseAdapter {

	/**
	 * Shared by the toggle of every row; the listener tells rows apart by the ToggleButtonDataBean
	 * stored in the button's tag.
	 */
	private View.OnClickListener onClickListener;
	private Context context;
	private ArrayList<HashMap<String, String>> dataList;
	private LayoutInflater layoutInflater;
	private boolean delete = false;
	/**
	 * Holds the map of the row being bound; each getView call overwrites it.
	 */
	private Map<String, String> map;
	private boolean isrefres;

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}

	/**
	 * The list itself is kept, not copied, so later edits to it appear after notifyDataSetChanged.
	 */
	public HomeAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList, boolean isrefres,
			View.OnClickListener onClickListener) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.isrefres = isrefres;
		this.onClickListener = onClickListener;
		layoutInflater = LayoutInflater.from(context);
	}

	// 删除项
	private IOnDeleteListioner mOnDeleteListioner;

	/**
	 * This adapter only ever calls onDelete on this listener, from a tap on a row's delete text.
	 */
	public void setOnDeleteListioner(IOnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	@Override
	public int getCount() {
		DIYDebug.out("getCount=" + dataList.size());
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		DIYDebug.out("getItem=" + dataList.get(position));
		return dataList.get(position);
	}

	/**
	 * The id is just the position, so ids change when rows are removed.
	 */
	@Override
	public long getItemId(int position) {
		DIYDebug.out("getItemId=" + position);
		return position;
	}

	/**
	 * Binds one row from its map and returns it; the colour, toggle and tag are set again on every
	 * call because recycled rows keep what their last binding left.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DIYDebug.out("getView");
		View view = null;
		ViewHolder viewHolder = null;
		// A recycled row already carries its holder in the tag, so no lookups are needed.
		if (convertView != null) {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			view = layoutInflater.inflate(R.layout.listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.plane_time = (TextView) view
					.findViewById(R.id.plane_time);
			viewHolder.plane_week = (TextView) view
					.findViewById(R.id.plane_week);
			viewHolder.togb_listitem = (ToggleButton) view
					.findViewById(R.id.togb_listitem);
			viewHolder.delete_action = (TextView) view
					.findViewById(R.id.delete_action);
			viewHolder.home_scroll = (ScrollLinerLayout) view
					.findViewById(R.id.home_scroll);
			view.setTag(viewHolder);
		}

		// Built on each call so it captures this call's final position; a recycled delete view
		// then reports the row it now shows.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (null != mOnDeleteListioner) {
					mOnDeleteListioner.onDelete(position);
				}
			}

		};
		// Only row 0 is checked, and the listener gets a value on every bind of that row, so it
		// must be set before the list draws.
		if (position == 0) {// 拿到临时计划的时间 传值到更改的计划界面
			Map<String, String> map_templete = new HashMap<String, String>();
			map_templete = dataList.get(position);
			if ("temporary".equals(map_templete.get("plan_status"))) { // 查看是否是临时计划
				// Tabs and spaces are removed, so "01:00 - 02:30" becomes "01:00-02:30" and splits
				// into ["01","00"] and ["02","30"].
				String timeone = map_templete.get("time_one").toString().trim()
						.replaceAll("\\t", "");
				timeone = timeone.replace(" ", ""); // 01:00-02:30
				String[] str_time = timeone.split("-");
				String[] str_timea = str_time[0].split(":");
				String[] str_timeb = str_time[1].split(":");

				int startHour = 0;
				int startMinute = 0;
				int endHour = 0;
				int endMinute = 0;
				// Matches each part against the zero-padded strings "00" to "59" to get an int; a
				// part not in that form, such as "1", stays 0.
				for (int i = 0; i < 60; i++) {
					String key = null;
					if (i < 10) {
						key = "0" + i;
					} else {
						key = String.valueOf(i);
					}
					if (key.equals(str_timea[0])) {
						startHour = i;
					}
					if (key.equals(str_timea[1])) {
						startMinute = i;
					}
					if (key.equals(str_timeb[0])) {
						endHour = i;
					}
					if (key.equals(str_timeb[1])) {
						endMinute = i;
					}
				}
				// A range past midnight gets 24 hours added, e.g. 23:30-00:30 gives 1410 to 1470
				// minutes, a duration of 60.
				if (endHour < startHour) {
					endHour = endHour + 24;
				}
				int start = startHour * 60 + startMinute;
				int end = endHour * 60 + endMinute;
				int duration = end - start;
				// Any duration other than 30, 60 or 120 sends no callback.
				switch (duration) {
				case 30:
					onIsHasTempleteTime.onIsHasTempleteTim(30);
					break;
				case 60:
					onIsHasTempleteTime.onIsHasTempleteTim(60);
					break;
				case 120:
					onIsHasTempleteTime.onIsHasTempleteTim(120);
					break;
				}
			} else {
				onIsHasTempleteTime.onIsHasTempleteTim(0);
			}

		}
		map = dataList.get(position);
		String sweek = map.get("week").toString().trim();
		// For example "Mon,Wed" becomes "周一、周三、"; an unknown or empty code adds nothing.
		String[] str_week = sweek.split(",");
		StringBuilder str_plantime = new StringBuilder();
		for (int i = 0; i < str_week.length; i++) {
			if ("Mon".equals(str_week[i]))
				str_plantime.append("周一").append("、");
			if ("Tues".equals(str_week[i]))
				str_plantime.append("周二").append("、");
			if ("Wed".equals(str_week[i]))
				str_plantime.append("周三").append("、");
			if ("Thur".equals(str_week[i]))
				str_plantime.append("周四").append("、");
			if ("Fri".equals(str_week[i]))
				str_plantime.append("周五").append("、");
			if ("Sat".equals(str_week[i]))
				str_plantime.append("周六").append("、");
			if ("Sun".equals(str_week[i]))
				str_plantime.append("周日").append("、");
			if ("".equals(str_week[i]))
				str_plantime.append("");
		}
		// 删除字符串最后一个分隔符
		if (str_plantime.length() > 1) {
			// Drops the trailing "、"; an empty builder is left as it is.
			str_plantime.deleteCharAt(str_plantime.length() - 1);
		}
		viewHolder.plane_week.setText(str_plantime.toString().trim());
		// Same parsing as for row 0, and the compact text shown at the end is this stripped
		// string.
		String timeone = map.get("time_one").toString().trim()
				.replaceAll(" ", "").replaceAll("\\t", "");

		String[] str_time = timeone.split("-");
		String[] str_timea = str_time[0].split(":");
		String[] str_timeb = str_time[1].split(":");

		int startHour = 0;
		int startMinute = 0;
		int endHour = 0;
		int endMinute = 0;
		for (int i = 0; i < 60; i++) {
			String key = null;
			if (i < 10) {
				key = "0" + i;
			} else {
				key = "" + i;
			}
			if (key.equals(str_timea[0])) {
				startHour = i;
			}
			if (key.equals(str_timea[1])) {
				startMinute = i;
			}
			if (key.equals(str_timeb[0])) {
				endHour = i;
			}
			if (key.equals(str_timeb[1])) {
				endMinute = i;
			}
		}
		Calendar cal = Calendar.getInstance();

		int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = cal.get(Calendar.MINUTE);// 分

		// Minutes since 0:00, e.g. 08:30 gives 510. The range is half-open, so a plan ending at
		// 09:00 is not current at 09:00. An end before the start runs past midnight.
		int minuteOfDay = hour * 60 + minute;// 从0:00到目前为止的分钟总数
		int start = startHour * 60 + startMinute;// 开始时间用分钟表示
		int end = endHour * 60 + endMinute;// 结束时间用分钟表示
		DIYDebug.out("minuteOfDay" + minuteOfDay);
		DIYDebug.out("start" + start);
		DIYDebug.out("end" + end);

		// 复用的行先恢复默认颜色
		viewHolder.plane_time.setTextColor(HomeActivity.instance
				.getResources().getColor(R.color.text_black));
		// For example 22:00-06:00 gives start 1320 and end 360, so 23:00 (1380) and 05:00 (300)
		// both count as inside.
		if (end < start ? minuteOfDay >= start || minuteOfDay < end
				: minuteOfDay >= start && minuteOfDay < end) {// 当前时间圈内
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to the codes used
			// in "week".
			String mWay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
			DIYDebug.out("mWay" + mWay);
			if ("1".equals(mWay)) {
				mWay = "Sun";
			} else if ("2".equals(mWay)) {
				mWay = "Mon";
			} else if ("3".equals(mWay)) {
				mWay = "Tues";
			} else if ("4".equals(mWay)) {
				mWay = "Wed";
			} else if ("5".equals(mWay)) {
				mWay = "Thur";
			} else if ("6".equals(mWay)) {
				mWay = "Fri";
			} else if ("7".equals(mWay)) {
				mWay = "Sat";
			}
			// A substring test on the raw week string; only working plans are highlighted here.
			if (sweek.contains(mWay)
					&& "working".equals(map.get("plan_status"))) {
				viewHolder.plane_time.setTextColor(HomeActivity.instance
						.getResources().getColor(R.color.bg_blue));
			}

			if ("temporary".equals(map.get("plan_status"))) { // 如果是临时计划
				String strday = map.get("update_dt");
				DIYDebug.out("update_dt=" + strday);
				// The date part splits on '-' into year, month and day; month and day match only
				// in two-digit form such as "04".
				String[] str_t = strday.split(" "); // 0998-4-12 16:21:16
				str_t = str_t[0].split("-");
				int month_old = 0;
				int day_old = 0;
				for (int i = 0; i < 60; i++) {
					String key = null;
					if (i < 10) {
						key = "0" + i;
					} else {
						key = "" + i;
					}
					if (key.equals(str_t[1])) {
						month_old = i;
					}
					if (key.equals(str_t[2])) {
						day_old = i;
					}
				}
				// Calendar.MONTH counts from 0, so 1 is added to compare with the stored month.
				int month = cal.get(Calendar.MONTH);// 月
				month = month + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);// 日
				DIYDebug.out("2当前月=" + month + "当前日=" + day);
				// Highlights when both the month and the day equal today's.
				if (month == month_old && day == day_old) {
					viewHolder.plane_time.setTextColor(HomeActivity.instance
							.getResources().getColor(R.color.bg_blue));

					viewHolder.togb_listitem.setChecked(true);
				} else {
					viewHolder.plane_time.setTextColor(HomeActivity.instance
							.getResources().getColor(R.color.text_black));
					viewHolder.togb_listitem.setChecked(false);
				}
			}
		} else {
			// Rows outside the range keep the black text set above.
			System.out.println("在外围外");
		}

		viewHolder.plane_time.setText(timeone);
		// Runs after the time check, so the toggle state set here overrides any set above; "keep"
		// leaves the colour as it was.
		String plan_status = map.get("plan_status");
		if ("working".equals(plan_status)) {
			viewHolder.togb_listitem.setChecked(true);
		} else if ("temporary".equals(plan_status)) {
			viewHolder.togb_listitem.setChecked(true);
		} else if ("keep".equals(plan_status)) {
			viewHolder.togb_listitem.setChecked(false);
		} else if ("temporary_stop".equals(plan_status)) {
			viewHolder.plane_time.setTextColor(HomeActivity.instance
					.getResources().getColor(R.color.text_black));
			viewHolder.togb_listitem.setChecked(false);
		}
		// The bean below records the checked state set above and the row position, for the shared
		// listener to read.
		viewHolder.togb_listitem.setOnClickListener(onClickListener);

		/*
		 * 自定义bean给ToggleButton
		 */
		// 1.01.创建要传输的bean  
        ToggleButtonDataBean toggleButtonDataBean = new ToggleButtonDataBean();  
        // 1.02.进行参数转换  
        toggleButtonDataBean.setCheck(viewHolder.togb_listitem.isChecked());  
        toggleButtonDataBean.setPosition(position);  
        // 1.03.通过ToggleButton的Tag,传递过去  
        viewHolder.togb_listitem.setTag(toggleButtonDataBean);  
        
		viewHolder.delete_action.setOnClickListener(mOnClickListener);
		return view;
	}

	public ArrayList<HashMap<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * The ListView shows the new list only after notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Caches a row's views so findViewById runs only once for each inflated row.
	 */
	static class ViewHolder {
		TextView plane_time;
		TextView plane_week;
		public TextView delete_action;
		ToggleButton togb_listitem;
		ScrollLinerLayout home_scroll;
	}

	/**
	 * Receives row 0's temporary-plan length; getView calls it with no null check.
	 */
	private OnIsHasTempleteTime onIsHasTempleteTime;

	public void setOnIsHasTempleteTime(
			OnIsHasTempleteTime onIsHasTempleteTime) {
		this.onIsHasTempleteTime = onIsHasTempleteTime;
	}

	public interface OnIsHasTempleteTime {
		/**
		 * Time is in minutes: 30, 60 or 120 for a temporary plan of that length, or 0 when row 0
		 * is not temporary.
		 */
		void onIsHasTempleteTim(int time);
	}
	
	/**
	 * Tag payload for each toggle, holding its checked state after binding and its row position.
	 */
	class ToggleButtonDataBean implements Serializable{
		  
		private static final long serialVersionUID = 7899725724763845583L;
		private boolean isCheck;
	    private int position;  
	      
	    public boolean isCheck() {  
	        return isCheck;  
	    }  
	    public void setCheck(boolean isCheck) {  
	        this.isCheck = isCheck;  
	    }  
	    public int getPosition() {  
	        return position;  
	    }  
	    public void setPosition(int position) {  
	        this.position = position;  
	    }  
	  
	}

}
