/*
 * Shows service points or bee boxes near the courier's current location fix, on a map and in a
 * list that share one data set. onCreate picks the endpoint from the "activity" extra and, on the
 * service screen, from the radio group. initData then posts the distance, latitude and longitude,
 * and fills allData. The search box filters allData into showData, which both the ListView adapter
 * and addMapPoint read, so each refresh must refill showData, notify the adapter and redraw the
 * markers. Tapping a list row or a marker's info window opens ServiceDetailTwoActivity for a
 * result, and an OK result is passed on through finishResult.
 */
package com.evdevel.beeboxcourier.activity.extend;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.evdevel.beeboxcourier.activity.extend.adapter.ServiceAdapter;
import com.evdevel.beeboxcourier.activity.index.mail.ServiceDetailTwoActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.BaseListDialog;
import com.evdevel.beeboxcourier.dialog.DistanceDialog;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.tool.AMapUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图服务点列表
 */
public class MapShowActivity extends BasicActivity implements BaiduMap.OnMarkerClickListener, View.OnClickListener, AdapterView.OnItemClickListener, BaiduMap.OnMapClickListener {
    // 列表页
    @ViewInject(id = R.id.list_view)
    private LinearLayout listLayout;

    @ViewInject(id = R.id.list)
    private ListView list;
    /**
     * 列表数据
     **/
    private List<BeeboxServiceDto> showData;

    /**
     * Unfiltered result of the last successful request. search() reads only this list, so clearing
     * the search text restores every item into showData without a new request.
     */
    private List<BeeboxServiceDto> allData;

    /**
     * 地图展示页
     **/
    @ViewInject(id = R.id.mapViewLy)
    private RelativeLayout mapViewLy;

    // 地图
    @ViewInject(id = R.id.bmapView)
    private MapView mapView;
    /**
     * 回到本地位置按钮
     **/
    @ViewInject(id = R.id.getLocationBtn)
    private ImageButton getLocationBtn;
    /**
     * Taken from mapView in initActivity; every marker and map-status call below assumes
     * initActivity has already run.
     */
    private BaiduMap mBaiduMap;

    /**
     * Screen mode. SERVICE_GPS shows the network/bee-box switch and starts on FIND_SERVICE, while
     * BEEBOX_GPS fixes the endpoint to FIND_BEEBOX. The mode stays SERVICE_GPS when the intent
     * carries no extras.
     */
    private int preActivity = ContantsUtil.SERVICE_GPS;

    /**
     * Endpoint that initData posts to; the radio group listener reassigns it before each reload.
     */
    private String url;
    /**
     * Search radius key sent as "distance". It starts at "1" and is replaced by the key of the row
     * picked in distanceDialog, not by the row's display text.
     */
    private String distanceData = "1";
    private DistanceDialog distanceDialog;

    @ViewInject(id = R.id.distance)
    private TextView distance;

    /**
     * Read from the intent and forwarded unchanged to the detail screen on every item or
     * info-window tap.
     */
    private boolean fromFav = false;

    @ViewInject(id = R.id.search_edt)
    private EditText search_edt;

    private ServiceAdapter adapter;

