/*
 * Collects a pickup window and a box, then submits a send request built from values passed in the
 * launching Intent. onCreate reads the extras, and initActivity wires the four date and time
 * fields to one shared DayDialog and one shared TimeDialog; the timePicker flag tells each dialog
 * callback whether it edits the end fields (true) or the start fields (false). The box id to
 * submit, hid, can come from the first nearby box with state "1" after a location fix, from a tap
 * on the favourites list, or from the map screen's result. commit turns the field texts into epoch
 * milliseconds and posts them, and the response swaps the form for a success or failure panel,
 * which back navigation then unwinds.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.activity.index.mail.adapter.BeeboxListAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.DayDialog;
import com.evdevel.beeboxcourier.dialog.TimeDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.FavBeeboxDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.tool.AMapUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.NListView;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeeboxSenderActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.startTimeDayTv)
    private TextView startTimeDayTv;
    @ViewInject(id = R.id.startTimeTimeTv)
    private TextView startTimeTimeTv;
    @ViewInject(id = R.id.endTimeDayTv)
    private TextView endTimeDayTv;
    @ViewInject(id = R.id.endTimeTimeTv)
    private TextView endTimeTimeTv;
    @ViewInject(id = R.id.selectLocationIB)
    private ImageButton selectLocationIB;
    @ViewInject(id = R.id.beeboxNameTv)
    private TextView beeboxNameTv;
    @ViewInject(id = R.id.beeboxAddressTv)
    private TextView beeboxAddressTv;
    @ViewInject(id = R.id.selectedBeeboxTv)
    private TextView selectedBeeboxTv;
    @ViewInject(id = R.id.beeboxListView)
    private NListView beeboxListView;
    @ViewInject(id = R.id.beeboxListLy)
    private LinearLayout beeboxListLy;
    @ViewInject(id = R.id.contentLy)
    private ScrollView contentLy;
    @ViewInject(id = R.id.successLy)
    private LinearLayout successLy;
    @ViewInject(id = R.id.failLy)
    private LinearLayout failLy;
    private DayDialog dayDialog;
    private TimeDialog timeDialog;
    /**
     * onClick sets this before showing a dialog, and both dialog callbacks read it to pick which
     * pair of fields to validate and write.
     */
    private boolean timePicker = false;
    /**
     * Becomes true once a location fix yields both coordinates; while it is true, nearlyBeebox
     * does nothing.
     */
    private boolean getLocation = false;
    /**
     * The same list instance is handed to the adapter, so favList must refill it in place rather
     * than replace it, and onItemClick indexes it by adapter position.
     */
    private List<ServiceDto> dtos;
    private BeeboxListAdapter adapter;
    /**
     * Kept so that the previous row's selected flag can be cleared when another row is tapped.
     */
    private ServiceDto selectedBeeBox;
    private String id;
    private String sid;
    private String rid;
    private String name;
    private String note;
    /**
     * Id of the box to submit; commit refuses to send while it is empty.
     */
    private String hid;
    /**
     * Read with a default of 0 when the extra is absent, and sent unchanged as an int.
     */
    private int box;
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_beebox_sender_layout);
        res = getResources();
        initTitleBar("提交");

        // Without extras the string fields stay null, and commit still puts those nulls into its
        // request map.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            sid = bundle.getString("sid");
            rid = bundle.getString("rid");
            name = bundle.getString("name");
            note = bundle.getString("note");
            box = bundle.getInt("box", 0);
        }

        initActivity();
    }

    private void initActivity() {
        // 获取焦点
        startTimeDayTv.requestFocus();
        dtos = new ArrayList<ServiceDto>();
        // Created before favList and nearlyBeebox start, so an asynchronous response always finds
        // an adapter to notify.
        adapter = new BeeboxListAdapter(context, dtos);

        // Must run before any dialog callback, because the callbacks parse the current texts of
        // these fields to validate a pick.
        initTime(); // 初始化时间
        startTimeDayTv.setOnClickListener(this);
        startTimeTimeTv.setOnClickListener(this);
        endTimeDayTv.setOnClickListener(this);
        endTimeTimeTv.setOnClickListener(this);
        selectLocationIB.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        dayDialog = new DayDialog(this, "请选择日期", 2100);
        timeDialog = new TimeDialog(this, "请选择时间");
        dayDialog.setCallBack(new DayDialog.CallBack() {
            @Override
            public boolean callBack(int year, int month, int day) {
                // formatNum pads each part, so year, month 3 and day 9 become "-03-09" after the
                // year, the form compareDate parses.
                String daystr = formatNum(year) + "-" + formatNum(month) + "-" + formatNum(day);
                // compareDate is positive when today is later than the picked day, so past days
                // are rejected; picking today gives 0 and is accepted.
                int flag = compareDate(getCurrentDate(), daystr);
                if (flag > 0) {
                    showToast("日期不能小于今天");
                } else {
                    if (timePicker) {
                        // The end day may equal the start day; ordering within the same day is
                        // left to the time dialog.
                        int res = compareDate(startTimeDayTv.getText().toString(), daystr);
                        if (res > 0) {
                            showToast("结束日期必须大于开始日期");
                        } else {
                            endTimeDayTv.setText(daystr);
                        }
                    } else {
                        // Mirror of the end-day rule: the start day may equal the end day but not
                        // follow it.
                        int res = compareDate(daystr, endTimeDayTv.getText().toString());
                        if (res > 0) {
                            showToast("开始日期必须小于结束日期");
                        } else {
                            startTimeDayTv.setText(daystr);
                        }
                    }

                }
                return true;
            }
        });

        timeDialog.setCallBack(new TimeDialog.CallBack() {
            @Override
            public boolean callBack(int hour, int mini) {
                String timestr = formatNum(hour) + ":" + formatNum(mini);

                // The picked time is checked against the clock only when the field being edited
                // lies on today; for example, at 14:05 a pick of 13:50 compares positive and is
                // rejected.
                int flag = compareDate(getCurrentDate(), endTimeDayTv.getText().toString());
                if (timePicker && flag == 0) {
                    int res = compareTime(getCurrentTime(), timestr);
                    if (res > 0) {
                        showToast("不能小于当前时间");
                        return true;
                    }
                }

                flag = compareDate(getCurrentDate(), startTimeDayTv.getText().toString());
                if (!timePicker && flag == 0) {
                    int res = compareTime(getCurrentTime(), timestr);
                    if (res > 0) {
                        showToast("不能小于当前时间");
                        return true;
                    }
                }

                // Start and end times are compared only when both days are equal; on different
                // days any time is accepted because the day fields already keep the order.
                int res = compareDate(startTimeDayTv.getText().toString(), endTimeDayTv.getText().toString());
                if (timePicker) {
                    if (res == 0) {// 同一天，才比较时间，否则结束时间返回
                        int res2 = compareTime(startTimeTimeTv.getText().toString(), timestr);
                        // Uses >= 0, so equal start and end times are rejected, unlike equal days.
                        if (res2 >= 0) {
                            showToast("结束时间必须大于开始时间");
                            return true;
                        }
                    }
                    endTimeTimeTv.setText(timestr);
                } else {
                    if (res == 0) {// 同一天，才比较时间，否则开始时间返回
                        int res2 = compareTime(timestr, endTimeTimeTv.getText().toString());
                        if (res2 >= 0) {
                            showToast("开始时间必须小于结束时间");
                            return true;

                        }
                    }
                    startTimeTimeTv.setText(timestr);
                }
                return true;
            }
        });
        beeboxListView.setOnItemClickListener(this);
        beeboxListView.setAdapter(adapter);

        // Both requests start back to back and each shows the loading dialog, then dismisses it on
        // its own response.
        favList("1");// 查找收藏蜜蜂箱
        nearlyBeebox();// 搜索附近蜜蜂箱
    }

    /**
     * Pads a single digit with a leading zero, so 7 gives "07" and 12 gives "12", matching the
     * two-digit patterns parsed below.
     */
    private String formatNum(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return num + "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTimeDayTv:
                timePicker = false;
                dayDialog.show();
                break;
            case R.id.startTimeTimeTv:
                timePicker = false;
                timeDialog.show();
                break;
            case R.id.endTimeDayTv:
                timePicker = true;
                dayDialog.show();
                break;
            case R.id.endTimeTimeTv:
                timePicker = true;
                timeDialog.show();
                break;
            // The pick returns through onActivityResult, which does not check this request code.
            case R.id.selectLocationIB:
                Bundle bundle = new Bundle();
                bundle.putInt("activity", ContantsUtil.BEEBOX_GPS);
                startForResult(bundle, 1000, MapShowActivity.class);
                break;
            case R.id.titlebar_backBtn:
                // Same three-way choice as onBackPressed, so the title-bar back button and the
                // system back key behave alike.
                if (successLy.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent();
                    // With CLEAR_TOP, activities stacked above an existing MainActivity, this one
                    // included, are finished as it comes to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                } else if (failLy.getVisibility() == View.VISIBLE) {
                    showContentLy();
                } else {
                    finish();
                }
                break;
            case R.id.titlebar_rightBtn:
                commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (successLy.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else if (failLy.getVisibility() == View.VISIBLE) {
            showContentLy();
        } else {
            super.onBackPressed();
        }
    }

    // 比较日期大小
    private int compareDate(String date1, String date2) {
        // Stays -1 when either text fails to parse, so callers treat that case as date1 earlier
        // than date2 and their "> 0" checks pass.
        int i = -1;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            i = dt1.compareTo(dt2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    // 比较时间大小
    private int compareTime(String date1, String date2) {
        int i = -1;
        // HH:mm strings parse onto the same base day, so compareTo orders by hour and then minute,
        // for example "09:30" before "10:05".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            i = dt1.compareTo(dt2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    private String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted in the default time zone, the same zone the dialogs' fields and parseTime use.
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    private String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    @SuppressLint("SimpleDateFormat")
    private void initTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
        long currentTime = System.currentTimeMillis();//获取当前时间
        // Start is three minutes ahead and end three hours ahead; at 23:00 this gives start 23:03
        // today and end 02:00 tomorrow, so the days differ.
        long startTime = currentTime + 3 * 60 * 1000;//开始时间为3分钟后
        long endTime = currentTime + 3 * 60 * 60 * 1000;//结束时间为3个小时后

        String start = formatter.format(new Date(startTime));
        String end = formatter.format(new Date(endTime));
        // Splitting on "/" separates the date half and the time half of the pattern above.
        startTimeDayTv.setText(start.split("/")[0]);
        endTimeDayTv.setText(end.split("/")[0]);
        startTimeTimeTv.setText(start.split("/")[1]);
        endTimeTimeTv.setText(end.split("/")[1]);
    }

    /**
     * Returns 0 when the text does not parse, which commit treats as invalid.
     */
    private long parseTime(String time) {
        long date = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
        try {
            date = formatter.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceDto dto = dtos.get(position);
        // Boxes with state "0" are refused and leave the current selection unchanged.
        if (CheckUtil.checkEquels("0", dto.state)) {
            showToast("该箱暂不可用，请选择其它蜜蜂箱");
        } else {
            // Clearing the old flag keeps a single row marked, and notifyDataSetChanged below
            // redraws both rows.
            if (selectedBeeBox != null) {
                selectedBeeBox.selected = false;
            }
            selectedBeeBox = dto;
            selectedBeeBox.selected = true;

            beeboxNameTv.setText(selectedBeeBox.name);
            beeboxAddressTv.setText(selectedBeeBox.address);
            hid = selectedBeeBox.id;
            adapter.notifyDataSetChanged();
        }
    }

    // 提交寄件
    private void commit() {
        if (CheckUtil.isNull(hid)) {
            showToast("请先选择蜜蜂箱");
            return;
        }
        // Joining day, "/" and time rebuilds the yyyy-MM-dd/HH:mm text that parseTime expects,
        // giving epoch milliseconds.
        long startTime = parseTime(startTimeDayTv.getText() + "/" + startTimeTimeTv.getText());
        long endTime = parseTime(endTimeDayTv.getText() + "/" + endTimeTimeTv.getText());
        // If either time fails to parse, nothing is sent and no message is shown.
        if (startTime != 0 && endTime != 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", id);
            params.put("sid", sid);
            params.put("rid", rid);
            params.put("name", name);
            params.put("note", note);
            params.put("hid", hid);
            params.put("box", box);
            // Times go out as decimal strings of epoch milliseconds, while box is sent as an int.
            params.put("startTime", String.valueOf(startTime));
            params.put("endTime", String.valueOf(endTime));
            loading.show();
            addSecRequest(params, ContantsUtil.POST_COMMIT, new Response.Listener<JsonResult>() {
                @Override
                public void onResponse(JsonResult response) {
                    loading.dismiss();
                    CommentResult result = response.get(CommentResult.class);
                    if (result.checkStatusOk()) {
                        showSuccessLy();
                    } else {
                        showToast("请求失败，请检查网络链接");
                        showFailLy();
                    }
                    // Runs after success or failure alike; only showContentLy makes the submit
                    // button visible again.
                    rightBtn.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    // 查找收藏蜜蜂箱
    private void favList(String type) {
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        addSecRequest(params, ContantsUtil.FAV_LIST, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                loading.dismiss();
                CommentResult result = response.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    // Cleared only on a successful reply, so a failed query keeps the previous
                    // rows on screen.
                    dtos.clear();
                    List<FavBeeboxDto> list = result.get(new TypeToken<ArrayList<FavBeeboxDto>>() {
                    });
                    for (FavBeeboxDto fav : list) {
                        // Favourites without an object entry are skipped, so the list can be
                        // shorter than the reply.
                        if (fav.object != null) {
                            dtos.add(fav.object.toServiceDto());
                        }
                    }
                    listDisplay();
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("查询失败");
                }
            }
        });
    }

    /**
     * Hides the list section when it is empty and switches the label text between the selected and
     * unselected strings.
     */
    private void listDisplay() {
        if (dtos.size() > 0) {
            beeboxListLy.setVisibility(View.VISIBLE);
            selectedBeeboxTv.setText(res.getString(R.string.selected_beebox_text));
        } else {
            beeboxListLy.setVisibility(View.GONE);
            selectedBeeboxTv.setText(res.getString(R.string.unselect_beebox_text));
        }
    }

    // 搜索附近蜜蜂箱
    private void nearlyBeebox() {
        if (!getLocation) {
            AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {
                @Override
                public void callBack(boolean result) {
                    // Location stops after the first callback; success is judged only by whether
                    // both coordinates are present.
                    AMapUtil.getInstance().stopLocation();
                    if (AMapUtil.getInstance().getGeoLat() != null && AMapUtil.getInstance().getGeoLng() != null) {
                        getLocation = true;
                        loading.show();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("distance", 1);
                        params.put("latitude", AMapUtil.getInstance().getGeoLat() + "");
                        params.put("longitude", AMapUtil.getInstance().getGeoLng() + "");
                        addSecRequest(params, ContantsUtil.FIND_BEEBOX, new Response.Listener<JsonResult>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResponse(JsonResult response) {
                                loading.dismiss();
                                CommentResult result = response.get(CommentResult.class);
                                if (result.checkStatusOk()) {
                                    List<ServiceDto> nearbyDtos = result.get(new TypeToken<List<ServiceDto>>() {
                                    });
                                    if (nearbyDtos != null && nearbyDtos.size() > 0) {
                                        for (ServiceDto dto : nearbyDtos) {
                                            // The first nearby box with state "1" sets hid and the
                                            // labels; the favourites list selection is not
                                            // changed.
                                            if (CheckUtil.checkEquels("1", dto.state)) {
                                                beeboxNameTv.setText(dto.name);
                                                beeboxAddressTv.setText(dto.address);
                                                hid = dto.id;
                                                return;
                                            }
                                        }
                                        // Reached when the reply has entries but none of them has
                                        // state "1".
                                        showToast("附近无可用的蜜蜂箱");
                                    } else {
                                        showToast("附近无可用的蜜蜂箱");
                                    }
                                } else {
                                    showToast("请求失败，请检查网络链接");
                                }

                            }
                        });
                    } else {
                        showToast("定位失败");
                    }
                }
            });

        }
    }

    /**
     * The success panel is never hidden here; back navigation from it goes to MainActivity
     * instead.
     */
    private void showSuccessLy() {
        contentLy.setVisibility(View.GONE);
        successLy.setVisibility(View.VISIBLE);
    }

    private void showFailLy() {
        contentLy.setVisibility(View.GONE);
        failLy.setVisibility(View.VISIBLE);
    }

    /**
     * Only the failure panel is hidden, undoing showFailLy and restoring the submit button that
     * commit hid.
     */
    private void showContentLy() {
        contentLy.setVisibility(View.VISIBLE);
        failLy.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is read, whatever request code it carries.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Expects a serialized ServiceDto under "service" and sets hid from it directly,
                // without the state check applied to list taps.
                ServiceDto dto = (ServiceDto) bundle.getSerializable("service");
                hid = dto.id;
                beeboxNameTv.setText(dto.name);
                beeboxAddressTv.setText(dto.address);
                // Reloads favourites, which refills dtos in place and redraws the list.
                favList("1");
            }
        }
    }
}
