/*
 * Shows the courier's favourite parcels, filters them with a search box and sends pending removals
 * when the screen is left. favList fetches FAV_LIST on every onResume and on each pull-to-refresh.
 * It keeps the full result in packageInfoDtos and the displayed subset in showList, which backs
 * the adapter, and search always builds the subset from the full list. Leaving by the back key or
 * the title back button sends one favDelete for each entry that adapter.getDeleteDtos() returns,
 * then closes the screen. The isCreate flag decides whether a load uses the loading dialog or the
 * list's refresh state.
 */
package com.evdevel.beeboxcourier.activity.index.attention;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.attention.adapter.AttentionListAdapter;
import com.evdevel.beeboxcourier.activity.index.query.ExpressDetailActivity;
import com.evdevel.beeboxcourier.activity.index.search.ExpressQueryActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.FavPostDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.evdevel.beeboxcourier.widget.listview.PullRefListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionListActivity extends BasicActivity
        implements AdapterView.OnItemClickListener ,View.OnClickListener{

    @ViewInject(id=R.id.attentionList)
    private PullRefListView listView;
    @ViewInject(id=R.id.attentionSearchEdt)
    private EditText attentionSearchEdt;
    @ViewInject(id=R.id.emptyLy)
    private LinearLayout emptyLy;
    /**
     * showList is what the adapter displays, and packageInfoDtos is the unfiltered result of the
     * last load and the source for every search.
     */
    private List<PackageInfoDto> showList;
    private AttentionListAdapter adapter;
    private List<PackageInfoDto> packageInfoDtos;
    /**
     * While false, the next favList shows the loading dialog. The first response sets it to true,
     * so later pull-to-refresh loads use the list's refresh state instead.
     */
    private boolean isCreate = false;
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attention_list_layout);
        res = getResources();
        // The right title button, labelled 添加, opens ExpressQueryActivity in onClick.
        initTitleBar("添加");
        initActivity();
    }

    private void initActivity() {

        rightBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        packageInfoDtos = new ArrayList<>();
        showList = new ArrayList<>();

        // The adapter is bound to showList, so filtering edits that list in place and then calls
        // notifyDataSetChanged.
        adapter = new AttentionListAdapter(context, showList);

        attentionSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty key restores the whole list, and any other key shows only the search
                // results. For example, key "138" keeps the parcels whose id, or a party's name or
                // phone, contains "138".
                String key = attentionSearchEdt.getText().toString();
                if(CheckUtil.isNull(key)){
                    showList.clear();
                    showList.addAll(packageInfoDtos);
                    adapter.notifyDataSetChanged();
                }else {
                    List<PackageInfoDto> newList = search(key,packageInfoDtos);
                    showList.clear();
                    showList.addAll(newList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemClickListener(this);
        // There is no paging: load-more is off and onLoadMore does nothing, so only
        // pull-to-refresh reloads.
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new PullRefListView.IXListViewListener() {
            //刷新关注列表
            @Override
            public void onRefresh() {
                favList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends one delete request for each entry the adapter reports. The activity closes without
        // waiting for the replies.
        List<PackageInfoDto> deleteDtos = adapter.getDeleteDtos();
        for (PackageInfoDto dto :
                deleteDtos) {
            favDelete(dto.id,"0");
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("title" , res.getString(R.string.attention_detail_text));
        // List positions are one ahead of showList indexes, so position 1 opens showList.get(0).
        bundle.putSerializable("PackageInfoDto" , showList.get(position - 1));
        startActivity(bundle , ExpressDetailActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_backBtn:
                // Same removal step as onBackPressed, for the title bar back button.
                List<PackageInfoDto> deleteDtos = adapter.getDeleteDtos();
                for (PackageInfoDto dto :
                        deleteDtos) {
                    favDelete(dto.id,"0");
                }
                finish();
                break;
            case R.id.titlebar_rightBtn:

                startActivity(null,ExpressQueryActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Resetting the flag makes every return to this screen reload with the loading dialog
        // instead of the refresh state.
        isCreate=false;
        favList();
        super.onResume();
    }

    /**
     *关注的邮件列表
     */
    private void favList() {

        if (!isCreate) {
            loading.show();
        }else{
            listView.onListRefresh();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "0");

        String url = ContantsUtil.FAV_LIST;
        addSecRequest(params, url, new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult response) {

                // Both lists are emptied before the status is checked. A response without an OK
                // status therefore leaves only the empty layout visible.
                packageInfoDtos.clear();
                showList.clear();
                if (!isCreate) {
                    loading.dismiss();
                    isCreate = true;
                }else{
                    onLoad();
                }
                CommentResult result = response.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    List<FavPostDto> list = result.get(new TypeToken<ArrayList<FavPostDto>>(

                    ) {
                    });
                    // A null or empty list shows the empty layout and returns before the adapter
                    // is notified.
                    if (list == null || list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLy.setVisibility(View.VISIBLE);
                        loading.dismiss();

                        return;
                    }
                    for (FavPostDto fav : list) {
                        // The list is made visible on every pass. The check after the loop hides
                        // it again when every entry had a null object.
                        listView.setVisibility(View.VISIBLE);
                        emptyLy.setVisibility(View.GONE);
                        // Favourites without an object are skipped; if none is left, the empty
                        // layout shows after the loop.
                        if(fav.object != null){
                            // Each favourite's object is converted into the PackageInfoDto that
                            // the adapter, search and detail screen use. The same instance goes
                            // into both lists.
                            PackageInfoDto dto = fav.object.toPackageInfoDto();
                            packageInfoDtos.add(dto);
                            showList.add(dto);
                        }

                    }
                    if (packageInfoDtos.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyLy.setVisibility(View.VISIBLE);
                    }
                    // A key still in the search box keeps filtering the reloaded list.
                    String key = attentionSearchEdt.getText().toString();
                    if (!CheckUtil.isNull(key)) {
                        showList.clear();
                        showList.addAll(search(key, packageInfoDtos));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                    emptyLy.setVisibility(View.VISIBLE);
                    loading.dismiss();
                }
            }
        });
    }

    /**
     *删除关注的邮件
     *
     */
    private void favDelete(String oid, String type) {
        // Both callers pass "0" as type, the same type that favList loads, and oid is the parcel
        // id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("oid", oid);

        String url = ContantsUtil.FAV_DEL;
        addSecRequest(params, url, new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult response) {

                CommentResult result = response.get(CommentResult.class);
                // Only a failure is reported, by toast. A success is silent and does not reload
                // the list.
                if (!result.checkStatusOk()) {
                    showToast("删除失败");
                }
            }
        });
    }

    //搜索

    private List<PackageInfoDto> search(String key,List<PackageInfoDto> dtos){
        // Returns a new list and leaves the input unchanged. A dto matches when its id contains
        // key, or when both parties have usernames and either username or either non-null phone
        // contains key.
        List<PackageInfoDto> newList = new ArrayList<PackageInfoDto>();
        for (PackageInfoDto dto : dtos){
                if (dto.id.contains(key)){
                    newList.add(dto);
                }
                // Name and phone matching is tried only when both parties have a username. A
                // missing phone matches nothing.
                if(dto.sender != null && !CheckUtil.isNull(dto.sender.username) && dto.recipient != null && !CheckUtil.isNull(dto.recipient.username)){
                    if(dto.sender.username.contains(key) || dto.recipient.username.contains(key)
                            || (dto.sender.phone != null && dto.sender.phone.contains(key))
                            || (dto.recipient.phone != null && dto.recipient.phone.contains(key))){
                        // This check stops a dto that already matched by id from being added a
                        // second time.
                        if (!newList.contains(dto)){
                            newList.add(dto);
                        }
                    }
                }
        }
        return newList;
    }

    /**
     * 停止加载
     */
    private void onLoad() {
        // Ends a pull-to-refresh: it stops both the refresh and load-more states and stamps the
        // refresh time with the current time.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtil.getNowTime());
    }
}
