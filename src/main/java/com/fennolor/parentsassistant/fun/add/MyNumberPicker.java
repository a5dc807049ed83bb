/*
 * NumberPicker subclass that adds no behaviour; the three constructors only pass their arguments
 * on, and the two-argument one is the one used by layout inflation.
 */
package com.fennolor.parentsassistant.fun.add;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 新增/编辑计划界面的时间选择器，布局activity_add_home中的十四个选择器都用它
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
