/*
 * Scans one-dimensional barcodes and treats decoded text of 10 to 18 characters as a tracking
 * number. An accepted number is moved to the front of the search history kept in preferences and
 * then looked up through FIND_BY_POST. If the reply has package data, ExpressDetailActivity opens
 * with it; otherwise ExpressResultListActivity opens with the searched text. Shorter or longer
 * results show a toast and restart the preview after 2000 ms.
 */
package com.evdevel.beeboxcourier.activity.index.query;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.search.ExpressResultListActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.decode.DecodeFormatManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 扫条形码或者输入查询快递信息
 */
public class QueryCaptureActivity extends CaptureActivity {

	/**
	 * 快递条形码或者快递单号
	 */
	private String searchContent;
	@ViewInject(id = R.id.scan_text)
	private TextView content;

	@Override
	public void decode(String result) {
		// Both bounds are inclusive: a 12-character code passes, while a 9- or 19-character one is
		// rejected.
		if (result.length() >= 10 && result.length() <= 18) {
			searchContent = result;
			// History is saved before the lookup, so a number is recorded even when the server
			// finds nothing.
			saveSearchKey(searchContent);
			findByPost(searchContent);
		} else {
			showToast("扫描错误，请重新对准条形码");
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}

	}

	@Override
	public void initActivity() {
		setContentView(R.layout.activity_capture_one); 
		initTitleBar(getResources().getString(R.string.bar_code_text), false);
		content.setText(getResources().getString(R.string.bar_scan_tips));
		formatVector = new Vector<>();
		// Restricts decoding to one-dimensional barcode formats.
		formatVector.addAll(DecodeFormatManager.ONE_D_FORMATS);
	}

	/**
	 * 根据快递条形码进行查询快递是否存在使用的快递公司
	 */
	private void findByPost(String id) {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		addSecRequest(params, ContantsUtil.FIND_BY_POST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				loading.dismiss();
				CommentResult result = jsonResult.get(CommentResult.class);
				if (result.checkStatusOk()) {
					PackageInfoDto dto = result.get(PackageInfoDto.class);
					// An ok status without package data is handled like a failed status, and both
					// open the result list with the searched text.
					if (dto == null) {
						loading.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("searchContent", searchContent);
						startActivity(bundle, ExpressResultListActivity.class);
					} else {
						// 接单了，跳到物流信息
						Bundle bundle = new Bundle();
						// The detail screen reads these two keys and looks the package up again by
						// its id.
						bundle.putString("title",getResources().getString(R.string.express_detail_title_text));
						bundle.putSerializable("PackageInfoDto", dto);
						startActivity(bundle, ExpressDetailActivity.class);
					}
				} else {
					loading.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("searchContent", searchContent);
					startActivity(bundle, ExpressResultListActivity.class);
				}
			}
		});
	}


	private void saveSearchKey(String searchContent){
		// History is stored as a JSON array of strings under search_key; when fromJson returns
		// null, an empty list is started.
		String json = preference.getString("search_key");
		Type listType = new TypeToken<ArrayList<String>>() {}.getType();
		List<String> searchKeyList = JsonUtil.fromJson(json, listType);
		if(searchKeyList == null){
			searchKeyList = new ArrayList<String>();
		}

		// 最近搜索的关键字放在最前面
		if (searchKeyList.contains(searchContent)) {
			searchKeyList.remove(searchContent);
			searchKeyList.add(0, searchContent);
		} else {
			searchKeyList.add(0, searchContent);
		}
		
		String newContent = JsonUtil.toJson(searchKeyList);
		preference.putString("search_key", newContent);
	}
}
