/*
 * Lets the user search packages by a typed key or one picked from the search history shown in the
 * list. Each key is first moved to the front of the history, which is kept both in the displayed
 * list and as a JSON array in Preference under "search_key". Numeric keys then go to findByPhone
 * and all other keys to findByPost. Both send a request through addSecRequest, and their callbacks
 * open ExpressDetailActivity for a package found by id, or ExpressResultListActivity otherwise.
 * The scanner button opens QueryCaptureActivity, and onResume reloads the history from Preference.
 */
package com.evdevel.beeboxcourier.activity.index.search;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.query.ExpressDetailActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.search.adapter.ExpressQueryAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.StringUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressQueryActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(id = R.id.expressSearchEdt)
	private EditText expressSearchEdt;
	@ViewInject(id = R.id.search_scanner_btn)
	private ImageButton search_scanner_btn;
	@ViewInject(id = R.id.queryList)
	private ListView queryList;
	@ViewInject(id = R.id.cleanRecord)
	private LinearLayout cleanRecord;

	/**
	 * Shows the search history, not package results.
	 */
	private ExpressQueryAdapter adapter;

	/**
	 * The most recent search key, passed to the result screen as "searchContent".
	 */
	private String searchContent;

	private Preference preference;
	/**
	 * In-memory search history backing the adapter. saveSearchKey and cleanRecord keep it in step
	 * with the stored JSON.
	 */
	private List<String> list;
	/**
	 * Package results from the phone lookups, cleared before each new phone search.
	 */
	private List<PackageInfoDto> dtos;
	private Resources res;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_query_layout);
		preference = Preference.instance(context);
		res = getResources();
		initTitleBar("");
		initActivity();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initActivity() {
		cleanRecord.setOnClickListener(this);
		list = getSearchList();
		// Covers a null from parsing the stored JSON; an empty store already yields an empty list.
		if (list == null) {
			list = new ArrayList<String>();
		}
		dtos = new ArrayList<PackageInfoDto>();
		adapter = new ExpressQueryAdapter(context, list);
		search_scanner_btn.setOnClickListener(this);

		// A tap near the right-hand drawable of the search field starts the search
		expressSearchEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Only a finger lift counts. x is measured from the field's left edge, and l is
				// where the right drawable starts. A touch up to 100 px left of l still triggers,
				// e.g. width 600 and drawable width 40 give l = 560, so any x from 460 on starts a
				// search.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					int drawableWidth = expressSearchEdt
							.getCompoundDrawables()[DRAWABLE_RIGHT]
							.getIntrinsicWidth();
					int w = expressSearchEdt.getWidth();
					int l = w - drawableWidth;
					if (x >= l - 100) {
						String search = expressSearchEdt.getText().toString()
								.trim();
						// The uppercased key is written back into the field, and that is the key
						// saved and searched.
						search = search.toUpperCase();
						expressSearchEdt.setText(search);
						if (CheckUtil.isNull(search)) {
							showToast("请输入查询信息");
						} else {
							searchContent = search;
							saveSearchKey(search);
							// Numeric keys are treated as phone numbers and everything else as a
							// package id.
							if(StringUtil.isNumeric(search)){
								findByPhone(search);
							}else{
								findByPost(search);
							}
						}
					}
				}
				// Returning false lets the EditText handle the touch as usual, so focus and cursor
				// placement still work.
				return false;
			}
		});
		queryList.setOnItemClickListener(this);
		queryList.setAdapter(adapter);
	}

	protected void onResume() {
		// Clearing first avoids duplicate entries when the history is reloaded each time the
		// screen returns.
		list.clear();
		list.addAll(getSearchList());
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Index of the right drawable in the array from getCompoundDrawables, which is ordered left,
	 * top, right, bottom.
	 */
	private static final int DRAWABLE_RIGHT = 2;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Re-running a saved key also moves it to the front of the history.
		String search = list.get(position);
		searchContent = search;
		saveSearchKey(searchContent);
		if(StringUtil.isNumeric(search)){
			findByPhone(search);
		}else{
			findByPost(search);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_scanner_btn:
			startActivity(null, QueryCaptureActivity.class);
			break;
		case R.id.cleanRecord:
			cleanRecord();
			break;
		default:
			break;
		}
	}

	private void findByPost(String id) {
		loading.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		addSecRequest(map, ContantsUtil.FIND_BY_POST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult result) {
				loading.dismiss();
				CommentResult comment = result.get(CommentResult.class);
				// A package found by id opens its detail screen with the package as a Serializable
				// extra. A null package or a non-OK status opens the result list with only the
				// search text.
				if(comment.checkStatusOk()){
					PackageInfoDto dto = comment.get(PackageInfoDto.class);
					if(dto == null){
						loading.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("searchContent", searchContent);
						startActivity(bundle, ExpressResultListActivity.class);
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("title", res.getString(R.string.express_detail_title_text));
					bundle.putSerializable("PackageInfoDto", dto);
					
					startActivity(bundle, ExpressDetailActivity.class);
				}else{
					loading.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("searchContent", searchContent);
					startActivity(bundle, ExpressResultListActivity.class);
				}
			}
		});

	}

	/**
	 * Looks up packages sent from this phone, replaces dtos with them, then chains to
	 * findByRecipient, which appends the received ones. The loading dialog is dismissed in the
	 * recipient callback.
	 */
	@SuppressWarnings("unchecked")
	private void findBySender(String phone) {
		loading.show();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		addSecRequest(param, ContantsUtil.FIND_BY_SENDER,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult result) {
						CommentResult comment = result
								.get(CommentResult.class);
						if (comment.checkStatusOk()) {
							List<PackageInfoDto> packages = comment.get(new TypeToken<ArrayList<PackageInfoDto>>() {});
							dtos.clear();
							dtos.addAll(packages);
							findByRecipient(phone);
						}
					}
				});
	}
	
	/**
	 * Makes one request for all packages linked to the phone and dismisses loading as soon as the
	 * reply arrives. An empty match list passes only the search text; otherwise the matches also
	 * go as JSON under "PackageInfoDtos". A non-OK status is handled like the empty case.
	 */
	@SuppressWarnings("unchecked")
	private void findByPhone(String phone) {
		loading.show();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		context.addSecRequest(param, ContantsUtil.FIND_BY_PHONE,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult result) {
						loading.dismiss();
						CommentResult comment = result
								.get(CommentResult.class);
						if (comment.checkStatusOk()) {
							List<PackageInfoDto> packages = comment.get(new TypeToken<ArrayList<PackageInfoDto>>() {});
							dtos.clear();
							dtos.addAll(packages);
							adapter.notifyDataSetChanged();
							if(dtos.size() == 0){
								Bundle bundle = new Bundle();
								bundle.putString("searchContent", searchContent);
								startActivity(bundle, ExpressResultListActivity.class);
							}else{
								Bundle bundle = new Bundle();
								String json = JsonUtil.toJson(dtos);
								bundle.putString("PackageInfoDtos", json);
								bundle.putString("searchContent", searchContent);
								startActivity(bundle, ExpressResultListActivity.class);
							}
						}else{
							Bundle bundle = new Bundle();
							bundle.putString("searchContent", searchContent);
							startActivity(bundle, ExpressResultListActivity.class);
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void findByRecipient(String phone) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		addSecRequest(param, ContantsUtil.FIND_BY_RECIPIENT,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult result) {
						loading.dismiss();
						CommentResult comment = result
								.get(CommentResult.class);
						if (comment.checkStatusOk()) {
							List<PackageInfoDto> packages = comment.get(new TypeToken<ArrayList<PackageInfoDto>>() {});
							// Appends rather than replaces, so sender matches from findBySender
							// come first.
							dtos.addAll(packages);
							if(dtos.size() == 0){
								Bundle bundle = new Bundle();
								bundle.putString("searchContent", searchContent);
								startActivity(bundle, ExpressResultListActivity.class);
							}else{
								Bundle bundle = new Bundle();
								String json = JsonUtil.toJson(dtos);
								bundle.putString("PackageInfoDtos", json);
								bundle.putString("searchContent", searchContent);
								startActivity(bundle, ExpressResultListActivity.class);
							}
						}else{
							Bundle bundle = new Bundle();
							bundle.putString("searchContent", searchContent);
							startActivity(bundle, ExpressResultListActivity.class);
						}
					}
				});
	}

	/**
	 * When nothing is stored, writes an empty string back and returns a new empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getSearchList() {
		String json = preference.getString("search_key");
		List<String> searchKeyList;
		if (CheckUtil.isNull(json)) {
			preference.putString("search_key", "");
			searchKeyList = new ArrayList<String>();
		} else {
			searchKeyList = JsonUtil.fromJson(json,
					new TypeToken<ArrayList<String>>() {
					}.getType());
		}
		return searchKeyList;
	}

	private void saveSearchKey(String search) {
		String json = preference.getString("search_key");
		List<String> searchKeyList = JsonUtil.fromJson(json,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		if (searchKeyList == null) {
			searchKeyList = new ArrayList<String>();
		}
		// Moves an existing key to the front instead of duplicating it, e.g. ["A","B"] with "B"
		// becomes ["B","A"]. The same change is made to list so the displayed history matches the
		// stored one.
		if (searchKeyList.contains(search)) {
			searchKeyList.remove(search);
			searchKeyList.add(0, search);
			list.remove(search);
			list.add(0, search);
		} else {
			searchKeyList.add(0, search);
			list.add(0, search);
		}
		adapter.notifyDataSetChanged();
		String jsonNew = JsonUtil.toJson(searchKeyList);
		preference.putString("search_key", jsonNew);
	}

	private void cleanRecord() {
		list.clear();
		adapter.notifyDataSetChanged();
		// getSearchList reads this empty string as no history.
		preference.putString("search_key", "");
	}

}
