/*
 * Shows a list of option strings in a drop-down PopupWindow under a given view and passes the
 * tapped row's position to an IPopupWindowListView. The constructor stores the callback and the
 * list. Each showPopupWindow call inflates a fresh layout, builds and shows a new window, then
 * attaches the click handler. A tap dismisses the window, clears the field and only then notifies
 * the callback.
 */
package com.fennolor.parentsassistant.common.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fennolor.parentsassistant.R;

import java.util.ArrayList;

/**
 * 功能：加载PopupWindow的操作
 */
public class PopupWindowListView 
{
	private IPopupWindowListView iPopupWindowListView;
	
	/**
	 * Handed straight to the ArrayAdapter, so the rows shown are this list's entries, and a row's
	 * position is its index here.
	 */
	private ArrayList<String> order=null;

    private PopupWindow popupWindow;

	public PopupWindowListView(IPopupWindowListView iPopupWindowListView,ArrayList<String> order) {
		this.iPopupWindowListView = iPopupWindowListView;
        this.order=order;

	}

	/**
	 * 展示PopupWindow
	 */
	public void showPopupWindow(Context context, RelativeLayout button,View view2,WindowManager wm,int popupWindowLeftAddWidth,int popupWindowUpAddHeight) {

        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.public_popup_window, null);
         ListView listView = (ListView) inflate.findViewById(R.id.public_popup_window_dialog_listView);
		
		// Each row inflates public_popup_window_item and shows its string in the tv_text view.
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.public_popup_window_item, R.id.tv_text, order));


        popupWindow = new PopupWindow(context);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片，不能在布局中设置，要通过代码来设置
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，如上
		// Focusable lets the window take key input, so the back key closes it as well as an
		// outside touch.
		popupWindow.setFocusable(true);
		popupWindow.setContentView(inflate);
		// Anchored under the button, shifted 45 px to the right of its left edge.
		popupWindow.showAsDropDown(button, 45, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                popupWindow.dismiss();
                // Cleared before the callback runs, so the window is gone by the time the callback
                // acts, and a later showPopupWindow builds a new one.
                popupWindow = null;
                // With a null callback, a tap still closes the window.
                if(iPopupWindowListView!=null){
                    iPopupWindowListView.changeStrutsOrderType(position);//排序方式
                }
            }
        });
	}
	

}
