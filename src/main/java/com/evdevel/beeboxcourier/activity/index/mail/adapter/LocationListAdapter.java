/*
 * Lists Baidu map search suggestions as single-line rows in item_location. newView keeps the row's
 * TextView in a ViewHolder set as the view tag, and holderView writes each suggestion's key into
 * it. No other suggestion field is shown.
 */
package com.evdevel.beeboxcourier.activity.index.mail.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;

import java.util.List;

public class LocationListAdapter extends MBaseAdapter {

	public LocationListAdapter(Context context, List<?> list) {
		super(context, list, R.layout.item_location);
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.locationTv = (TextView) view.findViewById(R.id.locationTv);
		view.setTag(holder);
	}

	@Override
	protected void holderView(View view, Object obj) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The list must hold SuggestionResult.SuggestionInfo objects, or this cast throws
		// ClassCastException.
		SuggestionResult.SuggestionInfo suggestionInfo = (SuggestionResult.SuggestionInfo) obj;
		holder.locationTv.setText(suggestionInfo.key);
	}

	class ViewHolder {
		TextView locationTv;
	}
}
