/*
 * Shows the user's total score and a paged list of score details. On start it sends one request
 * for the total and one for page 1, and each reply's items are appended to the list the adapter
 * holds. When scrolling stops at the bottom, the next page is requested until a page comes back
 * empty. Tapping the rule view opens WebActivity with the score rule content.
 */
package com.evdevel.beeboxcourier.activity.index.integral;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.integral.adapter.IntegralAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.index.ScoreDetailDto;
import com.evdevel.beeboxcourier.dto.index.ScoreDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralActivity extends BasicActivity implements AbsListView.OnScrollListener, View.OnClickListener {
	
	@ViewInject(id = R.id.listView) private ListView listView;
	@ViewInject(id = R.id.integralRuleView) private TextView integralRuleView;
	@ViewInject(id = R.id.scoreTv) private TextView scoreTv;
	private Resources res;
	
	private IntegralAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so appending to it and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	private List<ScoreDetailDto> dtos;
	/**
	 * Number of the last requested page, starting at 1; it is raised by one before each further
	 * request.
	 */
	private int page = 1;
	/**
	 * Set once a page comes back empty; from then on scrolling requests no more pages.
	 */
	private boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_layout);
		initTitleBar("");
		initActivity();
	}

	/**
	 * res is assigned after the requests are sent; it is read only in getRule, which runs on a
	 * click.
	 */
	private void initActivity() {
		dtos = new ArrayList<ScoreDetailDto>();
		adapter = new IntegralAdapter(context, dtos);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		integralRuleView.setOnClickListener(this);
		getScore();
		findItem(page);
		res = getResources();
	}
	
	@SuppressWarnings("unused")
	private void test(int page){
		for(int i = page*20; i < page*20+20;i++){
			ScoreDetailDto dto = new ScoreDetailDto();
			dto.description = ""+i;
			dtos.add(dto);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends the request with no parameters. On an ok status the score is written as text;
	 * otherwise the server message is toasted, or a fixed failure text if the message is empty.
	 */
	private void getScore() {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		addSecRequest(params, ContantsUtil.GET_SCORE, 
				new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
					loading.dismiss();
					CommentResult result = response.get(CommentResult.class);
					if (result.checkStatusOk()) {
						ScoreDto dto = result.get(ScoreDto.class);
						scoreTv.setText(""+dto.score);
					}else{
						if(CheckUtil.isNull(result.message))
							showToast("获取失败");
						else
							showToast(result.message);
					}
				}
			});
	}
	
	/**
	 * Sends the page number as a string under "pageNo". Every reply dismisses the loading dialog,
	 * and a reply without an ok status leaves the list unchanged.
	 */
	private void findItem(int page) {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", "" + page);
		addSecRequest(params, ContantsUtil.FIND_ITEM, 
				new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
					loading.dismiss();
					CommentResult result = response.get(CommentResult.class);
					if (result.checkStatusOk()) {
						if(CheckUtil.isNull(result.content)){
							showToast("null");
						}
						// The anonymous TypeToken subclass carries the full
						// ArrayList<ScoreDetailDto> type to the parser, which a plain class
						// literal cannot do.
						List<ScoreDetailDto> list = result.get(new TypeToken<ArrayList<ScoreDetailDto>>(){});
						// An empty page marks the end; appending its zero items changes nothing.
						if(list.size() == 0){
							isEnd = true;
						}
						dtos.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Paging needs three things: the last row is visible, at least 20 rows are loaded, and
			// no empty page has arrived. With 20 rows, the last position 19 equals getCount()
			// minus 1, so page goes from 1 to 2 and that page is requested; with 19 rows no
			// request is sent.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && dtos.size() >= 20 && !isEnd) {
				// 如果是最后一个Item，则开始加载更多的数据
				page++;
				findItem(page);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.integralRuleView:
			getRule();

			break;

		default:
			break;
		}
	}

	/**
	 * Packs the origin code, the rule title from resources, the content key and the fixed "num"
	 * value into a Bundle that WebActivity receives.
	 */
	private void getRule() {
		Bundle bundle = new Bundle();
		bundle.putInt("from", ContantsUtil.QUESTION);
		bundle.putString("title", res.getString(R.string.integral_rule));
		bundle.putString("content",	ContantsUtil.ANOTHER_QUESTION);
		bundle.putString("num", "jifen");
		startActivity(bundle, WebActivity.class);
	}

}
