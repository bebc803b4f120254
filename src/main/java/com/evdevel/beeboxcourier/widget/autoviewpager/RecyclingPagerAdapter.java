/*
 * A PagerAdapter that keeps removed page views in a list and offers the most recently removed one
 * to getView as convertView when a page is created. Each page's key object is its View, which
 * isViewFromObject compares by identity.
 */
package com.evdevel.beeboxcourier.widget.autoviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面View的PagerAdapter：移除的页面View放入回收列表，创建新页面时作为convertView交给getView。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> recycledViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Taking from the end avoids shifting the list. A recycled view may have shown any
		// position, so getView must rebind all of its content.
		View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 返回position页的View；convertView为可复用的旧View，可能为null
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
