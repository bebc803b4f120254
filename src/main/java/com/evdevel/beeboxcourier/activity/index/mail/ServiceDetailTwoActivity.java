/*
 * Shows one service point, passed in as a serialized BeeboxServiceDto under "service", with its
 * name, address and box counts, and lets the courier pick it, navigate to it or change whether it
 * is a favourite. onCreate reads the extras and, only when they are present, wires the buttons and
 * sends two requests: searchBox fills the per-size counts and favList marks whether the point is
 * already a favourite. Tapping the favourite button only flips its label. The server is updated on
 * leaving, by the back key or the title-bar back button, which compare that label with isContains
 * and then raise the static refresh flag.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.BNavigatorActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.FavBeeboxDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.beebox.BeeboxDto;
import com.evdevel.beeboxcourier.dto.beebox.BoxDto;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基站详情
 */
public class ServiceDetailTwoActivity extends BasicActivity implements
        View.OnClickListener {

    /**
     * Set to true whenever leaving this screen sends a favourite save or delete request. Nothing
     * in this class sets it back to false.
     */
    public static boolean refresh = false;

    /**
     * Becomes true only when favList finds this terminal among the server's favourites. On exit it
     * is compared with the button label, so a request is sent only when the wanted state differs
     * from the server's.
     */
    private boolean isContains = false;

    @ViewInject(id = R.id.use_btn)
    private Button userBtn;

    @ViewInject(id = R.id.name)
    private TextView name;

    @ViewInject(id = R.id.address)
    private TextView address;

    @ViewInject(id = R.id.phone)
    private TextView phone;

    @ViewInject(id = R.id.map_btn)
    private Button mapBtn;

    @ViewInject(id = R.id.map_btn_two)
    private Button mapBtnTwo;

    @ViewInject(id = R.id.fav_btn)
    private Button favBtn;

    private ServiceDto service;

    private BeeboxServiceDto serviceInfo;

    // 资源文件
    private Resources res;

    private ColorStateList beeboxCsl;
    private ColorStateList dotCsl;

    @ViewInject(id = R.id.superTv)
    private TextView superTv;

    @ViewInject(id = R.id.bigTv)
    private TextView bigTv;

    @ViewInject(id = R.id.midTv)
    private TextView midTv;

    @ViewInject(id = R.id.minTv)
    private TextView minTv;

    /**
     * Format template where %1$s is a box count, shown in orange and followed by a grey unit
     * character. For example, String.format(html, "3") renders an orange 3.
     */
    private String html = "<html><body><font color=\"#e39409\">%1$s</font>"
            + "<font color=\"#939393\">个</font></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail_two);
        res = getResources();
        // Colour lists for the name text, chosen in onCreate from the title extra.
        beeboxCsl = res.getColorStateList(R.color.main_color);
        dotCsl = res.getColorStateList(R.color.dot_color);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            this.serviceInfo = (BeeboxServiceDto) bundle
                    .getSerializable("service");
            // Either flag on its own hides the select button, so a point opened from the map or
            // from favourites cannot be returned as a choice.
            if (bundle.getBoolean("fromMap", false)) {
                userBtn.setVisibility(View.GONE);
            }

            if (bundle.getBoolean("fromFav", false)) {
                userBtn.setVisibility(View.GONE);
            }

            String title = bundle.getString("title");

            // The title extra only picks the name colour: the bee box detail title gives the main
            // colour and any other title, including none, gives the dot colour. The bar itself
            // always shows fixed text.
            if (CheckUtil.checkEquels(title, res
                    .getString(R.string.bee_box_detail))) {
                name.setTextColor(beeboxCsl);
            } else {
                name.setTextColor(dotCsl);
            }
            initTitleBar("周边服务点", false);
            initActivity();
        } else {
            // Without extras no listeners are set and no request is sent, so the buttons do
            // nothing and the DTOs stay empty.
            this.service = new ServiceDto();
            this.serviceInfo = new BeeboxServiceDto();
        }

    }

    /**
     * Needs serviceInfo to be non-null, because its terminalId feeds both requests and its fields
     * feed the labels.
     */
    private void initActivity() {
        userBtn.setOnClickListener(this);
        mapBtn.setOnClickListener(this);
        favBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mapBtnTwo.setOnClickListener(this);

        name.setText(serviceInfo.terminalName);
        address.setText(String.format(res.getString(R.string.beebox_address),
                serviceInfo.location));
        // The phone line is filled with an empty string, so only the label from the format
        // resource appears.
        phone.setText(String.format(res.getString(R.string.beebox_phone), ""));

        // Outside the user app a point can be neither selected nor made a favourite.
        if (!isUserApp()) {
            userBtn.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
        }

        // Every size starts at 0, so a size missing from the searchBox response still shows a
        // count.
        superTv.setText(Html.fromHtml(String.format(html, "0")));
        bigTv.setText(Html.fromHtml(String.format(html, "0")));
        midTv.setText(Html.fromHtml(String.format(html, "0")));
        minTv.setText(Html.fromHtml(String.format(html, "0")));

        // Both requests are asynchronous and may answer in either order. favList shows the loading
        // dialog, which its own response dismisses.
        searchBox(serviceInfo.terminalId);
        favList("1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_btn:
                // The coordinates are stored as strings. Double.parseDouble throws on a null or
                // non-numeric value, and nothing catches that here.
                BNavigatorActivity.startBNavigator(context,
                        serviceInfo.terminalName,
                        Double.parseDouble(serviceInfo.latitude),
                        Double.parseDouble(serviceInfo.longitude), serviceInfo);
                break;

            // The second map button starts the same navigation with the same arguments.
            case R.id.map_btn_two:
                BNavigatorActivity.startBNavigator(context,
                        serviceInfo.terminalName,
                        Double.parseDouble(serviceInfo.latitude),
                        Double.parseDouble(serviceInfo.longitude), serviceInfo);

                break;

            case R.id.use_btn:
                // The button label is the only signal that the box is unusable. Any other label
                // returns the place to the caller as a ServiceDto under "service".
                if (!CheckUtil.checkEquels(userBtn.getText(),
                        res.getString(R.string.unuser_able))) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // A fresh ServiceDto is built on each tap, mapping terminalId, terminalName
                    // and location to id, name and address.
                    service = new ServiceDto();
                    service.id = serviceInfo.terminalId;
                    service.name = serviceInfo.terminalName;
                    service.address = serviceInfo.location;
                    bundle.putSerializable("service", service);
                    intent.putExtras(bundle);
                    finishResult(intent);
                } else {
                    showToast("该箱暂不可用，请选择其它蜜蜂箱");
                }
                break;
            case R.id.fav_btn:
                // An empty ContantsUtil.userPhone is treated as not logged in, and the label is
                // left unchanged.
                if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                    showToast("请先登录");
                } else {
                    // Only the label and background change here; no request is sent until the
                    // screen is left.
                    if (CheckUtil.checkEquels(favBtn.getText(),
                            res.getString(R.string.fav))) {
                        favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
                        favBtn.setText(res.getString(R.string.cancel_fav));
                    } else {
                        favBtn.setBackgroundResource(R.drawable.button_bg);
                        favBtn.setText(res.getString(R.string.fav));
                    }
                }
                break;
            // The title-bar back button runs the same favourite check as onBackPressed, then
            // finishes.
            case R.id.titlebar_backBtn:
                // The cancel_fav label means the user wants the point as a favourite: it is saved
                // only if the server does not have it yet. Any other label deletes it, but only if
                // the server had it. The request is queued and finish runs without waiting for the
                // response.
                if (CheckUtil.checkEquels(favBtn.getText(),
                        res.getString(R.string.cancel_fav))) {
                    if (!isContains) {
                        favBtn(serviceInfo.terminalId, "1");
                        refresh = true;
                    }
                } else {
                    if (isContains) {
                        favDelete(serviceInfo.terminalId, "1");
                        refresh = true;
                    }
                }
                finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (CheckUtil.checkEquels(favBtn.getText(),
                res.getString(R.string.cancel_fav))) {
            if (!isContains) {
                favBtn(serviceInfo.terminalId, "1");
                refresh = true;
            }
        } else {
            if (isContains) {
                favDelete(serviceInfo.terminalId, "1");
                refresh = true;
            }
        }

        // Runs after the save or delete request is queued, so the screen closes before any result
        // arrives.
        super.onBackPressed();
    }

    /**
     * Sends the terminal id as "oid" together with the favourite type to FAV_SAVE. Only a failed
     * status gives feedback, as a toast.
     */
    private void favBtn(String oid, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("oid", oid);
        params.put("type", type);

        addSecRequest(params, ContantsUtil.FAV_SAVE,
                new Response.Listener<JsonResult>() {

                    @Override
                    public void onResponse(JsonResult response) {
                        CommentResult result = response.get(CommentResult.class);
                        if (!result.checkStatusOk()) {
                            showToast("收藏失败");
                        }
                    }
                });
    }

    /**
     * Mirrors favBtn against FAV_DEL, with its own failure toast.
     */
    private void favDelete(String oid, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("oid", oid);

        addSecRequest(params, ContantsUtil.FAV_DEL,
                new Response.Listener<JsonResult>() {

                    @Override
                    public void onResponse(JsonResult response) {
                        CommentResult result = response.get(CommentResult.class);
                        if (!result.checkStatusOk()) {
                            showToast("取消失败");
                        }
                    }
                });
    }

    /**
     * Fetches the favourites of the given type, always "1" here, and looks for this terminal among
     * them. If the status is not OK, the loading dialog is dismissed and nothing else changes.
     */
    private void favList(String type) {
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);

        addSecRequest(params, ContantsUtil.FAV_LIST,
                new Response.Listener<JsonResult>() {

                    @Override
                    public void onResponse(JsonResult response) {
                        loading.dismiss();
                        CommentResult result = response.get(CommentResult.class);

                        if (result.checkStatusOk()) {
                            List<FavBeeboxDto> list = result
                                    .get(new TypeToken<ArrayList<FavBeeboxDto>>() {
                                    });
                            for (FavBeeboxDto dto : list) {
                                // Entries whose object is null are skipped. The first entry whose
                                // object id equals terminalId greys the button, shows the has_fav
                                // label, sets isContains and stops the scan.
                                if (dto.object != null
                                        && CheckUtil.checkEquels(dto.object._id,
                                                serviceInfo.terminalId)) {
                                    favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
                                    favBtn.setText(res
                                            .getString(R.string.has_fav));
                                    isContains = true;
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks SEARCH_BOX for this terminal and reads only the first BeeboxDto returned. If the list
     * is empty or the status is not OK, the zero counts stay.
     */
    private void searchBox(String oid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", oid);

        addSecRequest(params, ContantsUtil.SEARCH_BOX,
                new Response.Listener<JsonResult>() {

                    @Override
                    public void onResponse(JsonResult response) {
                        CommentResult result = response.get(CommentResult.class);

                        if (result.checkStatusOk()) {
                            List<BeeboxDto> beeboxDtoList = result
                                    .get(new TypeToken<ArrayList<BeeboxDto>>() {
                                    });
                            if (beeboxDtoList != null
                                    && beeboxDtoList.size() > 0) {
                                BeeboxDto beeboxDto = beeboxDtoList.get(0);
                                // Each box's kind string selects one counter and unknown kinds are
                                // ignored. If two boxes share a kind, the later one overwrites the
                                // earlier count. "" + boxNum turns the number into the string that
                                // %1$s takes.
                                for (BoxDto boxDto : beeboxDto.boxes) {
                                    if (CheckUtil.checkEquels(boxDto.kind, "大")) {
                                        bigTv.setText(Html.fromHtml(String
                                                .format(html,
                                                        ""
                                                                + boxDto.boxNum)));
                                    } else if (CheckUtil.checkEquels(boxDto.kind, "中")) {
                                        midTv.setText(Html.fromHtml(String
                                                .format(html,
                                                        ""
                                                                + boxDto.boxNum)));
                                    } else if (CheckUtil.checkEquels(boxDto.kind, "小")) {
                                        minTv.setText(Html.fromHtml(String
                                                .format(html,
                                                        ""
                                                                + boxDto.boxNum)));
                                    } else if (CheckUtil.checkEquels(boxDto.kind, "超大")) {
                                        superTv.setText(Html.fromHtml(String
                                                .format(html,
                                                        ""
                                                                + boxDto.boxNum)));
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
