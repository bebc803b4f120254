/*
 * A TextView whose setMText passes the text straight on to setText unchanged.
 */
package com.evdevel.beeboxcourier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示物流描述文字的TextView
 */
public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(String text) {
		setText(text);
	}
}
