/*
 * Lets a courier book compartments at one selected terminal, for a chosen date range, and submit
 * the order. On creation it draws the step bar and wires the steppers, and it fetches the maxDay
 * and maxRent limits from the server config. Picking a terminal in BeeboxMapShowActivity returns
 * its id, name, address and maxRent through onActivityResult, which resets the form and loads the
 * terminal's per-type counts and prices through searchBox. The two date pickers set lendDays, the
 * steppers set per-type quantities, and both paths recompute payAmount through CalculateFee.
 * submitOrder sends the resulting order and, on success, opens the success screen and finishes
 * this host.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.BeeboxMapShowActivity;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BeeBocRentChartDto;
import com.evdevel.beeboxcourier.dto.BoxDto2;
import com.evdevel.beeboxcourier.dto.BeeBoxRentDto;
import com.evdevel.beeboxcourier.dto.BookOrderResponse;
import com.evdevel.beeboxcourier.dto.BookOrderSubmitDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.ConfigDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.RentBoxResponse;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.AddAndSubView;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, stepper changes and the agreement checkbox, so every user
 * action passes through onClick, onNumChange or onCheckedChanged and updates the shared fields
 * below.
 */
public class BookBeeboxFragment extends BaseFragment implements View
        .OnClickListener, AddAndSubView.OnNumChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These five labels show how many compartments of each type the selected terminal reports;
     * searchBox fills them from the same values it uses as the stepper maxima.
     */
    @ViewInject(id = R.id.mini_beebox_count)
    private TextView miniBeeboxCount;
    @ViewInject(id = R.id.small_beebox_count)
    private TextView smallBeeboxCount;
    @ViewInject(id = R.id.medium_beebox_count)
    private TextView mediumBeeboxCount;
    @ViewInject(id = R.id.large_beebox_count)
    private TextView largeBeeboxCount;
    @ViewInject(id = R.id.super_large_beebox_count)
    private TextView superLargeBeeboxCount;
    /**
     * These five labels show each type's unit price, formatted through the book_fee string after
     * dividing the stored integer price by 100.
     */
    @ViewInject(id = R.id.mini_beebox_fee)
    private TextView miniBeeboxFee;
    @ViewInject(id = R.id.small_beebox_fee)
    private TextView smallBeeboxFee;
    @ViewInject(id = R.id.medium_beebox_fee)
    private TextView mediumBeeboxFee;
    @ViewInject(id = R.id.large_beebox_fee)
    private TextView largeBeeboxFee;
    @ViewInject(id = R.id.super_large_beebox_fee)
    private TextView superLargeBeeboxFee;
    /**
     * Shows the order total, that is payAmount divided by 100 with two decimals, as written by
     * CalculateFee and reset to 0.00 by resetView.
     */
    @ViewInject(id = R.id.fee)
    private TextView payFee;
    /**
     * One stepper per compartment type; their current numbers are the quantities read by
     * onNumChange, CalculateFee, toModel and chartToModel.
     */
    @ViewInject(id = R.id.mini_beebox_book_count)
    private AddAndSubView miniBeeboxBookCount;
    @ViewInject(id = R.id.small_beebox_book_count)
    private AddAndSubView smallBeeboxBookCount;
    @ViewInject(id = R.id.medium_beebox_book_count)
    private AddAndSubView mediumBeeboxBookCount;
    @ViewInject(id = R.id.large_beebox_book_count)
    private AddAndSubView largeBeeboxBookCount;
    @ViewInject(id = R.id.super_large_beebox_book_count)
    private AddAndSubView superLargeBeeboxBookCount;
    /**
     * The start and end fields hold dates as year-month-day text; the pickers split this text on
     * "-" to seed themselves, and submitOrder sends it unchanged.
     */
    @ViewInject(id = R.id.start_time_edt)
    private EditText startTimeEdt;
    @ViewInject(id = R.id.start_time_select_button)
    private ImageView startTimeSelectButton;
    @ViewInject(id = R.id.end_time_edt)
    private EditText endTimeEdt;
    @ViewInject(id = R.id.end_time_select_button)
    private ImageView endTimeSelectButton;
    /**
     * Displays the number of rental days last accepted by a picker, which is the same value stored
     * in lendDays.
     */
    @ViewInject(id = R.id.sum_day_edt)
    private EditText sumDayEdt;
    @ViewInject(id = R.id.submit_btn)
    private Button submitButton;
    @ViewInject(id = R.id.searchDevBtn)
    private Button searchDevBtn;

    /**
     * The submit button only reacts while this box is checked, and onClick checks it again before
     * submitting.
     */
    @ViewInject(id = R.id.agree)
    private CheckBox agree;
    @ViewInject(id = R.id.qiyue)
    private TextView qiyue;

    /**
     * The step bar icons, labels and connecting bars below are styled only by setStepView.
     */
    @ViewInject(id = R.id.submitOrderIv)
    private ImageView submitOrderIv;
    @ViewInject(id = R.id.payOrderIv)
    private ImageView payOrderIv;
    @ViewInject(id = R.id.bookSuccessedIv)
    private ImageView bookSuccessedIv;
    @ViewInject(id = R.id.submitOrderTv)
    private TextView submitOrderTv;
    @ViewInject(id = R.id.payOrderTv)
    private TextView payOrderTv;
    @ViewInject(id = R.id.bookSuccessedTv)
    private TextView bookSuccessedTv;
    @ViewInject(id = R.id.stepOne)
    private View stepOne;
    @ViewInject(id = R.id.stepTwo)
    private View stepTwo;
    @ViewInject(id = R.id.stepThree)
    private View stepThree;
    @ViewInject(id = R.id.stepFour)
    private View stepFour;

    /**
     * Each type's row is hidden by searchBox when that type's price is 0.
     */
    @ViewInject(id = R.id.miniLayout)
    private LinearLayout miniLayout;
    @ViewInject(id = R.id.smallLayout)
    private LinearLayout smallLayout;
    @ViewInject(id = R.id.mediumLayout)
    private LinearLayout mediumLayout;
    @ViewInject(id = R.id.largeLayout)
    private LinearLayout largeLayout;
    @ViewInject(id = R.id.superLargeLayout)
    private LinearLayout superLargeLayout;

    /**
     * Shown until a terminal is picked; resetView then swaps it for the terminal info layout.
     */
    @ViewInject(id = R.id.beebox_select_tip_ly)
    private LinearLayout beeboxSelectTipLayout;
    @ViewInject(id = R.id.beebox_info_ly)
    private LinearLayout beeboxInfoLayout;
    @ViewInject(id = R.id.beebox_ly)
    private LinearLayout beeboxSelectLayout;
    @ViewInject(id = R.id.orderTimeLy)
    private LinearLayout orderTimeLy;
    @ViewInject(id = R.id.beebox_name)
    private TextView beeboxName;
    @ViewInject(id = R.id.beebox_address)
    private TextView beeboxAddress;

    /**
     * Made visible by searchBox once a non-empty box list arrives for a terminal.
     */
    @ViewInject(id = R.id.chartLayout)
    private LinearLayout chartLayout;

    /**
     * Cached in onCreateView and read when the agreement page title is built.
     */
    private Resources res;

    /**
     * Longest rental in days, taken from the "maxDay" config entry. While it is 0 the end picker
     * cannot be opened, and any end date at all would exceed it.
     */
    private int maxDay = 0;
    /**
     * Cap on the total number of compartments per order. It is first set by getConfig and then
     * overwritten by the terminal's value in onActivityResult, so whichever of the two runs last
     * decides the cap.
     */
    private int maxRent = 0;

    //类型的价格
    private int superSizeFee = 0;
    private int largeSizeFee = 0;
    private int mediumSizeFee = 0;
    private int smallSizeFee = 0;
    private int miniSizeFee = 0;

    //类型的数量
    private int superSizeCount = 0;
    private int largeSizeCount = 0;
    private int mediumSizeCount = 0;
    private int smallSizeCount = 0;
    private int miniSizeCount = 0;


    /**
     * Running total over the five steppers, kept by onNumChange; submitOrder refuses to send while
     * it is 0.
     */
    private int selectCount = 0;

    /**
     * Seed for the date picker dialogs, with a zero-based month as Calendar uses. Each dialog
     * overwrites these before it opens, and the pickers' callbacks work on their own local copies.
     */
    private int year = 0;
    private int monthOfYear = 0;
    private int dayOfMonth = 0;
    /**
     * Rental length in days, set only when a picker accepts a date pair; while it is 0
     * CalculateFee always yields a total of 0.
     */
    private int lendDays = 0;
    /**
     * Total as a decimal for display; payAmount is the integer form that is sent with the order.
     */
    private float fee = 0;
    private int payAmount = 0;

    /**
     * Identity of the picked terminal as returned by the map screen; terminalID is sent as
     * terminalNo both to searchBox and with the order.
     */
    private String terminalID = "";
    private String terminalName = "";
    private String terminalAddress = "";

    /**
     * Request code handed to startForResult; onActivityResult keys on the result code 1, not on
     * this value.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Stores the position under "index" in the fragment arguments so it survives the fragment
     * being recreated.
     */
    public static BookBeeboxFragment getInstance(int position) {
        BookBeeboxFragment f = new BookBeeboxFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        f.setArguments(bundle);
        return f;
    }

    /**
     * initView uses the annotated view fields, so it runs only after fieldView(view). getConfig is
     * started last, and its reply arrives later on the listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_beebox_layout, container, false);
        res = getResources();
        fieldView(view);
        initView(view);
        getConfig();

        return view;
    }

    /**
     * Runs before any terminal is known, so every count and price is still 0. Each stepper
     * therefore starts with a maximum of 0 and every price reads 0.00 until searchBox fills in
     * real values.
     */
    private void initView(View view) {
        setStepView();

        searchDevBtn.setOnClickListener(this);
        startTimeSelectButton.setOnClickListener(this);
        endTimeSelectButton.setOnClickListener(this);
        endTimeEdt.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        agree.setOnCheckedChangeListener(this);

        // The five steppers get the same size, text and background setup and all report to
        // onNumChange.
        superLargeBeeboxBookCount.setNum(0);
        superLargeBeeboxBookCount.setMaxNum(superSizeCount);
        superLargeBeeboxBookCount.setButtonLayoutParm(25, 25);
        superLargeBeeboxBookCount.setEditTextLayoutWidth(25);
        superLargeBeeboxBookCount.setTextSize(14);
        superLargeBeeboxBookCount.setButtonBgResource(R.drawable.bg_add_button, R.drawable.bg_sub_button);
        superLargeBeeboxBookCount.setOnNumChangeListener(this);
        largeBeeboxBookCount.setNum(0);
        largeBeeboxBookCount.setMaxNum(largeSizeCount);
        largeBeeboxBookCount.setButtonLayoutParm(25, 25);
        largeBeeboxBookCount.setEditTextLayoutWidth(25);
        largeBeeboxBookCount.setTextSize(14);
        largeBeeboxBookCount.setButtonBgResource(R.drawable.bg_add_button, R.drawable.bg_sub_button);
        largeBeeboxBookCount.setOnNumChangeListener(this);
        mediumBeeboxBookCount.setNum(0);
        mediumBeeboxBookCount.setMaxNum(mediumSizeCount);
        mediumBeeboxBookCount.setButtonLayoutParm(25, 25);
        mediumBeeboxBookCount.setEditTextLayoutWidth(25);
        mediumBeeboxBookCount.setTextSize(14);
        mediumBeeboxBookCount.setButtonBgResource(R.drawable.bg_add_button, R.drawable.bg_sub_button);
        mediumBeeboxBookCount.setOnNumChangeListener(this);
        smallBeeboxBookCount.setNum(0);
        smallBeeboxBookCount.setMaxNum(smallSizeCount);
        smallBeeboxBookCount.setButtonLayoutParm(25, 25);
        smallBeeboxBookCount.setEditTextLayoutWidth(25);
        smallBeeboxBookCount.setTextSize(14);
        smallBeeboxBookCount.setButtonBgResource(R.drawable.bg_add_button, R.drawable.bg_sub_button);
        smallBeeboxBookCount.setOnNumChangeListener(this);
        miniBeeboxBookCount.setNum(0);
        miniBeeboxBookCount.setMaxNum(miniSizeCount);
        miniBeeboxBookCount.setButtonLayoutParm(25, 25);
        miniBeeboxBookCount.setEditTextLayoutWidth(25);
        miniBeeboxBookCount.setTextSize(14);
        miniBeeboxBookCount.setButtonBgResource(R.drawable.bg_add_button, R.drawable.bg_sub_button);
        miniBeeboxBookCount.setOnNumChangeListener(this);

        qiyue.setOnClickListener(this);

        // Prefills the start date so that the end picker, which needs a non-empty start, can be
        // used without first opening the start picker.
        startTimeEdt.setText(DateUtil.getBackwardDate(1));

        // book_fee is a format string; getFloat2String turns the stored integer price into
        // two-decimal text first.
        superLargeBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee), getFloat2String(superSizeFee, 100)));
        largeBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee), getFloat2String(largeSizeFee, 100)));
        mediumBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee), getFloat2String
                (mediumSizeFee, 100)));
        smallBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee), getFloat2String
                (smallSizeFee, 100)));
        miniBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee), getFloat2String(miniSizeFee, 100)));

        // Empty-string concatenation turns each int into text so that setText takes the
        // CharSequence overload and not the resource-id one.
        superLargeBeeboxCount.setText("" + superSizeCount);
        largeBeeboxCount.setText("" + largeSizeCount);
        mediumBeeboxCount.setText("" + mediumSizeCount);
        smallBeeboxCount.setText("" + smallSizeCount);
        miniBeeboxCount.setText("" + miniSizeCount);
    }

    /**
     * Marks step one as finished and the later steps as pending, and hides the order time row,
     * which this page does not use.
     */
    private void setStepView() {
        //修改步骤条
        orderTimeLy.setVisibility(View.GONE);
        stepOne.setBackgroundColor(getResources().getColor(R.color.main_color));
        submitOrderIv.setImageResource(R.drawable.bg_circle_finished);
        submitOrderTv.setTextColor(Color.WHITE);
        stepTwo.setBackgroundColor(getResources().getColor(R.color.content_color));
        payOrderIv.setImageResource(R.drawable.bg_circle_undone);
        payOrderTv.setTextColor(Color.BLACK);
        stepThree.setBackgroundColor(getResources().getColor(R.color.content_color));
        bookSuccessedIv.setImageResource(R.drawable.bg_circle_undone);
        bookSuccessedTv.setTextColor(Color.BLACK);
        stepFour.setBackgroundColor(getResources().getColor(R.color.content_color));
    }

    /**
     * 获取系统配置
     */
    private void getConfig() {
        // The request has no parameters. Only entries whose key is exactly "maxDay" or "maxRent"
        // are used, and a missing key leaves that limit at 0.
        Map<String, Object> params = new HashMap<>();
        context.addSecRequest(params, ContantsUtil.GET_CONFIG, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult jsonResult) {
                Log.e("getConfig response = ", jsonResult.toString());

                CommentResult result = jsonResult.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    List<ConfigDto> configDtos = result.get(new TypeToken<ArrayList<ConfigDto>>() {
                    });
                    for (ConfigDto configDto : configDtos) {
                        if (CheckUtil.checkEquels(configDto.key, "maxDay")) {
                            // Integer.valueOf throws NumberFormatException on non-numeric text,
                            // which would stop the loop inside the listener.
                            maxDay = Integer.valueOf(configDto.value);
                        }
                        if (CheckUtil.checkEquels(configDto.key, "maxRent")) {
                            maxRent = Integer.valueOf(configDto.value);
                        }
                    }
                    Log.e("maxDay", "maxDay = " + maxDay);
                    Log.e("maxRent", "maxRent = " + maxRent);
                }

            }
        });
    }

    /**
     * 分转元
     */
    private String getFloat2String(int dividend, int divisor) {
        // Divides an integer amount by the divisor and formats it with two decimals; for example
        // 1250 / 100 gives "12.50" and 5 / 100 gives "0.05".
        float result = (float) dividend / divisor;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(result);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; the end field and the end button share one branch, so
        // tapping either opens the same picker.
        switch (v.getId()) {
            case R.id.qiyue://签约说明
                String title = res.getString(R.string.qiyue_title);
                String url = ContantsUtil.QIYUE;
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("content", url);
                bundle.putInt("from", ContantsUtil.ORDER_PAGE);
                // An address pointing into the app's bundled android_asset files is opened without
                // the fromServer flag; any other address gets fromServer set to true.
                if (!url.contains("android_asset")) {
                    bundle.putBoolean("fromServer", true);
                }
                startActivity(bundle, WebActivity.class);
                break;
            case R.id.submit_btn://提交订单
                // Network is checked first, then agreement, and only then does submitOrder run its
                // own field checks.
                if (context.isNetworkAvailable()) {
                    if (agree.isChecked()) {
                        submitOrder();
                    } else {
                        showTip("请阅读并同意《蜜蜂箱格口预约协议》");
                    }
                } else {
                    context.showToast("请先打开网络服务");
                }

                break;
            case R.id.searchDevBtn://搜索蜜蜂箱
                if (context.isNetworkAvailable()) {
                    // No extras are sent; the chosen terminal comes back through onActivityResult.
                    startForResult(null, REQUEST_CODE, BeeboxMapShowActivity.class);
                } else {
                    context.showToast("请先打开网络服务");
                }

                break;
            case R.id.start_time_select_button://选择开始时间
                // A terminal must be picked first, tested by whether its name label is still
                // empty.
                if (CheckUtil.checkEquels(beeboxName.getText().toString(), "")) {
                    showTip("请先选择预约的蜜蜂箱");
                } else {
                    showStartDatePickerDialog();
                }
                break;
            case R.id.end_time_select_button://选择结束时间
            case R.id.end_time_edt:
                // Checks run in this order: start date set, terminal picked, then maxDay non-zero.
                // The first one that fails decides which tip is shown.
                if (CheckUtil.checkEquels(startTimeEdt.getText().toString(), "")) {
                    showTip("请先选择开始预约日期");
                } else if (CheckUtil.checkEquels(beeboxName.getText().toString(), "")) {
                    showTip("请先选择预约的蜜蜂箱");
                } else if (maxDay == 0) {
                    showTip("可租用天数小于1，无法选择结束日期");
                } else {
                    showEndDatePickerDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a picker seeded from the current start text, or from tomorrow's date when that text is
     * empty, and limited by the bounds from DateUtil.getBackwardMillis.
     */
    public void showStartDatePickerDialog() {
        String date = startTimeEdt.getText().toString();
        if (CheckUtil.checkEquels(date, "")) {
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) + 1;//得到明天
        } else {
            // Expects year-month-day text; the month part is one-based in the text, so for example
            // "07" becomes Calendar month index 6.
            String[] time = date.split("-");
            year = Integer.valueOf(time[0]);
            monthOfYear = Integer.valueOf(time[1]) - 1;
            dayOfMonth = Integer.valueOf(time[2]);
        }
        // The upper bound uses maxDay + 1, so it depends on getConfig having answered; before that
        // maxDay is 0.
        DatePickerFragment datePicker = DatePickerFragment.getInstance(year, monthOfYear,
                dayOfMonth, DateUtil.getBackwardMillis(1), DateUtil.getBackwardMillis(maxDay + 1));// max日期
        datePicker.setBack(new DatePickerFragment.CallBack() {

            @Override
            public void callBack(String value) {

                //校验两个日期的
                String endTime = endTimeEdt.getText().toString();

                // Builds today with a one-based, unpadded month so that daysBetween compares it
                // with the picked value in the same year-month-day form.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH) + 1;
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                String today = year + "-" + monthOfYear + "-" + dayOfMonth;
                int dayCount = 0;
                try {
                    dayCount = DateUtil.daysBetween(today, value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A ParseException leaves dayCount at 0, so an unparsable value is rejected here
                // like any date that is not after today.
                if (dayCount < 1) {
                    showTip("请选择明天或明天以后的日期");
                } else {
                    // With no end date yet, the start is accepted as is. Otherwise the start must
                    // fall at least one day before the existing end, and the day count is
                    // refreshed with the fee.
                    if (CheckUtil.checkEquels(endTime, "")) {
                        startTimeEdt.setText(value);
                    } else {

                        try {
                            dayCount = DateUtil.daysBetween(value, endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        //算一下他们相差的天数
                        if (dayCount < 1) {
                            showTip("开始预约日期大于或等于结束预约日期，请重新选择");
                        } else {
                            startTimeEdt.setText(value);
                            sumDayEdt.setText("" + dayCount);
                            lendDays = dayCount;
                            CalculateFee();
                        }
                    }
                }


            }
        });
        datePicker.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Seeds the picker the same way as the start dialog, from the end text or from tomorrow.
     */
    public void showEndDatePickerDialog() {
        String date = endTimeEdt.getText().toString();
        if (CheckUtil.checkEquels(date, "")) {
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) + 1;//得到明天
        } else {
            String[] time = date.split("-");
            year = Integer.valueOf(time[0]);
            monthOfYear = Integer.valueOf(time[1]) - 1;
            dayOfMonth = Integer.valueOf(time[2]);
        }
        // The picker's upper bound is one day past the start picker's (today plus maxDay + 1), so
        // that the latest start can still have an end one day later.
        DatePickerFragment datePicker = DatePickerFragment.getInstance(year,
                monthOfYear, dayOfMonth, DateUtil.getBackwardMillis(1),
                DateUtil.getBackwardMillis(maxDay + 2));// max日期
        datePicker.setBack(new DatePickerFragment.CallBack() {

            @Override
            public void callBack(String value) {
                //校验两个日期的
                String startTime = startTimeEdt.getText().toString();
                //算一下他们相差的天数
                int dayCount = 0;
                // Counts the days from the start text to the picked value; on a ParseException
                // dayCount stays 0 and the "less or equal" branch rejects the pick.
                try {
                    dayCount = DateUtil.daysBetween(startTime, value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // With maxDay 7, an end 8 days after the start gives 8 > 7 and is refused, while
                // an end 7 days after is accepted, so lendDays becomes 7.
                if (dayCount > maxDay) {
                    showTip("预约总天数不能超过" + maxDay + "天，请重新选择");
                } else if (dayCount <= 0) {
                    showTip("结束预约日期小于或等于开始预约日期，请重新选择");
                } else {
                    endTimeEdt.setText(value);
                    sumDayEdt.setText("" + dayCount);
                    lendDays = dayCount;
                    CalculateFee();
                }
            }
        });
        datePicker.show(getChildFragmentManager(), "datePicker");
    }

    @Override
    public void onNumChange(View view, int num) {
        selectCount = superLargeBeeboxBookCount.getNum()
                + largeBeeboxBookCount.getNum()
                + mediumBeeboxBookCount.getNum()
                + smallBeeboxBookCount.getNum()
                + miniBeeboxBookCount.getNum()
        ;
        Log.e("TAG", "selectCount=" + selectCount);
        // For example, with maxRent 3, reaching a total of 3 turns off increases on all five
        // steppers, and dropping back to 2 turns them all on again. When maxRent is 0 every change
        // takes the disabling branch.
        if (selectCount >= maxRent) {
            superLargeBeeboxBookCount.setCanIncrease(false);
            largeBeeboxBookCount.setCanIncrease(false);
            mediumBeeboxBookCount.setCanIncrease(false);
            smallBeeboxBookCount.setCanIncrease(false);
            miniBeeboxBookCount.setCanIncrease(false);
        } else {
            superLargeBeeboxBookCount.setCanIncrease(true);
            largeBeeboxBookCount.setCanIncrease(true);
            mediumBeeboxBookCount.setCanIncrease(true);
            smallBeeboxBookCount.setCanIncrease(true);
            miniBeeboxBookCount.setCanIncrease(true);
        }
        // Every quantity change re-prices the order with the current lendDays.
        CalculateFee();

    }

    /**
     * The total is the sum of quantity times unit price over all types, times the days. For
     * example, 2 large at 300 and 1 small at 150 for 3 days gives (600 + 150) * 3 = 2250, shown as
     * 22.50.
     */
    private void CalculateFee() {
        payAmount = (superLargeBeeboxBookCount.getNum() * superSizeFee
                + largeBeeboxBookCount.getNum() * largeSizeFee
                + mediumBeeboxBookCount.getNum() * mediumSizeFee
                + smallBeeboxBookCount.getNum() * smallSizeFee
                + miniBeeboxBookCount.getNum() * miniSizeFee) * lendDays;

        fee = (float) payAmount / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        payFee.setText(df.format(fee));
    }

    /**
     * Only the button's clickability and background follow the checkbox; the onClick branch checks
     * the box again before submitting.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            submitButton.setBackgroundResource(R.drawable.background_textview_yellow);
            submitButton.setClickable(true);
        } else {
            submitButton.setBackgroundResource(R.drawable.background_textview_gray);
            submitButton.setClickable(false);
        }

    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Checks the terminal name, then the end date, then the selected total. The start date is
        // not checked here because the end picker only opens once a start is present.
        String bName = beeboxName.getText().toString();
        String eDate = endTimeEdt.getText().toString();
        if (CheckUtil.isNull(bName)) {
            showTip("请先选择蜜蜂箱");
        } else if (CheckUtil.isNull(eDate)) {
            showTip("请选择结束预约的日期");
        } else if (selectCount == 0) {
            showTip("请选择要预约的格口和数量");
        } else {
            // The DTO also carries loginId, but only the six fields put into the map below are
            // sent with the request.
            final BookOrderSubmitDto orderDto = toModel();
            Map<String, Object> params = new HashMap<>();
            params.put("startDate", orderDto.startDate);
            params.put("endDate", orderDto.endDate);
            params.put("payFee", orderDto.payFee);
            params.put("rentDay", orderDto.rentDay);
            params.put("terminalNo", orderDto.terminalNo);
            params.put("boxList", orderDto.boxList);
            ((BasicActivity) context).loading.show();
            // The loading dialog shown before this call is dismissed first thing in the response
            // listener.
            context.addSecRequest(params, ContantsUtil.SAVE_ORDER, new Response.Listener<JsonResult>() {
                @Override
                public void onResponse(JsonResult jsonResult) {
                    ((BasicActivity) context).loading.dismiss();
                    Log.e("submitOrder response = ", jsonResult.toString());
                    CommentResult result = jsonResult.get(CommentResult.class);
                    if (result.checkStatusOk()) {
                        // On success, the server's orderId is handed to the success screen and the
                        // host is closed so this form is left behind.
                        BookOrderResponse bookOrderResponse = result.get(BookOrderResponse.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", bookOrderResponse.orderId);
                        startActivity(bundle, BookBeeboxOrderSubmitSucessActivity.class);
                        context.finishSimple();
                    } else {
                        // A blank server message falls back to a generic failure tip; otherwise
                        // the server's own text is shown.
                        if (CheckUtil.isNull(result.message)) {
                            showTip("订单提交失败，请稍后再试");
                        } else {
                            showTip(result.message);
                        }

                    }
                }
            });
        }
    }


    /**
     * Copies the form state into an order DTO. payFee is the integer payAmount, not the displayed
     * decimal value.
     */
    private BookOrderSubmitDto toModel() {
        BookOrderSubmitDto orderDto = new BookOrderSubmitDto();
        orderDto.loginId = ContantsUtil.userPhone;
        orderDto.startDate = startTimeEdt.getText().toString();
        orderDto.endDate = endTimeEdt.getText().toString();
        orderDto.payFee = payAmount;
        orderDto.rentDay = lendDays;
        orderDto.terminalNo = terminalID;

        List<BoxDto2> boxList = new ArrayList<>();


        // Only types with a non-zero quantity go into boxList. Type codes run from "5" for the
        // largest to "1" for the smallest, and price is the per-box unit price.
        if (superLargeBeeboxBookCount.getNum() != 0) {
            BoxDto2 beeBoxDto = new BoxDto2();
            beeBoxDto.boxType = "5";
            beeBoxDto.num = superLargeBeeboxBookCount.getNum();
            beeBoxDto.price = superSizeFee;
            boxList.add(beeBoxDto);
        }

        if (largeBeeboxBookCount.getNum() != 0) {
            BoxDto2 beeBoxDto = new BoxDto2();
            beeBoxDto.boxType = "4";
            beeBoxDto.num = largeBeeboxBookCount.getNum();
            beeBoxDto.price = largeSizeFee;
            boxList.add(beeBoxDto);
        }

        if (mediumBeeboxBookCount.getNum() != 0) {
            BoxDto2 beeBoxDto = new BoxDto2();
            beeBoxDto.boxType = "3";
            beeBoxDto.num = mediumBeeboxBookCount.getNum();
            beeBoxDto.price = mediumSizeFee;
            boxList.add(beeBoxDto);
        }

        if (smallBeeboxBookCount.getNum() != 0) {
            BoxDto2 beeBoxDto = new BoxDto2();
            beeBoxDto.boxType = "2";
            beeBoxDto.num = smallBeeboxBookCount.getNum();
            beeBoxDto.price = smallSizeFee;
            boxList.add(beeBoxDto);
        }

        if (miniBeeboxBookCount.getNum() != 0) {
            BoxDto2 beeBoxDto = new BoxDto2();
            beeBoxDto.boxType = "1";
            beeBoxDto.num = miniBeeboxBookCount.getNum();
            beeBoxDto.price = miniSizeFee;
            boxList.add(beeBoxDto);
        }

        orderDto.boxList = boxList;

        return orderDto;
    }

    /**
     * Unlike toModel, adds an entry for all five types even when the quantity is 0, in the order
     * 2, 3, 4, 5, 1, with int type codes.
     */
    private BeeBocRentChartDto chartToModel() {
        List<BeeBoxRentDto> rentList = new ArrayList<>();
        BeeBoxRentDto beeBoxRentDto = new BeeBoxRentDto();
        beeBoxRentDto.rentNum = smallBeeboxBookCount.getNum();
        beeBoxRentDto.boxType = 2;
        beeBoxRentDto.price = smallSizeFee;
        rentList.add(beeBoxRentDto);

        beeBoxRentDto = new BeeBoxRentDto();
        beeBoxRentDto.rentNum = mediumBeeboxBookCount.getNum();
        beeBoxRentDto.boxType = 3;
        beeBoxRentDto.price = mediumSizeFee;
        rentList.add(beeBoxRentDto);

        beeBoxRentDto = new BeeBoxRentDto();
        beeBoxRentDto.rentNum = largeBeeboxBookCount.getNum();
        beeBoxRentDto.boxType = 4;
        beeBoxRentDto.price = largeSizeFee;
        rentList.add(beeBoxRentDto);

        beeBoxRentDto = new BeeBoxRentDto();
        beeBoxRentDto.rentNum = superLargeBeeboxBookCount.getNum();
        beeBoxRentDto.boxType = 5;
        beeBoxRentDto.price = superSizeFee;
        rentList.add(beeBoxRentDto);

        beeBoxRentDto = new BeeBoxRentDto();
        beeBoxRentDto.rentNum = miniBeeboxBookCount.getNum();
        beeBoxRentDto.boxType = 1;
        beeBoxRentDto.price = miniSizeFee;
        rentList.add(beeBoxRentDto);
        BeeBocRentChartDto beeBocRentChartDto = new BeeBocRentChartDto();
        beeBocRentChartDto.rentList = rentList;
        return beeBocRentChartDto;
    }


    /**
     * Reacts only to result code 1, whichever request produced it. The extras replace the terminal
     * identity and maxRent, and maxRent falls back to 0 when that extra is absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            terminalID = data.getStringExtra("terminalID");
            terminalName = data.getStringExtra("terminalName");
            terminalAddress = data.getStringExtra("terminalAddress");
            maxRent = data.getIntExtra("maxRent", 0);
            Log.e("TAG", "maxDay = " + maxDay);
            Log.e("TAG", "maxRent = " + maxRent);
            //清空选择的数量之类的数据
            resetView();
            // resetView runs first so that quantities and counts from the previous terminal are
            // cleared before the new terminal's box info loads.
            searchBox(terminalID);
        }
    }

    /**
     * Shows the picked terminal and zeroes the stored counts and stepper values. Prices, stepper
     * maxima and lendDays keep their old values until searchBox overwrites them.
     */
    private void resetView() {
        beeboxSelectTipLayout.setVisibility(View.GONE);
        beeboxInfoLayout.setVisibility(View.VISIBLE);
        beeboxName.setText(terminalName);
        beeboxAddress.setText(terminalAddress);
        //清空
        largeSizeCount = 0;
        mediumSizeCount = 0;
        smallSizeCount = 0;
        miniSizeCount = 0;
        superSizeCount = 0;

        superLargeBeeboxBookCount.setNum(0);
        largeBeeboxBookCount.setNum(0);
        mediumBeeboxBookCount.setNum(0);
        smallBeeboxBookCount.setNum(0);
        miniBeeboxBookCount.setNum(0);

        superLargeBeeboxBookCount.setCanIncrease(true);
        largeBeeboxBookCount.setCanIncrease(true);
        mediumBeeboxBookCount.setCanIncrease(true);
        smallBeeboxBookCount.setCanIncrease(true);
        miniBeeboxBookCount.setCanIncrease(true);
        payFee.setText("0.00");
    }


    /**
     * Fetches the terminal's box list. Only a successful, non-empty reply updates counts, prices,
     * stepper maxima and row visibility; otherwise the view stays as resetView left it.
     */
    private void searchBox(String terminalID) {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalNo", terminalID);
        context.addSecRequest(params, ContantsUtil.GET_RENTBOX_INFO, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult jsonResult) {
                Log.e("searchBox response = ", jsonResult.toString());
                CommentResult result = jsonResult.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    List<RentBoxResponse> rentBoxResponseList = result.get(new TypeToken<ArrayList<RentBoxResponse>>() {
                    });
                    //蜜蜂类型 1: 超小 2: 小 3: 中 4: 大 5: 超大
                    if (rentBoxResponseList != null && rentBoxResponseList.size() > 0) {
                        // Maps each entry by its string type code; an unrecognised code is
                        // skipped, and a repeated code keeps the last entry's values.
                        for (RentBoxResponse dto : rentBoxResponseList) {
                            if (CheckUtil.checkEquels(dto.boxType, "5")) {
                                superSizeCount = dto.num;
                                superSizeFee = dto.price;
                            } else if (CheckUtil.checkEquels(dto.boxType, "4")) {
                                largeSizeCount = dto.num;
                                largeSizeFee = dto.price;
                            } else if (CheckUtil.checkEquels(dto.boxType, "3")) {
                                mediumSizeCount = dto.num;
                                mediumSizeFee = dto.price;
                            } else if (CheckUtil.checkEquels(dto.boxType, "2")) {
                                smallSizeCount = dto.num;
                                smallSizeFee = dto.price;
                            } else if (CheckUtil.checkEquels(dto.boxType, "1")) {
                                miniSizeCount = dto.num;
                                miniSizeFee = dto.price;
                            }
                        }

                        //更新蜜蜂的数量
                        superLargeBeeboxCount.setText(String.valueOf(superSizeCount));
                        // Each stepper's maximum is set to the reported count for its type, so no
                        // single type can be booked beyond what the terminal has.
                        superLargeBeeboxBookCount.setMaxNum(superSizeCount);
                        largeBeeboxCount.setText(String.valueOf(largeSizeCount));
                        largeBeeboxBookCount.setMaxNum(largeSizeCount);
                        mediumBeeboxCount.setText(String.valueOf(mediumSizeCount));
                        mediumBeeboxBookCount.setMaxNum(mediumSizeCount);
                        smallBeeboxCount.setText(String.valueOf(smallSizeCount));
                        smallBeeboxBookCount.setMaxNum(smallSizeCount);
                        miniBeeboxCount.setText(String.valueOf(miniSizeCount));
                        miniBeeboxBookCount.setMaxNum(miniSizeCount);
                        //更新蜜蜂对应的价格
                        superLargeBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee),
                                getFloat2String(superSizeFee, 100)));
                        largeBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee),
                                getFloat2String(largeSizeFee, 100)));
                        mediumBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee),
                                getFloat2String(mediumSizeFee, 100)));
                        smallBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee),
                                getFloat2String(smallSizeFee, 100)));
                        miniBeeboxFee.setText(String.format(getResources().getString(R.string.book_fee),
                                getFloat2String(miniSizeFee, 100)));

                        //更新图表
                        chartLayout.setVisibility(View.VISIBLE);

                        // A type whose price stays 0, whether it was not reported or was reported
                        // at 0, has its row hidden so it cannot be booked.
                        if (superSizeFee == 0) {
                            superLargeLayout.setVisibility(View.GONE);
                        } else {
                            superLargeLayout.setVisibility(View.VISIBLE);
                        }

                        if (largeSizeFee == 0) {
                            largeLayout.setVisibility(View.GONE);
                        } else {
                            largeLayout.setVisibility(View.VISIBLE);
                        }

                        if (mediumSizeFee == 0) {
                            mediumLayout.setVisibility(View.GONE);
                        } else {
                            mediumLayout.setVisibility(View.VISIBLE);
                        }

                        if (smallSizeFee == 0) {
                            smallLayout.setVisibility(View.GONE);
                        } else {
                            smallLayout.setVisibility(View.VISIBLE);
                        }

                        if (miniSizeFee == 0) {
                            miniLayout.setVisibility(View.GONE);
                        } else {
                            miniLayout.setVisibility(View.VISIBLE);
                        }


                    }
                }

            }
        });
    }

}
