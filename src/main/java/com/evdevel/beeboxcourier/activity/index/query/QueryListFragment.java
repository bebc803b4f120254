/*
 * Shows one page of the query screen: the sent packages when the index is 0, the received ones
 * when it is 1, in a pull-to-refresh list loaded through context.addSecRequest. The index comes
 * from the arguments set by getInstance. Each successful response replaces dtos with the server
 * list and copies it into showList, which the adapter displays and QueryListActivity filters. The
 * oncreate flag selects the loading dialog for the first request and the list's refresh header for
 * later ones. Tapping a row opens ExpressDetailActivity with the tapped dto.
 */
package com.evdevel.beeboxcourier.activity.index.query;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.query.adapter.QueryListAdapter;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.evdevel.beeboxcourier.widget.listview.PullRefListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.list)
	private PullRefListView listView;
	
	/**
	 * Stays false until the first response arrives, and the request and response code both branch
	 * on it to show or dismiss context.loading.
	 */
	private boolean oncreate = false;
	
	/**
	 * Public so that QueryListActivity can filter the list; the adapter is built with showList,
	 * and every update clears and refills that list in place rather than assigning a new one.
	 */
	public QueryListAdapter adapter;
	public List<PackageInfoDto> dtos;
	public List<PackageInfoDto> showList;//搜索时实际显示的数据
	
	/**
	 * Stays -1 until onCreate reads the argument, and onRefresh only loads for 0 or 1.
	 */
	private int fragmentIndex = -1;
	private Resources res;

	/**
	 * The index is kept in the arguments Bundle, which the framework restores when the fragment is
	 * re-created.
	 */
	public static QueryListFragment getInstance(int fragmentIndex) {
		QueryListFragment fragment = new QueryListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fragmentIndex", fragmentIndex);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		// A missing argument falls back to 0, the sent list.
		fragmentIndex = getArguments().getInt("fragmentIndex", 0);
		dtos = new ArrayList<>();
		showList = new ArrayList<>();
		adapter = new QueryListAdapter(context, showList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_query_list_layout,
				container, false);
		fieldView(view);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView.setOnItemClickListener(this);
		// 为listView配置适配器
		listView.setAdapter(adapter);
		// Only pull-to-refresh is used, so onLoadMore stays empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new PullRefListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (fragmentIndex == 0) {
					findMySent();
				} else if (fragmentIndex == 1) {
					findMyReceived();
				}
			}
			@Override
			public void onLoadMore() {
			}
		});
		// 获得列表时获得最新的列表数据
		if (fragmentIndex == 0) {
			findMySent();
		} else if (fragmentIndex == 1) {
			findMyReceived();
		}
		listView.setRefreshTime(DateUtil.getNowTime());
	}

	// 每条详情的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// 快递详情标题
		bundle.putString("title",
				res.getString(R.string.express_detail_title_text));
		// 列表有头部，位置需减一
		bundle.putSerializable("PackageInfoDto", showList.get(position - 1));
		startActivity(bundle, ExpressDetailActivity.class);
	}

	// 我寄出的快件
	private void findMySent() {
		// The first load blocks with the dialog, and later loads show the list's own refresh
		// header instead.
		if (!oncreate) {
			context.loading.show();
		} else {
			listView.onListRefresh();
		}
		// No parameters are sent; the endpoint alone selects the sent list.
		Map<String, Object> params = new HashMap<String, Object>();
		context.addSecRequest(params, ContantsUtil.FIND_MY_SENT,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {
						// Mirrors the branch taken when the request was sent, either closing the
						// dialog or stopping the header through onLoad.
						if (!oncreate) {
							context.loading.dismiss();
							oncreate = true;
						} else {
							onLoad();
						}

						CommentResult result = response
								.get(CommentResult.class);
						// A non-ok status leaves dtos and showList as they were, so the old rows
						// stay on screen.
						if (result.checkStatusOk()) {
							List<PackageInfoDto> list = result
									.get(new TypeToken<ArrayList<PackageInfoDto>>() {
									});
							// showList is reset to the full list, so an active search filter is
							// dropped until the search text changes again.
							dtos.clear();
							dtos.addAll(list);
							showList.clear();
							showList.addAll(dtos);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	// 我收到的快件
	private void findMyReceived() {
		// Same flow as findMySent, but against the received-packages endpoint.
		if (!oncreate) {
			context.loading.show();
		} else {
			listView.onListRefresh();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		context.addSecRequest(params, ContantsUtil.FIND_MY_RECEIVED,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {
						if (!oncreate) {
							context.loading.dismiss();
							oncreate = true;
						} else {
							onLoad();
						}

						CommentResult result = response
								.get(CommentResult.class);
						if (result.checkStatusOk()) {
							List<PackageInfoDto> list = result
									.get(new TypeToken<ArrayList<PackageInfoDto>>() {
									});
							dtos.clear();
							dtos.addAll(list);
							showList.clear();
							showList.addAll(dtos);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	//通过寄出电话
	private void findBySender() {
		// Same flow as findMySent, but sends the stored user phone as "phone" to the sender
		// endpoint and writes the reply into the same dtos.
		if (!oncreate) {
			context.loading.show();
		} else {
			listView.onListRefresh();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", ContantsUtil.userPhone);
		context.addSecRequest(params, ContantsUtil.FIND_BY_SENDER,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						if (!oncreate) {
							context.loading.dismiss();
							oncreate = true;
						} else {
							onLoad();
						}

						CommentResult result = response
								.get(CommentResult.class);
						if (result.checkStatusOk()) {
							List<PackageInfoDto> list = result
									.get(new TypeToken<ArrayList<PackageInfoDto>>() {
									});
							dtos.clear();
							dtos.addAll(list);
							showList.clear();
							showList.addAll(dtos);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	//通过收件电话
	private void findByRecipient() {
		// Like findBySender, but against the recipient endpoint.
		if (!oncreate) {
			context.loading.show();
		} else {
			listView.onListRefresh();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", ContantsUtil.userPhone);
		context.addSecRequest(params, ContantsUtil.FIND_BY_RECIPIENT,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {
						if (!oncreate) {
							context.loading.dismiss();
							oncreate = true;
						} else {
							onLoad();
						}
						CommentResult result = response
								.get(CommentResult.class);
						if (result.checkStatusOk()) {
							List<PackageInfoDto> list = result
									.get(new TypeToken<ArrayList<PackageInfoDto>>() {
									});
							dtos.clear();
							dtos.addAll(list);
							showList.clear();
							showList.addAll(dtos);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Resets both the header and the footer, then stamps the header with the current time.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtil.getNowTime());
	}
}
