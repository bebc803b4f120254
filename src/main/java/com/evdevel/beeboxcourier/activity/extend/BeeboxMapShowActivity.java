/*
 * Lets a courier pick a bee box (a locker terminal) from boxes found near the current location or
 * by keyword, shown both as a list and as markers on a Baidu map. A location fix from AMapUtil
 * feeds initData, and a keyword feeds search; each response replaces allData and showData in
 * place, refreshes the adapter and redraws the markers through addMapPoint. The user can choose a
 * box by tapping a list row, its select button, a marker's info window or a scanned code. Each of
 * these ends the activity with result code 1, carrying terminalID, terminalName, terminalAddress,
 * maxDay and maxRent; a scanned box not in the list returns code 2 with only its ID. MapView
 * lifecycle calls are forwarded from onResume, onPause and onDestroy.
 */
package com.evdevel.beeboxcourier.activity.extend;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.book.BeeboxCaptureActivity;
import com.evdevel.beeboxcourier.activity.book.BeeboxServiceDetailActivity;
import com.evdevel.beeboxcourier.activity.book.adapter.BeeboxServiceAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.BaseListDialog;
import com.evdevel.beeboxcourier.dialog.DistanceDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.SearchBoxDto;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.tool.AMapUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: BeeboxMapShowActivity
 * Description:显示地图上的蜜蜂箱
 */
public class BeeboxMapShowActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {

    private Resources res;
    private ColorStateList dotCsl;
    private ColorStateList beeboxCsl;
    /**
     * Taken from mapView in initActivity; the marker and map click listeners are set on it, and
     * every marker and info window is drawn through it.
     */
    private BaiduMap mBaiduMap; // 地图
    private CoordinateConverter converter;
    @ViewInject(id = R.id.getLocationBtn)
    private ImageButton getLocationBtn;

    @ViewInject(id = R.id.bmapView)
    private MapView mapView;

    @ViewInject(id = R.id.list)
    private ListView list;

    @ViewInject(id = R.id.scanBtn)
    private ImageView scanBtn;//扫一扫寄存框编号

    @ViewInject(id = R.id.distance)
    private TextView distance;//距离

    private DistanceDialog distanceDialog;

    @ViewInject(id = R.id.search_edt)
    private EditText search_edt;//查询的信息

    @ViewInject(id = R.id.searchBtn)
    private TextView searchBtn;//查询按钮

    @ViewInject(id = R.id.radio_group)
    private RadioGroup serviceGroup;

    @ViewInject(id = R.id.list_view)
    private LinearLayout listLayout;//列表view

    @ViewInject(id = R.id.mapViewLy)
    private RelativeLayout mapViewLy;


    /**
     * Built over showData, which is only ever cleared and refilled in place and then followed by
     * notifyDataSetChanged, so the list and the map markers always show the same boxes.
     */
    private BeeboxServiceAdapter adapter;
    private List<SearchBoxDto> allData;
    private List<SearchBoxDto> showData;

    /**
     * Radius sent as the "distance" request parameter; it starts at 2 and is replaced by the
     * integer key of the entry picked in distanceDialog.
     */
    private int distanceData = 2;
    private String url;

