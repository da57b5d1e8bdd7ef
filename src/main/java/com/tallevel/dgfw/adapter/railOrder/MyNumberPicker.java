/*
 * Adds nothing to NumberPicker. Its three constructors forward to the matching superclass
 * constructors, so it can be built in code or inflated from XML.
 */
package com.tallevel.dgfw.adapter.railOrder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 选择器（车厢、座位、派送时间）
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context) {
		super(context);
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
