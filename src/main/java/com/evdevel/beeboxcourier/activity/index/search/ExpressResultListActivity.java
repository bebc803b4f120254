/*
 * Shows the packages found by a search, decoded from a JSON array passed in the launching intent,
 * and opens a detail screen for a tapped row. onCreate decodes the list, writes the search tip and
 * switches to an empty-result layout when nothing was found. initActivity then hands the same list
 * to the row adapter and wires the click listeners. A row tap reads that list by position and
 * forwards the package to ExpressDetailActivity in a Bundle.
 */
package com.evdevel.beeboxcourier.activity.index.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.query.ExpressDetailActivity;
import com.evdevel.beeboxcourier.activity.index.query.adapter.QueryListAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ExpressResultListActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Search hits decoded in onCreate and non-null from then on. The same list instance backs the
     * adapter, so the position given to onItemClick indexes it directly.
     */
    private List<PackageInfoDto> dtos;
    private QueryListAdapter adapter;
    private Resources res;

    private @ViewInject(id = R.id.listSL)
    ScrollView listSL;
    private @ViewInject(id = R.id.queryList)
    ListView queryList;
    private @ViewInject(id = R.id.emptyLy)
    LinearLayout emptyLy;
    private @ViewInject(id = R.id.content)
    TextView contentTv;
    private @ViewInject(id = R.id.search_scanner_btn)
    ImageButton search_scanner_btn;

    private @ViewInject(id = R.id.expressSearchEdt)
    EditText expressSearchEdt;
    private @ViewInject(id = R.id.searchTipsTv)
    TextView searchTipsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_result_layout);

        res = getResources();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String content = bundle.getString("PackageInfoDtos");
            // A missing or empty JSON extra gives an empty list without parsing, so the size check
            // below and the adapter both receive a list.
            if (CheckUtil.isNull(content)) {
                dtos = new ArrayList<PackageInfoDto>();
            } else {
                dtos = JsonUtil.fromJson(content, new TypeToken<ArrayList<PackageInfoDto>>() {
                }.getType());
            }
            // The variable is reused for the search term, which fills both the tip line and the
            // empty-result message.
            content = bundle.getString("searchContent");
            searchTipsTv.setText(String.format(res.getString(R.string.search_tips_text), content));
            // With zero hits the scrolling list is hidden and the empty layout shown instead. Its
            // text comes from the search_null_text format with the search term filled in.
            if (dtos.size() == 0) {
                listSL.setVisibility(View.GONE);
                emptyLy.setVisibility(View.VISIBLE);
                String text = res.getString(R.string.search_null_text);
                text = String.format(text, content);
                contentTv.setText(text);
            }
        } else {
            // Without extras the list is empty, but the tip and the empty layout are left as the
            // layout defines them.
            dtos = new ArrayList<PackageInfoDto>();
        }

        initTitleBar("");
        initActivity();
    }

    private void initActivity() {
        // Must run after onCreate has assigned dtos, since the adapter is built on that list.
        adapter = new QueryListAdapter(context, dtos);
        adapter.setNeedImgView(false);

        search_scanner_btn.setOnClickListener(this);
        queryList.setOnItemClickListener(this);
        queryList.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped package travels as a Serializable extra together with the detail screen's
        // title string, through the base activity's startActivity helper.
        PackageInfoDto dto = dtos.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("title", res.getString(R.string.express_detail_title_text));
        bundle.putSerializable("PackageInfoDto", dto);

        startActivity(bundle, ExpressDetailActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
