/*
 * Turns pages on a main-looper Handler. startAutoScroll posts scrollTask once, each run turns one
 * page and posts itself again after interval, and the chain lasts until stopAutoScroll removes the
 * task.
 */
package com.evdevel.beeboxcourier.widget.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：startAutoScroll后每隔interval毫秒翻到下一页，最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

	private int interval = 1500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Reposts even when scrollOnce did nothing, so the chain survives a missing adapter or
			// a single page and starts turning once more pages exist; a changed interval applies
			// from the next post.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔，单位毫秒 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// 先移除，重复调用时不会同时有两个任务
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Wraps the last page to the first: with 3 pages, item 2 moves to item 0 with a smooth
		// scroll.
		if (next >= adapter.getCount()) {
			next = 0;
		}
		setCurrentItem(next, true);
	}
}