    // 网点/蜜蜂箱切换
    @ViewInject(id = R.id.radio_group)
    private RadioGroup serviceGroup;
    /**
     * Cached so the click handlers can look up detail-screen titles.
     */
    private Resources res;
    private CoordinateConverter converter;
    /**
     * Text colors for the name in the marker info window: main_color for bee boxes and dot_color
     * for service points.
     */
    private ColorStateList beeboxCsl;
    private ColorStateList dotCsl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_show);
        distanceDialog = new DistanceDialog(context);
        res = getResources();

        // Extras are optional. Without them the screen runs in SERVICE_GPS mode with fromFav
        // false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            preActivity = bundle.getInt("activity", ContantsUtil.SERVICE_GPS);
            fromFav = bundle.getBoolean("fromFav");
        }
        if (preActivity == ContantsUtil.SERVICE_GPS) {
            initBackTitle("周边服务");
            serviceGroup.setVisibility(View.VISIBLE);
            // Switching between network and bee box swaps the endpoint and reloads at once. The
            // checked id is also read later to choose marker icons, toast texts, DTO tags and
            // detail titles, so all of these follow the current tab.
            serviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.network:
                            url = ContantsUtil.FIND_SERVICE;
                            initData();
                            break;
                        case R.id.beebox:
                            url = ContantsUtil.FIND_BEEBOX;
                            initData();
                            break;
                    }

                }
            });

            // Initial endpoint for service mode, used until the checked tab changes.
            url = ContantsUtil.FIND_SERVICE;
        } else if (preActivity == ContantsUtil.BEEBOX_GPS) {
            initBackTitle("周边蜜蜂箱");
            serviceGroup.setVisibility(View.GONE);
            url = ContantsUtil.FIND_BEEBOX;
        }

        // initActivity must run before initData, because it creates allData, showData, the adapter
        // and mBaiduMap, which the response handler fills and draws on.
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
        rightBtn.setText("列表");
        rightBtn.setOnClickListener(this);

        distance.setOnClickListener(this);

        list.setOnItemClickListener(this);

        getLocationBtn.setOnClickListener(this);

        // The adapter keeps a reference to showData. Later code therefore clears and refills this
        // same list and calls notifyDataSetChanged instead of assigning a new list.
        allData = new ArrayList<>();
        showData = new ArrayList<>();
        adapter = new ServiceAdapter(context, showData);
        list.setAdapter(adapter);

        mBaiduMap = mapView.getMap();
        // Starts locating before the marker listeners are set. The fix arrives in a callback that
        // recenters the map and, if no fix was stored yet, triggers the first load.
        getLocation();
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);

        // Picking a radius stores the row's key for the request, shows the row text on the button,
        // then reloads from the server. Any current search text is reapplied when the response
        // arrives.
        distanceDialog.setCall(new BaseListDialog.CallBack() {
            @Override
            public void callBack(int position, String model) {
                distanceData = distanceDialog.getModel(position).key;
                distance.setText(model);
                initData();
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filtering is local. A query that is empty after trimming restores every loaded item.
            // Any other text keeps only the items whose name or address contains it; for example,
            // typing part of a street name keeps the points whose location includes it.
            public void afterTextChanged(Editable s) {
                String key = search_edt.getText().toString().trim();
                if (CheckUtil.isNull(key)) {
                    showData.clear();
                    showData.addAll(allData);
                    adapter.notifyDataSetChanged();
                    addMapPoint();
                } else {
                    List<BeeboxServiceDto> newList = search(key);
                    // search never returns null, so only an empty result triggers the toast. The
                    // list and the markers are still replaced with the empty result.
                    if (newList == null || newList.size() == 0) {
                        String message = "";
                        // The not-found message depends on the mode and, in service mode, on the
                        // checked tab.
                        if (preActivity == ContantsUtil.BEEBOX_GPS) {
                            message = "没有查询到蜜蜂箱哦";
                        } else if (preActivity == ContantsUtil.SERVICE_GPS) {
                            if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                                message = "没有查询到蜜蜂箱哦";
                            } else {
                                message = "没有查询到网点哦";
                            }
                        }
                        showToast(message);
                    }


                    showData.clear();
                    showData.addAll(newList);
                    adapter.notifyDataSetChanged();
                    addMapPoint();
                }
            }
        });

    }

    private void initData() {
        // Without a stored fix, no request is sent and the previous data stays on screen.
        // getLocation's callback calls this method again once the first fix arrives.
        if (AMapUtil.getInstance().getGeoLat() == null || AMapUtil.getInstance().getGeoLng() == null) {
            showToast("定位失败");
        } else {
            loading.show();
            Map<String, Object> params = new HashMap<>();
            params.put("distance", distanceData);
            // 向服务器发送当前纬经度
            params.put("latitude", "" + AMapUtil.getInstance().getGeoLat());
            params.put("longitude", "" + AMapUtil.getInstance().getGeoLng());

            addSecRequest(params, this.url, new Response.Listener<JsonResult>() {
                @Override
                public void onResponse(JsonResult response) {
                    loading.dismiss();
                    CommentResult result = response.get(CommentResult.class);
                    if (result.checkStatusOk()) {
                        List<BeeboxServiceDto> newDtos = result.get(new TypeToken<List<BeeboxServiceDto>>() {
                        });
                        // An empty or missing list still clears both lists below, so stale points
                        // from the previous radius or tab disappear.
                        if (newDtos == null || newDtos.size() == 0) {
                            String message = "";
                            if (preActivity == ContantsUtil.BEEBOX_GPS) {
                                message = "没有查询到蜜蜂箱哦";
                            } else if (preActivity == ContantsUtil.SERVICE_GPS) {
                                if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                                    message = "没有查询到蜜蜂箱哦";
                                } else {
                                    message = "没有查询到网点哦";
                                }
                            }

                            showToast(message);
                        }
                        if (newDtos == null) {
                            newDtos = new ArrayList<>();
                        }

                        allData.clear();
                        showData.clear();
                        // Each item is tagged as a bee box or not, so the adapter can draw it
                        // accordingly. The tag uses the tab that is checked when the response
                        // arrives, not when the request was sent.
                        for (BeeboxServiceDto dto : newDtos) {
                            if (preActivity == ContantsUtil.BEEBOX_GPS) {
                                dto.isBeebox = true;
                            } else if (preActivity == ContantsUtil.SERVICE_GPS) {
                                if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                                    dto.isBeebox = true;
                                } else {
                                    dto.isBeebox = false;
                                }
                            }

                        }
                        allData.addAll(newDtos);
                        showData.addAll(newDtos);
                        adapter.notifyDataSetChanged();

                        // 搜索内容
                        String key = search_edt.getText().toString().trim();
                        // A search typed before the reload is reapplied to the fresh data, so the
                        // list and markers stay filtered. Unlike the text watcher, this path shows
                        // no toast when nothing matches.
                        if (!CheckUtil.isNull(key)) {
                            List<BeeboxServiceDto> newList = search(key);

                            showData.clear();
                            showData.addAll(newList);
                            adapter.notifyDataSetChanged();
                        }
                        // Markers are drawn from showData, so they always match what the list
                        // shows.
                        addMapPoint();

                    } else {
                        // When the server reports failure without a message, the same not-found
                        // toast is shown; otherwise the server's message is shown. Both lists keep
                        // their previous contents in this branch.
                        if (CheckUtil.isNull(result.message)) {
                            if (preActivity == ContantsUtil.BEEBOX_GPS) {
                                showToast("没有查询到蜜蜂箱哦");
                            } else if (preActivity == ContantsUtil.SERVICE_GPS) {
                                if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                                    showToast("没有查询到蜜蜂箱哦");
                                } else {
                                    showToast("没有查询到网点哦");
                                }
                            }

                        } else {
                            showToast(result.message);
                        }
                    }
                }
            });
        }
    }

    private LatLng converter(LatLng point) {
        return point;
    }

    /**
     * Redraws all overlays from scratch. clear removes the old markers, then the courier's own
     * position is added, followed by one marker per showData item with the icon for the current
     * mode.
     */
    private void addMapPoint() {
        mBaiduMap.clear();
        addPersonPoint();
        if (preActivity == ContantsUtil.BEEBOX_GPS) {
            addPoint(R.drawable.map_point_beebox);

        } else if (preActivity == ContantsUtil.SERVICE_GPS) {
            if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                addPoint(R.drawable.map_point_beebox);

            } else {
                addPoint(R.drawable.map_point_dot);
            }
        }

    }

    /**
     * Each marker carries its DTO in the extra bundle under "service", which onMarkerClick reads
     * back. Latitude and longitude are parsed from strings with Double.valueOf, so a null or
     * non-numeric value in any item throws and stops the redraw.
     */
    private void addPoint(int mapPoint) {

        // One bitmap descriptor is shared by every marker in this pass.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(mapPoint);
        for (BeeboxServiceDto dto : showData) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("service", dto);
            LatLng point = new LatLng(Double.valueOf(dto.latitude),
                    Double.valueOf(dto.longitude));
            // Only service-point markers pass through converter(). onMarkerClick applies the same
            // rule to the info-window anchor, so the window opens on its marker.
            if (mapPoint == R.drawable.map_point_dot) {
                point = converter(point);
            }
            OverlayOptions option = new MarkerOptions().position(point)
                    .icon(bitmap).extraInfo(bundle);
            mBaiduMap.addOverlay(option);
        }
    }

    private void addPersonPoint() {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_point);
        // Without a fix, a toast is shown and no own-position marker is drawn, but addMapPoint
        // still draws the service markers afterwards.
        if (AMapUtil.getInstance().getGeoLat() == null || AMapUtil.getInstance().getGeoLng() == null) {
            showToast("定位失败");
        } else {
            LatLng point = new LatLng(AMapUtil.getInstance().getGeoLat(),
                    AMapUtil.getInstance().getGeoLng());
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
            mBaiduMap.addOverlay(option);
        }
    }

    @Override
    public boolean onMarkerClick(Marker mark) {
        // Only service markers carry extra info. The courier's own marker has none, so tapping it
        // does nothing.
        Bundle bundle = mark.getExtraInfo();
        if (bundle != null) {

            BeeboxServiceDto dto = (BeeboxServiceDto) bundle.getSerializable("service");

            // The info window is built anew on each tap. Tapping the window opens the detail
            // screen with the same extras that a list-row click sends.
            View view = getLayoutInflater().inflate(R.layout.item_map_view, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(dto.terminalName);
            TextView address = (TextView) view.findViewById(R.id.address);
            address.setText(dto.location);

            if (preActivity == ContantsUtil.BEEBOX_GPS) {
                icon.setImageResource(R.drawable.beebox);
                name.setTextColor(beeboxCsl);
            } else if (preActivity == ContantsUtil.SERVICE_GPS) {
                if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                    icon.setImageResource(R.drawable.beebox);
                    name.setTextColor(beeboxCsl);
                } else {
                    icon.setImageResource(R.drawable.dot);
                    name.setTextColor(dotCsl);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("service", dto);
                    if (preActivity == ContantsUtil.BEEBOX_GPS) {
                        bundle.putString("title", res.getString(R.string.bee_box_detail));
                    } else if (preActivity == ContantsUtil.SERVICE_GPS) {
                        bundle.putBoolean("fromMap", true);
                        if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                            bundle.putString("title", res.getString(R.string.bee_box_detail));
                        } else {
                            bundle.putString("title", res.getString(R.string.self_service));
                        }
                    }
                    bundle.putBoolean("fromFav", fromFav);

                    // Request code 1000. onActivityResult ignores the code and reacts only to
                    // RESULT_OK.
                    MapShowActivity.this.startForResult(bundle, 1000, ServiceDetailTwoActivity.class);
                }
            });
            LatLng pt = new LatLng(Double.valueOf(dto.latitude), Double.valueOf(dto.longitude));

            if (preActivity == ContantsUtil.SERVICE_GPS && serviceGroup.getCheckedRadioButtonId() != R.id.beebox) {
                pt = converter(pt);
            }
            // The third argument is the window's vertical offset from the anchor point.
            InfoWindow mInfoWindow = new InfoWindow(view, pt, -47);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        return false;
    }

    @Override
    protected void onResume() {
        // refresh is a static flag on the detail activity. When it is true, the data is reloaded
        // on return and the flag is cleared, so the reload happens once.
        if (ServiceDetailTwoActivity.refresh) {
            initData();
            ServiceDetailTwoActivity.refresh = false;
        }
        super.onResume();
        // The MapView must receive the activity's resume, pause and destroy calls to run and
        // release the map.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_backBtn:
                finish();
                break;
            case R.id.getLocationBtn:
                // getLocation recenters asynchronously, while addMapPoint redraws right away using
                // the stored fix. The own-position marker therefore shows the previous location
                // until the next redraw.
                getLocation();
                addMapPoint();
                break;
            case R.id.distance:
                distanceDialog.show();
                break;
            case R.id.titlebar_rightBtn:
                // Toggles between the map and the list; the button label names the view the next
                // tap switches to.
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
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Bundle bundle = new Bundle();
        // position indexes showData, the list the adapter displays, so a filtered row maps to the
        // right item.
        bundle.putSerializable("service", showData.get(position));
        if (preActivity == ContantsUtil.BEEBOX_GPS) {
            bundle.putString("title", res.getString(R.string.bee_box_detail));
        } else if (preActivity == ContantsUtil.SERVICE_GPS) {
            bundle.putBoolean("fromMap", true);
            if (serviceGroup.getCheckedRadioButtonId() == R.id.beebox) {
                bundle.putString("title", res.getString(R.string.bee_box_detail));
            } else {
                bundle.putString("title", res.getString(R.string.self_service));
            }
        }
        bundle.putBoolean("fromFav", fromFav);

        startForResult(bundle, 1000, ServiceDetailTwoActivity.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void getLocation() {
        // Without an earlier fix the first load finds nothing to search around; it runs on this fix.
        final boolean located = AMapUtil.getInstance().getGeoLat() != null && AMapUtil.getInstance().getGeoLng() != null;
        AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {
            @Override
            public void callBack(boolean state) {

                // Location is one-shot: updates stop on the first callback. The state argument is
                // not checked, only whether a fix is now stored.
                AMapUtil.getInstance().stopLocation();
                if (AMapUtil.getInstance().getGeoLat() == null || AMapUtil.getInstance().getGeoLng() == null) {
                    showToast("定位失败");
                } else {
                    LatLng cenpt = new LatLng(AMapUtil.getInstance().getGeoLat(),
                            AMapUtil.getInstance().getGeoLng());
                    // 设定中心点坐标
                    MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                            .zoom(15).build();
                    // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                            .newMapStatus(mMapStatus);
                    // 改变地图状态
                    mBaiduMap.setMapStatus(mMapStatusUpdate);
                    if (!located) {
                        initData();
                    }
                }

            }
        });
    }

    @Override
    public void onMapClick(LatLng point) {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the detail screen is forwarded through finishResult; any other result
        // code is ignored.
        if (resultCode == RESULT_OK) {
            finishResult(data);
        }
    }

    /**
     * Case-sensitive substring match on name or address. Items missing either a name or an address
     * (null or failing CheckUtil.isNull) are excluded even if the other field matches. Returns a
     * new list, empty when nothing matches, never null.
     */
    private List<BeeboxServiceDto> search(String key) {
        List<BeeboxServiceDto> newList = new ArrayList<>();
        for (BeeboxServiceDto dto : allData) {
            if (dto.terminalName != null && !CheckUtil.isNull(dto.terminalName) && dto.location != null && !CheckUtil.isNull(dto.location)) {
                if (dto.terminalName.contains(key) || dto.location.contains(key)) {
                    newList.add(dto);
                }
            }

        }
        return newList;
    }
}