    private boolean fromFav = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beebox_map_show);
        distanceDialog = new DistanceDialog(context);

        res = getResources();
        initBackTitle("选择蜜蜂箱");
        serviceGroup.setVisibility(View.GONE);
        // initData posts to this distance endpoint; keyword searches use a separate endpoint
        // inside search.
        url = ContantsUtil.SEARCH_BEEBOX_BY_DISTANCE;
        // initActivity must run first, since it creates the lists and adapter that the initData
        // response fills. If no location fix is stored yet, this initData call only shows the
        // location-failed toast.
        initActivity();
        initData();
    }

    private void initActivity() {
        beeboxCsl = getResources().getColorStateList(R.color.main_color);
        dotCsl = getResources().getColorStateList(R.color.dot_color);
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);

        backBtn.setOnClickListener(this);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("地图");
        rightBtn.setOnClickListener(this);
        distance.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        list.setOnItemClickListener(this);
        getLocationBtn.setOnClickListener(this);
        allData = new ArrayList<>();
        showData = new ArrayList<>();
        adapter = new BeeboxServiceAdapter(context, showData);
        adapter.setOnSelectListner(mOnSelectListener);
        list.setAdapter(adapter);

        // getLocation is asynchronous, so the map is recentered, and possibly the first load runs,
        // only when its callback fires later.
        mBaiduMap = mapView.getMap();
        //获取当前定位并居中显示，放大
        getLocation();

        //点击标记事件，显示蜜蜂箱信息弹框
        mBaiduMap.setOnMarkerClickListener(this);
        //隐藏地图上的弹框
        mBaiduMap.setOnMapClickListener(this);
        // Picking a radius updates the label with the chosen text and reruns the distance search
        // at once.
        distanceDialog.setCall(new BaseListDialog.CallBack() {

            @Override
            public void callBack(int position, String model) {
                // The dialog model's key is a string, parsed here as an int; a key that is not
                // numeric would make Integer.valueOf throw.
                distanceData = Integer.valueOf(distanceDialog.getModel(position).key);
                distance.setText(model);
                initData();
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box triggers a reload, which brings back the distance results
                // after a keyword search; typed text waits for the search button.
                String key = search_edt.getText().toString().trim();
                if (CheckUtil.isNull(key)) {
                    initData();
                }
            }
        });

    }

    //查询寄物蜜蜂箱，根据距离
    private void initData() {
        // The request needs both coordinates, so without a stored fix nothing is sent and the
        // current list stays as it is.
        if (AMapUtil.getInstance().getGeoLat() == null || AMapUtil.getInstance().getGeoLng() == null) {
            showToast("定位失败");
            return;
        }
        // The dialog is dismissed only inside the success listener shown here.
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("distance", distanceData);
        params.put("latitude", AMapUtil.getInstance().getGeoLat());
        params.put("longitude", AMapUtil.getInstance().getGeoLng());
        // The response must wrap a CommentResult whose data is a JSON list of SearchBoxDto.
        addSecRequest(params, url, new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult response) {
                loading.dismiss();
                Log.e("查询searchBox response = ", response.toString());
                List<ServiceDto> services = new ArrayList<>();
                CommentResult res = response.get(CommentResult.class);
                if (res.checkStatusOk()) {
                    List<SearchBoxDto> newDtos = res.get(new TypeToken<List<SearchBoxDto>>() {
                    });
                    // An empty or missing result keeps the previous list and markers and only
                    // shows a toast.
                    if (newDtos == null || newDtos.size() == 0) {
                        showToast(getString(R.string.null_terminal_searched));
                    } else {
                        // Both lists are cleared before adding, so duplicates from an earlier
                        // response cannot pile up.
                        allData.clear();
                        showData.clear();
                        allData.addAll(newDtos);
                        showData.addAll(newDtos);
                        adapter.notifyDataSetChanged();
                        addMapPoint();
                    }
                } else {
                    // A failed status shows the server's message, or the generic nothing-found
                    // text when that message is empty.
                    if (CheckUtil.isNull(res.message)) {
                        showToast(getString(R.string.null_terminal_searched));
                    } else {
                        showToast(res.message);
                    }
                }
            }
        });
    }


    /**
     * 坐标转换，当前直接返回原坐标
     */
    private LatLng converter(LatLng point) {
        return point;
    }

    private void addMapPoint() {
        // clear removes every overlay, including the user's own marker, so the person marker is
        // redrawn first and then one marker is added for each box in showData.
        mBaiduMap.clear();
        addPersonPoint();
        addPoint(R.drawable.map_point_beebox);
    }

    /**
     * 地图上添加标记
     */
    private void addPoint(int mapPoint) {
        // 定义Maker坐标点
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(mapPoint);
        // One shared bitmap serves all markers; each marker carries its dto so that onMarkerClick
        // can rebuild the box's details without a lookup.
        for (SearchBoxDto dto : showData) {
            Bundle bundle = new Bundle();
            // The key "service" must match the one read back in onMarkerClick.
            bundle.putSerializable("service", dto);
            LatLng point = new LatLng(dto.latitude, dto.longitude);
            if (mapPoint == R.drawable.map_point_dot) {
                point = converter(point);
            }
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        }
    }

    /**
     * 地图上添加自己位置标记
     */
    private void addPersonPoint() {
        // This marker gets no extraInfo, so tapping it is ignored by the null-bundle check in
        // onMarkerClick.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_point);
        if (AMapUtil.getInstance().getGeoLat() == null || AMapUtil.getInstance().getGeoLng() == null) {
            showToast("定位失败");
        } else {
            LatLng point = new LatLng(AMapUtil.getInstance().getGeoLat(), AMapUtil.getInstance().getGeoLng());
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        }

    }

    /**
     * 地图标记点击事件
     */
    @Override
    public boolean onMarkerClick(Marker mark) {
        // Only box markers carry a bundle, so a tap on the user's own marker skips the info
        // window.
        Bundle bundle = mark.getExtraInfo();
        if (bundle != null) {
            final SearchBoxDto dto = (SearchBoxDto) bundle.getSerializable("service");
            // The window view is inflated fresh on each tap and shows the box's name, tinted with
            // the main color, and its address.
            View view = getLayoutInflater().inflate(R.layout.item_beebox_select_map_view, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(dto.terminalName);
            TextView address = (TextView) view.findViewById(R.id.address);
            address.setText(dto.location);
            icon.setImageResource(R.drawable.beebox);
            name.setTextColor(beeboxCsl);
            TextView selectBtn = (TextView) view.findViewById(R.id.selectBtn);
            // The select button forwards to the whole view's click handler, so both paths return
            // the same result.
            selectBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    view.performClick();
                }
            });
            // Builds the same result as onItemClick, code 1 with five extras, but reads them from
            // the dto captured from this marker rather than from showData.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("terminalID", dto.terminalNo);
                    intent.putExtra("terminalName", dto.terminalName);
                    intent.putExtra("terminalAddress", dto.location);
                    intent.putExtra("maxDay", dto.maxDay);
                    intent.putExtra("maxRent", dto.maxRent);
                    setResult(1, intent);
                    finish();
                }
            });

            //创建InfoWindow展示的view
            LatLng pt = new LatLng(dto.latitude, dto.longitude);
            // The third argument is the window's vertical offset from pt, the box's own
            // coordinates.
            InfoWindow mInfoWindow = new InfoWindow(view, pt, -47);
            //显示InfoWindow
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The static flag is set elsewhere; it is reset after the reload so that the refresh
        // happens only once.
        if (BeeboxServiceDetailActivity.refresh) {
            initData();
            BeeboxServiceDetailActivity.refresh = false;
        }
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // MapView is paused before super and destroyed before super in onDestroy, while it is
        // resumed after super in onResume.
        mapView.onPause();
        super.onPause();
    }

    /**
     * A select button in a row acts like a tap on that row, found by the service's index in
     * showData.
     */
    private BeeboxServiceAdapter.OnSelectListener mOnSelectListener = new BeeboxServiceAdapter.OnSelectListener() {

        @Override
        public void onSelectButtonClick(SearchBoxDto service) {
            onItemClick(list, null, showData.indexOf(service), 0);
        }
    };

    /**
     * 单击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_backBtn:
                finish();
                break;
            // An empty trimmed keyword falls back to the distance search; anything else goes to
            // the keyword endpoint.
            case R.id.searchBtn:
                String key = search_edt.getText().toString().trim();
                if (CheckUtil.checkEquels(key, "")) {
                    initData();
                } else {
                    search(key);
                }
                break;
            case R.id.titlebar_rightBtn:
                // The button label names the view it will switch to. It starts as "地图" while the
                // list is visible, and tapping it shows the map and changes the label to "列表".
                if (listLayout.getVisibility() == View.VISIBLE) {
                    mapViewLy.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    rightBtn.setText("列表");
                } else {
                    mapViewLy.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    rightBtn.setText("地图");
                }
                break;
            case R.id.scanBtn://跳至扫一扫寄物框编码
                // Request code 1. The capture activity's reply is handled in onActivityResult by
                // its result code, RESULT_OK or 2.
                startForResult(null, 1, BeeboxCaptureActivity.class);
                break;
            // addMapPoint redraws right away with the fix stored before this call; the new fix
            // only recenters the map when its callback arrives.
            case R.id.getLocationBtn:
                getLocation();
                addMapPoint();
                break;
            case R.id.distance:
                distanceDialog.show();
                break;

            default:

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes showData, the same list the adapter shows, so the extras match the row
        // that was tapped.
        Intent intent = new Intent();
        intent.putExtra("terminalID", showData.get(position).terminalNo);
        intent.putExtra("terminalName", showData.get(position).terminalName);
        intent.putExtra("terminalAddress", showData.get(position).location);
        intent.putExtra("maxDay", showData.get(position).maxDay);
        intent.putExtra("maxRent", showData.get(position).maxRent);
        // Result code 1 with these five extras is the contract shared by the list, the info window
        // and a matched scan.
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Destroying the MapView before super releases the map along with the activity.
        mapView.onDestroy();
        super.onDestroy();
    }

    //自定位并居中显示
    private void getLocation() {
        // Without an earlier fix the first load finds nothing to search around; it runs on this fix.
        final boolean located = AMapUtil.getInstance().getGeoLat() != null && AMapUtil.getInstance().getGeoLng() != null;
        // The callback first stops further updates, so each call gives a single fix, then
        // recenters the map on it at zoom level 15.
        AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {

            @Override
            public void callBack(boolean state) {
                AMapUtil.getInstance().stopLocation();
                if (AMapUtil.getInstance().getGeoLat() == null || AMapUtil.getInstance().getGeoLng() == null) {
                    showToast("定位失败");
                } else {
                    //得到当前定位的坐标
                    LatLng cenpt = new LatLng(AMapUtil.getInstance().getGeoLat(), AMapUtil.getInstance().getGeoLng());
                    //定义地图状态
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(cenpt)
                            .zoom(15)
                            .build();
                    //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    //改变地图状态
                    mBaiduMap.setMapStatus(mMapStatusUpdate);
                    // located was captured before startLocation ran, so a later button press does
                    // not trigger a second load.
                    if (!located) {
                        initData();
                    }
                }
            }
        });
    }

    /**
     * 地图点击事件，隐藏弹框
     */
    @Override
    public void onMapClick(LatLng point) {
        // Tapping empty map closes any open marker info window.
        mBaiduMap.hideInfoWindow();
    }

    /**
     * 地图POI点击事件
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // POI taps are not handled and are left to the map.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, the capture activity returned a full ServiceDto. Its id, name and
        // address are passed on with code 1, but without maxDay or maxRent.
        if (resultCode == RESULT_OK) {
            ServiceDto service = (ServiceDto) data.getExtras().getSerializable("service");
            Intent intent = new Intent();
            intent.putExtra("terminalID", service.id);
            intent.putExtra("terminalName", service.name);
            intent.putExtra("terminalAddress", service.address);
            setResult(1, intent);
            finish();
        } else if (resultCode == 2) {
            // With code 2 only a terminal ID comes back; it is matched against terminalNo of the
            // boxes in showData.
            String terminalID = data.getExtras().getString("terminalID");
            // BookBeeboxFragment acts on result code 1 only, with the locker's name and limits: a
            // scanned locker that is in the list is returned as a pick from the list.
            for (int i = 0; i < showData.size(); i++) {
                if (CheckUtil.checkEquels(showData.get(i).terminalNo, terminalID)) {
                    onItemClick(list, null, i, i);
                    return;
                }
            }
            // No listed box matched, so only the scanned ID is passed on, under result code 2.
            Intent intent = new Intent();
            intent.putExtra("terminalID", terminalID);
            setResult(2, intent);
            finish();
        }
    }

    /**
     * Runs the keyword endpoint with no location parameters; its response updates the list and map
     * exactly as initData's does.
     */
    private void search(String key) {
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", key);
        addSecRequest(params, ContantsUtil.SEARCH_BEEBOX_BY_KEYWORD, new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult response) {
                loading.dismiss();
                Log.e("关键字查询searchBox response = ", response.toString());

                CommentResult res = response.get(CommentResult.class);
                if (res.checkStatusOk()) {
                    List<SearchBoxDto> newDtos = res.get(new TypeToken<List<SearchBoxDto>>() {
                    });
                    // As in initData, a keyword with no matches leaves the earlier results on
                    // screen.
                    if (newDtos == null || newDtos.size() == 0) {
                        showToast(getString(R.string.null_terminal_searched));
                    } else {
                        allData.clear();
                        showData.clear();
                        allData.addAll(newDtos);
                        showData.addAll(newDtos);
                        adapter.notifyDataSetChanged();
                        addMapPoint();
                    }
                } else {
                    if (CheckUtil.isNull(res.message)) {
                        showToast(getString(R.string.null_terminal_searched));
                    } else {
                        showToast(res.message);
                    }
                }
            }
        });
    }

}
