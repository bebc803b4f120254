// Stand-in for the Baidu Map SDK's place search (Baidu's server can't be had here): it looks the
// keyword up in the stand-in's place list (core.Place) within the city, the place of that exact
// name first, and answers asynchronously on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		result.pois = new ArrayList<>();
		for (Place p : Place.find(option.keyword)) {
			if (!p.city.equals(option.city)) continue;
			PoiInfo poi = new PoiInfo();
			poi.uid = p.uid;
			poi.address = p.address;
			result.pois.add(p.name.equals(option.keyword) ? 0 : result.pois.size(), poi);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
