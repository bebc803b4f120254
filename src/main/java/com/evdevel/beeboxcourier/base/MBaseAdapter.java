package com.evdevel.beeboxcourier.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a live list: each row is inflated from layoutRes, set up once by newView and
 * bound by holderView.
 */
public abstract class MBaseAdapter extends BaseAdapter {
	protected Context context;
	protected List<?> data;
	private int layoutRes;

	public MBaseAdapter(Context context, List<?> data, int layoutRes) {
		this.context = context;
		this.data = data;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list. getItem has no such check.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row skips inflation and newView, so newView should only do one-time setup
		// such as finding child views. holderView must set every field it may change, because the
		// view last showed another item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			newView(convertView);
		}
		holderView(convertView, getItem(position));
		return convertView;
	}

	/**
	 * Runs once per inflated row.
	 */
	protected abstract void newView(View convertView);

	/**
	 * Binds the row to its list element.
	 */
	protected abstract void holderView(View convertView, Object item);
}
