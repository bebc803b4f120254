/*
 * Shows a paged, pull-to-refresh list of orders that can be filtered by a start and an end date.
 * Every load goes through getOrderList, which sends the page number, the page size and any
 * non-empty date filters. On an OK response it either replaces the list (page 1) or appends to it,
 * then advances the shared pageNo field. Pull-to-refresh, the adapter callback and the search
 * button restart from page 1, while load-more reuses the already advanced pageNo. A "refresh"
 * broadcast only flags a change, and onResume then reloads if the fragment is visible.
 */
package com.evdevel.beeboxcourier.activity.book;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.book.adapter.QueryOrderAdapter;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.OrderListDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.evdevel.beeboxcourier.widget.listview.PullRefListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Broadcast action that marks the order data as changed; the receiver only sets statusChange,
     * and the reload waits for onResume.
     */
    private static final String REFRESH = "refresh";
    @ViewInject(id = R.id.startTimeEdt)
    private EditText startTimeEdt;
    @ViewInject(id = R.id.endTimeEdt)
    private EditText endTimeEdt;
    @ViewInject(id = R.id.startTimeSelectBtn)
    private ImageView startTimeSelectBtn;
    @ViewInject(id = R.id.endTimeSelectBtn)
    private ImageView endTimeSelectBtn;
    @ViewInject(id = R.id.searchBtn)
    private TextView searchBtn;

    @ViewInject(id = R.id.list)
    private PullRefListView listView;
    private QueryOrderAdapter adapter;
    private List<OrderListDto> data;

    /**
     * Initial date for both pickers, shared by them. monthOfYear is zero-based like
     * Calendar.MONTH, so the month typed in a date box is reduced by 1 before it is stored here.
     */
    private int year = 0;// 年
    private int monthOfYear = 0;// 月
    private int dayOfMonth = 0;// 日

    private RefreshReceiver refreshReceiver;

    /**
     * False until the first response arrives. While false, getOrderList shows the activity's
     * loading dialog and the response dismisses it; after that, loads use the list's own refresh
     * indicator instead.
     */
    private boolean oncreate = false;

    /**
     * Date filters as last committed by the search button; the date boxes can change without
     * affecting requests until search is pressed.
     */
    private String startTime="";
    private String endTime="";

    private int index = 1;//当前tab标号

    /**
     * Next page to request. Each OK response increments it, so after page 1 loads it is 2 and
     * load-more asks for page 2.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean hasMore = false;//是否有下一页

    /**
     * Set by RefreshReceiver and cleared by every response; onResume reloads only while it is
     * true.
     */
    private boolean statusChange = false;//是否有状态改变，刷新数据

    /**
     * Stores the tab number under "index", which initView reads back from the arguments.
     */
    public static QueryOrderFragment getInstance(int index ){
        QueryOrderFragment fragment = new QueryOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        data = new ArrayList<OrderListDto>();
        adapter = new QueryOrderAdapter(context, data);
        // Lets the adapter request a full reload from page 1, which replaces the current list.
        adapter.setCallback(new QueryOrderAdapter.Callback() {
            @Override
            public void callback() {//刷新列表
                pageNo = 1;
                hasMore = true;
                getOrderList(pageNo,pageSize);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_list_layout,
                container, false);
        fieldView(view);
        initView(view);
        registerReceiver();
        return view;
    }

    private void initView(View view) {
        startTimeSelectBtn.setOnClickListener(this);
        endTimeSelectBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Load-more starts disabled and is enabled only once a response returns a full page.
        listView.setPullLoadEnable(false);
        hasMore = false;
        listView.setXListViewListener(new PullRefListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageNo = 1;
                hasMore = true;
                getOrderList(pageNo, pageSize);
            }

            @Override
            public void onLoadMore() {
                getOrderList(pageNo, pageSize);
            }
        });
        listView.setRefreshTime(DateUtil.getNowTime());
        index = getArguments().getInt("index");
        // The first request asks for pageNo 1 and, since oncreate is still false, shows the
        // loading dialog.
        getOrderList(pageNo,pageSize);
    }


    //注册接收广播
    private void registerReceiver(){
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the user-visible hint is set and a broadcast has flagged a change
        // since the last response.
        if (getUserVisibleHint()){
            Log.e("getUserVisibleHint","getUserVisibleHint");
            if (statusChange){//状态没有改变时不用刷新数据
                pageNo = 1;
                hasMore = false;
                getOrderList(pageNo,pageSize);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, which runs again for a new view.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        Bundle bundle = new Bundle();
        // Subtracts 1 from the list position to get the data index, so row 1 maps to data entry 0.
        bundle.putString("orderId", data.get(position - 1).orderId);
        startActivity(bundle, BookBeeboxOrderDetailActivity.class);

    }

    private boolean isLoading = false;

    /** 获取订单列表 */
    private void getOrderList(final int pageNo, int pageSize) {
        // pageNo here is the parameter, a snapshot of the field at call time; the response
        // compares against this snapshot, not against the field it later increments.
        if (!oncreate) {
            ((BasicActivity) context).loading.show();
        } else {
            listView.onListRefresh();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        // Date filters are added only when CheckUtil.isNull reports them non-empty.
        if (!CheckUtil.isNull(startTime)) {
            params.put("startTime", startTime);
        }
        if (!CheckUtil.isNull(endTime)) {
            params.put("endTime", endTime);
        }

        context.addSecRequest(params, ContantsUtil.GET_ORDER_LIST,
                new Response.Listener<JsonResult>() {

                    @Override
                    public void onResponse(JsonResult response) {
                        Log.e("查询列表response = ", response.toString());

                        // Stops both the refresh and the load-more indicators before the status is
                        // checked, so they stop on failure as well.
                        onLoad();
                        isLoading = false;
                        statusChange = false;
                        if (!oncreate) {
                            ((BasicActivity) context).loading.dismiss();
                            oncreate = true;
                        }

                        CommentResult result = response
                                .get(CommentResult.class);
                        if (result.checkStatusOk()){
                            List<OrderListDto> list = result
                                    .get(new TypeToken<ArrayList<OrderListDto>>() {
                                    });
                            // Page 1 replaces the list and later pages append. A page of 10 or
                            // more items enables load-more; fewer marks the last page, so for
                            // example 4 items disable it.
                            if (list != null && list.size() != 0) {
                                if (pageNo == 1) {
                                    data.clear();
                                }
                                data.addAll(list);
                                if (list.size() >= 10) {
                                    listView.setPullLoadEnable(true);
                                    hasMore = true;
                                } else {
                                    listView.setPullLoadEnable(false);
                                    hasMore = false;
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                // An empty first page empties the list.
                                if (pageNo == 1) {
                                    data.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                listView.setPullLoadEnable(false);
                                hasMore = false;
                            }
                            // Advances the field even when the page came back empty. It is skipped
                            // only on a failed status, so a failed load-more retries the same
                            // page.
                            QueryOrderFragment.this.pageNo++;
                        } else {
                            // Falls back to a generic failure tip when the server message is
                            // empty.
                            if (CheckUtil.isNull(result.message)) {
                                showTip("查询失败");
                            } else {
                                showTip(result.message);
                            }
                        }
                    }
                });

    }

    

    /**
     * Ends both pull indicators and stamps the refresh time with the current time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtil.getNowTime());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.startTimeSelectBtn:
            showStartDatePickerDialog();
            break;
        case R.id.endTimeSelectBtn:
            // The end date can be picked only after a start date exists, because the end picker
            // compares the two.
            if (CheckUtil.checkEquels(startTimeEdt.getText().toString(), "")){
                showTip("请先选择开始日期");
            } else {
                showEndDatePickerDialog();
            }
            break;
        // Commits the typed dates as the filters and reloads from page 1, replacing the current
        // list.
        case R.id.searchBtn:
            startTime = startTimeEdt.getText().toString();
            endTime = endTimeEdt.getText().toString();
            pageNo = 1;
            getOrderList(pageNo, pageSize);
            break;
        default:
            break;
        }
    }
    
    /**
     * 显示 开始时间日历弹出框
     */
    public void showStartDatePickerDialog() {
        // 得到当前时间
        String date = startTimeEdt.getText().toString();
        // With an empty box the picker opens on today's year and month, with the day one past
        // today. Otherwise the box text is split on "-" into year, month and day; for example,
        // month text "3" becomes monthOfYear 2.
        if (CheckUtil.checkEquels(date, "")) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)+1;
        } else {
            String[] time = date.split("-");
            year = Integer.valueOf(time[0]).intValue();
            monthOfYear = Integer.valueOf(time[1]).intValue()-1;
            dayOfMonth = Integer.valueOf(time[2]).intValue();
        }

        DatePickerFragment datePicker = DatePickerFragment.getInstance(year, monthOfYear, dayOfMonth);
        datePicker.setBack(new DatePickerFragment.CallBack() {
            @Override
            public void callBack(String value) {
                String endTime = endTimeEdt.getText().toString();
                int dayCount = 0;
                // With no end date the choice is taken as is. Otherwise it is kept only if
                // DateUtil.daysBetween from it to the end date is at least 1; a parse failure
                // leaves dayCount at 0, so the choice is rejected.
                if (CheckUtil.checkEquels(endTime, "")) {
                    startTimeEdt.setText(value);
                } else {
                    try {
                        dayCount = DateUtil.daysBetween(value, endTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
        
                    if (dayCount < 1) {
                        showTip("开始日期大于或等于结束日期，请重新选择");
                    } else {
                        startTimeEdt.setText(value);
                    }
                }
            }
        });
        datePicker.show(getChildFragmentManager(), "datePicker");
    }
    
    public void showEndDatePickerDialog() {
        // 得到当前时间
        String date = endTimeEdt.getText().toString();
        // Uses the same initial-date rule as the start picker.
        if (CheckUtil.checkEquels(date, "")) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)+1;
        } else {
            String[] time = date.split("-");
            year = Integer.valueOf(time[0]).intValue();
            monthOfYear = Integer.valueOf(time[1]).intValue()-1;
            dayOfMonth = Integer.valueOf(time[2]).intValue();
        }

        DatePickerFragment datePicker = DatePickerFragment.getInstance(year, monthOfYear, dayOfMonth);
        datePicker.setBack(new DatePickerFragment.CallBack() {
            @Override
            public void callBack(String value) {
                String startTime = startTimeEdt.getText().toString();
                int dayCount = 0;
                // Keeps the choice only when daysBetween from the start date is positive; a parse
                // failure leaves 0 and rejects it.
                try {
                    dayCount = DateUtil.daysBetween(startTime, value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
    
                if (dayCount <= 0) {
                    showTip("结束日期小于或等于开始日期，请重新选择");
                } else {
                    endTimeEdt.setText(value);
                }
            }
        });
        datePicker.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Registered anew for each view in registerReceiver. It only flags the change, and onResume
     * does the reload.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(REFRESH)) {
                statusChange=true;
            }
        }

    }

}
