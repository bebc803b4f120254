/*
 * A ViewPager whose touch handling can be switched off: while noScroll is true it neither
 * intercepts nor consumes touches.
 */
package com.evdevel.beeboxcourier.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指滑动翻页的ViewPager，setCurrentItem仍可切换页面
 */
public class NoScrollViewPager extends ViewPager {

	private boolean noScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置是否禁止滑动 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll) {
			// Not intercepting lets a page's own children keep receiving the whole gesture, so
			// buttons on a page still work.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
