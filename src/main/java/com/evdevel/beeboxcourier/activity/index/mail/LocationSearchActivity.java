/*
 * Turns typed text into place suggestions and returns the chosen place's details. Each edit of the
 * search box calls suggest, which asks the suggestion search for the trimmed keyword in the city
 * of the current location fix. The answer then replaces the shown list. A tap runs a POI search in
 * the suggestion's city with its keyword. It finishes with the suggestion's data, overridden by
 * the first POI found when there is one. Both search objects are destroyed with the activity.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.mail.adapter.LocationListAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BaiduPoiInfoDto;
import com.evdevel.beeboxcourier.tool.AMapUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Address search for SenderInfoActivity. A tap returns RESULT_OK with a "BaiduPoiInfoDto" (city,
 * district, name and address).
 */
public class LocationSearchActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.location_search_edt)
	private EditText searchEdt;
	@ViewInject(id = R.id.location_list)
	private ListView listView;

	/**
	 * Shared with the adapter and refilled in place by each suggestion answer.
	 */
	private List<SuggestionResult.SuggestionInfo> suggestions;
	private LocationListAdapter adapter;
	private SuggestionSearch suggestionSearch;
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_search_layout);
		initBackTitle("搜索地址");
		suggestions = new ArrayList<>();
		adapter = new LocationListAdapter(context, suggestions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				suggestions.clear();
				suggestions.addAll(result.getAllSuggestions());
				adapter.notifyDataSetChanged();
			}
		});
		poiSearch = PoiSearch.newInstance();
		searchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit sends a new request, and each answer replaces the whole list.
				suggest();
			}
		});
		// The suggestions are searched in the city of the location fix; one is fetched if there is
		// none yet.
		if (AMapUtil.getInstance().getGeoLat() == null) {
			AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {
				@Override
				public void callBack(boolean state) {
					// Location is stopped after the first answer. The search then runs whether or
					// not a fix was obtained, so a keyword typed while waiting is searched with
					// the new city.
					AMapUtil.getInstance().stopLocation();
					suggest();
				}
			});
		}
	}

	/** Asks Baidu's suggestion search for the keyword, in the city of the current fix. */
	private void suggest() {
		String key = searchEdt.getText().toString().trim();
		// An empty or blank keyword clears the list without sending a request.
		if (CheckUtil.isNull(key)) {
			suggestions.clear();
			adapter.notifyDataSetChanged();
			return;
		}
		String simple = AMapUtil.getInstance().getSimple();
		// The city is the first space-separated word of getSimple, so "A B" gives "A"; with no
		// location the city is empty.
		String city = simple == null ? "" : simple.split(" ")[0];
		suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(key).city(city));
	}

	/** Looks the chosen place up for its uid and address, then returns it. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final SuggestionResult.SuggestionInfo info = suggestions.get(position);
		// The listener is set anew on each tap, so only the place tapped last is returned.
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				BaiduPoiInfoDto dto = new BaiduPoiInfoDto();
				dto.setInfoFromSuggestionInfo(info);
				// With no POI found, the result carries only the suggestion's fields.
				if (!result.getAllPoi().isEmpty()) {
					dto.setInfoFromPoiInfo(result.getAllPoi().get(0));
				}
				Intent intent = new Intent();
				intent.putExtra("BaiduPoiInfoDto", dto);
				finishResult(intent);
			}
		});
		poiSearch.searchInCity(new PoiCitySearchOption().city(info.city).keyword(info.key));
	}

	@Override
	protected void onDestroy() {
		suggestionSearch.destroy();
		poiSearch.destroy();
		super.onDestroy();
	}
}
