/*
 * Lists the current user's favourite beeboxes and lets them remove one. favList fetches the
 * favourites and turns each into a BeeboxServiceDto so the shared service adapter can show it.
 * favDelete asks the server to drop one and, on success, removes it from the shown list. Both work
 * on dtos, the list the adapter holds, and refresh the empty-list text afterwards.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.adapter.ServiceAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.FavBeeboxDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's favourite beeboxes (/favorite/list type "1"), shown by name and address; a long press
 * removes one (/favorite/delete) after confirmation.
 */
public class FavManagerActivity extends BasicActivity implements AdapterView.OnItemLongClickListener {

	@ViewInject(id = R.id.fav_list)
	private ListView listView;
	@ViewInject(id = R.id.fav_empty_tv)
	private TextView emptyTv;

	/**
	 * The adapter's own list. It is changed in place and followed by notifyDataSetChanged.
	 */
	private List<BeeboxServiceDto> dtos;
	private ServiceAdapter adapter;
	private AlertDialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_beebox_layout);
		initTitleBar("收藏的蜜蜂箱", false);
		dtos = new ArrayList<>();
		adapter = new ServiceAdapter(context, dtos);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		deleteDialog = new AlertDialog(context, "确定取消收藏该蜜蜂箱吗？");
		favList();
	}

	private void favList() {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "1");
		addSecRequest(params, ContantsUtil.FAV_LIST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				// Cleared before the status check, so a failed fetch shows the empty text.
				dtos.clear();
				if (result.checkStatusOk()) {
					List<FavBeeboxDto> list = result.get(new TypeToken<ArrayList<FavBeeboxDto>>() {
					});
					if (list != null) {
						for (FavBeeboxDto fav : list) {
							// Favourites without a beebox object are skipped.
							if (fav.object == null) continue;
							BeeboxServiceDto dto = new BeeboxServiceDto();
							// The beebox id kept as terminalId is what favDelete later sends as
							// oid.
							dto.terminalId = fav.object._id;
							dto.terminalName = fav.object.name;
							dto.location = fav.object.address;
							dtos.add(dto);
						}
					}
				} else {
					showToast(CheckUtil.isNull(result.message) ? "获取失败" : result.message);
				}
				adapter.notifyDataSetChanged();
				emptyTv.setVisibility(dtos.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void favDelete(final BeeboxServiceDto dto) {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "1");
		params.put("oid", dto.terminalId);
		addSecRequest(params, ContantsUtil.FAV_DEL, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {
					// The row is removed locally only after the server reports success; on failure
					// it stays.
					dtos.remove(dto);
					adapter.notifyDataSetChanged();
					emptyTv.setVisibility(dtos.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					showToast(CheckUtil.isNull(result.message) ? "删除失败" : result.message);
				}
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final BeeboxServiceDto dto = dtos.get(position);
		// Replaced on each long press, so the shared dialog acts on the row pressed last.
		deleteDialog.setCallBack(new AlertDialog.CallBack() {
			@Override
			public void callBack() {
				favDelete(dto);
			}

			@Override
			public void cancel() {
			}
		});
		deleteDialog.show();
		// Consumes the long press so it ends here.
		return true;
	}
}
