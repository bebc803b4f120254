/*
 * Shows one message list, fetched with type NORMAL_MESSAGE, with pull-to-refresh, paging,
 * tap-to-read and long-press delete. messageList pages through the server with the last received
 * id as a cursor. Each response compares message times with a mark saved in Preference under
 * PRE_NORMAL_TIME, so it can flag new messages as unread and raise ContantsUtil.hasNormalMessage.
 * The parent CourierMessageFragment then redraws its tab marker. The oncreate flag separates the
 * first load, which uses a loading dialog, from later loads, which use the list's own indicators.
 */
package com.evdevel.beeboxcourier.activity.message;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.message.adapter.NormalMessageAdapter;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.MessageDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.evdevel.beeboxcourier.widget.listview.PullRefListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通消息
 */
public class NormailMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	@ViewInject(id = R.id.list)
	private PullRefListView listView;
	private String preId;

	private NormalMessageAdapter adapter;
	private List<MessageDto> dtos;
	private Resources res;
	/**
	 * False until the first list response arrives. It switches messageList between the loading
	 * dialog and the list's refresh indicator, and it keeps initView from fetching again when the
	 * view is recreated.
	 */
	private boolean oncreate = false;
	private boolean hasMore = false;
	private AlertDialog deleteDialog;
	private CourierMessageFragment fragment;
	private long preTime = 0;
	private Preference preference;
	private MainActivity mainActivity;

	public static NormailMessageFragment getInstance() {
		return new NormailMessageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preference = Preference.instance(context);
		// With no stored value the current time is used, so on first run only messages newer than
		// this moment count as new.
		preTime = preference.getLong("PRE_NORMAL_TIME", System.currentTimeMillis());
		res = getResources();
		dtos = new ArrayList<MessageDto>();
		adapter = new NormalMessageAdapter(context, dtos);
		fragment = (CourierMessageFragment) getParentFragment();
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		fieldView(view);
		initView(view);
		return view;
	}

	private void initView(View view) {

		listView.setPullRefreshEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// When the view is rebuilt after data has loaded, load-more is restored from the last
		// page's result. Before the first load it stays off.
		if (hasMore && oncreate) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		listView.setXListViewListener(new PullRefListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Clearing the cursor makes the response replace dtos instead of appending to it.
				preId = null;
				messageList(ContantsUtil.NORMAL_MESSAGE);
			}

			@Override
			public void onLoadMore() {

				messageList(ContantsUtil.NORMAL_MESSAGE);
			}

		});
		if (!oncreate) {
			messageList(ContantsUtil.NORMAL_MESSAGE);
		}

		deleteDialog = new AlertDialog(context, res.getString(R.string.delete_message_warnning));
	}

	private void messageList(String type) {
		if (!oncreate) {
			context.loading.show();
		} else {
			listView.onListRefresh();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("id", preId);
		params.put("category", "1");
		context.addSecRequest(params, ContantsUtil.LIST_MESSAGE, new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {

				if (!oncreate) {
					context.loading.dismiss();
					oncreate = true;
				} else {
					onLoad();
				}
				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {
					List<MessageDto> list = result.get(new TypeToken<ArrayList<MessageDto>>() {
					});
					if (preId == null) {
						dtos.clear();
					}
					dtos.addAll(list);

					if (list.size() > 0) {
						preId = list.get(list.size() - 1).id;
						// A short batch is taken as the last page: a batch of 20 rows enables
						// load-more, while 7 rows disables it.
						if (list.size() < 20) {
							listView.setPullLoadEnable(false);
							hasMore = false;
						} else {
							listView.setPullLoadEnable(true);
							hasMore = true;
						}
					} else {
						listView.setPullLoadEnable(false);
						hasMore = false;
					}
					// seenTime holds the stored mark for the whole loop while preTime climbs, so
					// every message newer than the old mark is flagged. With a mark of 100 and
					// times 150, 120 and 90, the first two become unread and preTime ends at 150.
					long seenTime = preTime;
					for (MessageDto temp : list) {
						if (seenTime < temp.time) {
							preTime = Math.max(preTime, temp.time);
							temp.read = false;
							ContantsUtil.hasNormalMessage = true;
							fragment.setNormalTips();
						}
					}

					preference.putLong("PRE_NORMAL_TIME", preTime);
					adapter.notifyDataSetChanged();
				} else {
					// Falls back to a fixed failure text when the server sends no message.
					if (CheckUtil.isNull(result.message)) {
						showTip("获取失败");
					} else {
						showTip(result.message);
					}
				}
			}

		});
	}

	@Override
	public void onStop() {

		super.onStop();
		// Leaving the page clears the static flag and hides the tab marker, so the messages seen
		// here stop counting as new.
		ContantsUtil.hasNormalMessage = false;
		mainActivity.resetMessageLy();
		fragment.setNormalTips();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtil.getNowTime());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one higher than dtos indexes, so position 1 maps to dtos.get(0).
		dtos.get(position - 1).read = true;
		// This local hasMore shadows the paging field. It becomes true if any loaded message is
		// still unread, and the tab marker is cleared only when none is left.
		boolean hasMore = false;
		for (MessageDto dto : dtos) {
			if (!dto.read) {
				hasMore = true;
			}
		}

		if (!hasMore) {
			ContantsUtil.hasNormalMessage = false;
			fragment.setNormalTips();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		longClickAction(dtos.get(position - 1));
		return true;
	}

	private void longClickAction(final MessageDto dto) {
		// The dialog is shared, so each long press replaces its callback with one bound to the
		// pressed message.
		deleteDialog.setCallBack(new AlertDialog.CallBack() {

			@Override
			public void cancel() {

			}

			@Override
			public void callBack() {

				messageDelete(dto);
			}
		});
		deleteDialog.show();
	}

	private void messageDelete(final MessageDto dto) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", dto.id);
		context.addSecRequest(params, ContantsUtil.MESSAGE_DELETE, new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {

				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {
					// The row is dropped locally only after the server reports success. On failure
					// the list is left unchanged.
					dtos.remove(dto);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("isVisibleToUser", "isVisibleToUser");
		if (isVisibleToUser && oncreate) {
			// Coming back to the tab refreshes from the first page, as a pull does.
			preId = null;
			messageList(ContantsUtil.NORMAL_MESSAGE);
		}
	}
}
