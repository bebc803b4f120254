/*
 * A ListView that measures itself tall enough to show every row, leaving all scrolling to a parent
 * ScrollView.
 */
package com.evdevel.beeboxcourier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全部展开的ListView（不滚动），用于放在ScrollView中
 */
public class NListView extends ListView {

	public NListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting right by two keeps the size within the 30 bits a MeasureSpec has for it, and
		// AT_MOST lets ListView add up every row's height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
