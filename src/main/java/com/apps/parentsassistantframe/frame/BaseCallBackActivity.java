/*
 * Combines the home-button, add-home and standard view click callbacks into one interface that an
 * activity can implement.
 */
package com.apps.parentsassistantframe.frame;

import android.view.View;

import com.apps.parentsassistantframe.tools.listener.IAddHomeClickListener;
import com.apps.parentsassistantframe.tools.listener.IHomeBtnClickListener;

public interface BaseCallBackActivity extends IHomeBtnClickListener, IAddHomeClickListener, View.OnClickListener{
}
