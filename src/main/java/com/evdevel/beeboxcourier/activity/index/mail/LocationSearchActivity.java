package com.evdevel.beeboxcourier.activity.index.mail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.sug.SuggestionResult;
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

	private List<SuggestionResult.SuggestionInfo> suggestions;
	private LocationListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_search_layout);
		initBackTitle("搜索地址");
		suggestions = new ArrayList<>();
		adapter = new LocationListAdapter(context, suggestions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				suggest();
			}
		});
		// The suggestions take their city and district from the location fix; one is fetched if
		// there is none yet.
		if (AMapUtil.getInstance().getGeoLat() == null) {
			AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {
				@Override
				public void callBack(boolean state) {
					AMapUtil.getInstance().stopLocation();
					suggest();
				}
			});
		}
	}

	/**
	 * No place-suggestion service is used: the typed keyword is offered as the one suggestion, in
	 * the city and district of the current fix (empty without a fix).
	 */
	private void suggest() {
		suggestions.clear();
		String key = searchEdt.getText().toString().trim();
		if (!CheckUtil.isNull(key)) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = key;
			info.city = "";
			info.district = "";
			String simple = AMapUtil.getInstance().getSimple();
			if (simple != null) {
				String[] parts = simple.split(" ");
				info.city = parts[0];
				if (parts.length > 1) info.district = parts[1];
			}
			suggestions.add(info);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SuggestionResult.SuggestionInfo info = suggestions.get(position);
		BaiduPoiInfoDto dto = new BaiduPoiInfoDto();
		dto.setInfoFromSuggestionInfo(info);
		// There is no POI lookup for a street address, so the chosen place stands for it.
		dto.address = info.key;
		Intent intent = new Intent();
		intent.putExtra("BaiduPoiInfoDto", dto);
		finishResult(intent);
	}
}
