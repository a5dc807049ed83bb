package com.fennolor.parentsassistant.fun.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.parentsassistant.R;

/**
 * 从底部弹出的选项表：一列选项和一个取消。
 * 点第 i 个选项回调 onClick(i)，点取消或返回键回调 OnCancelListener。
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/** 删除计划的确认 */
	public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		return showEntries(context, actionSheetSelected, cancelListener, "删除");
	}

	protected static Dialog showEntries(Context context, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener, String... entries) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.actionsheet, null);
		LinearLayout entriesLayout = (LinearLayout) layout.findViewById(R.id.actionsheet_entries);
		for (int i = 0; i < entries.length; i++) {
			final int which = i;
			TextView entry = (TextView) inflater.inflate(R.layout.actionsheet_item, entriesLayout, false);
			entry.setText(entries[i]);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					actionSheetSelected.onClick(which);
				}
			});
			entriesLayout.addView(entry);
		}
		layout.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		dlg.setContentView(layout);
		// 贴在屏幕底部，占满宽度(放好内容之后设，否则浮动窗口又回到包裹内容的宽度)
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}
}
