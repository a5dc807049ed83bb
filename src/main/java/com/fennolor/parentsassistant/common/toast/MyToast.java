package com.fennolor.parentsassistant.common.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.parentsassistant.R;

/**
 * Function:从布局自定义Toast
 * 
 */
public class MyToast
{
	/**
	 * One Toast is shared by both factory methods, so each call reuses and overwrites the text or
	 * view of the previous one; makeText makes a new one when the shared one carries the custom view.
	 */
	private static Toast mToast;

	public static Toast makeText(Context context, String mTopTip)
	{
		// A Toast last made by makeCustomToast carries the custom view, which has no standard text.
		if ((mToast == null) || (mToast.getView() != null && mToast.getView().findViewById(R.id.toasttext) != null))
		{
			// Uses the application context so the cached Toast does not hold on to an Activity.
			mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		mToast.setText(mTopTip);
		return mToast;
	}

	/**
	 * 自定义Toast
	 */
	public static Toast makeCustomToast(Context context, String text)
	{
		// The application context keeps the shared Toast and its view from holding on to an Activity.
		View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.custom_toast, null);
		TextView toastText = (TextView) layout.findViewById(R.id.toasttext);
		toastText.setText(text);

		if (mToast == null)
		{
			mToast = new Toast(context.getApplicationContext());
			mToast.setGravity(Gravity.TOP, 0, 200);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		// The view is replaced on every call. Gravity and duration are set only when this method
		// creates the Toast, not when makeText created it first.
		mToast.setView(layout);
		return mToast;
	}

}
