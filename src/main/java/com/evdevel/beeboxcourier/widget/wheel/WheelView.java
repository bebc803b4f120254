/*
 * A bare View with only the Context constructor; with no AttributeSet constructor it can be built
 * from code but not inflated from a layout.
 */
package com.evdevel.beeboxcourier.widget.wheel;

import android.content.Context;
import android.view.View;

/**
 * 滚轮控件。现有代码只把它用作OnWheelChangedListener / OnWheelScrollListener的参数类型。
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
