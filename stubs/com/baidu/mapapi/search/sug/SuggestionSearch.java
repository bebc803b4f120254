// Stand-in for the Baidu Map SDK's place-suggestion search (Baidu's server can't be had here): it
// matches the keyword against the stand-in's place list (core.Place), the places in the request's
// city first, and answers asynchronously on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		result.suggestions = new ArrayList<>();
		List<SuggestionResult.SuggestionInfo> others = new ArrayList<>();
		for (Place p : Place.find(option.keyword)) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = p.name;
			info.city = p.city;
			info.district = p.district;
			(p.city.equals(option.city) ? result.suggestions : others).add(info);
		}
		result.suggestions.addAll(others);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
