/*
 * Shows a courier's delivery statistics as summary figures and as a bar chart that can show daily,
 * weekly or monthly series. On start the chart is styled, one request fetches the summary figures
 * and three more fetch the day, week and month series. Each series reply is stored in its own list
 * and then copied into the shared data list for whichever radio button is checked, and the chart
 * is rebuilt from data. The title bar's right button swaps between the summary layout and the
 * chart layout.
 */
package com.evdevel.beeboxcourier.activity.index.statistics;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.ChartDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.index.StatisticsDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.utils.StringUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsActivity extends BasicActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Resources res;

    private @ViewInject(id = R.id.chartLy)
    LinearLayout chartLy;
    private @ViewInject(id = R.id.columnChartLy)
    LinearLayout columnChartLy;

    /**
     * data is what the chart draws; the three per-period lists keep the server replies, and a
     * radio change copies one of them into data.
     */
    private List<ChartDto> data;
    private List<ChartDto> dayData;
    private List<ChartDto> weekData;
    private List<ChartDto> monthData;

    private @ViewInject(id = R.id.radio_group)
    RadioGroup group;
    private @ViewInject(id = R.id.mChart)
    BarChart mChart;
    /**
     * Shared by both Y axes and the bar value labels, so whole numbers are printed and fractional
     * ticks stay blank.
     */
    private ValueFormatter formatter;

    private @ViewInject(id = R.id.rank)
    TextView rank;
    private @ViewInject(id = R.id.ratioTv)
    TextView ratioTv;
    private @ViewInject(id = R.id.monthNumberTv)
    TextView monthNumberTv;
    private @ViewInject(id = R.id.monthTimeTv)
    TextView monthTimeTv;
    private @ViewInject(id = R.id.totalNumberTv)
    TextView totalNumberTv;
    private @ViewInject(id = R.id.totalTimeTv)
    TextView totalTimeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_layout);
        res = getResources();
        initTitleBar("图表");
        initActivity();
    }

    private void initActivity() {
        // The lists are created before any request is sent, so a reply never finds a null list.
        data = new ArrayList<ChartDto>();
        dayData = new ArrayList<ChartDto>();
        weekData = new ArrayList<ChartDto>();
        monthData = new ArrayList<ChartDto>();

        rightBtn.setOnClickListener(this);
        group.setOnCheckedChangeListener(this);
        initChart();
        findReport();
        initData();
    }

    private void initChart() {
        formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Splits the float's text at the dot: 3.0 gives "3" and "0", so "3" is shown; 2.5
                // gives "2" and "5", so an empty label is shown.
                String[] temp = (value + "").split("\\.");
                return (StringUtil.toInt(temp[1]) == 0 ? temp[0] : "");
            }
        };
        mChart.setDescription("");
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setDrawGridLines(false);

        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisLeft().setValueFormatter(formatter);

        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getAxisRight().setValueFormatter(formatter);

        mChart.getLegend().setEnabled(false);
        mChart.setNoDataText("没有数据");

        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(false);
    }

    private void initChartData() {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Each bar's x index is its position in data, which matches the index of its label in
        // xVals built below.
        for (int i = 0; i < data.size(); i++) {
            yVals1.add(new BarEntry(StringUtil.toFloat(data.get(i).value), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (ChartDto dto : data) {
            xVals.add(dto.key);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
        set1.setDrawValues(true);
        set1.setBarSpacePercent(30);//柱形的宽度
        set1.setValueFormatter(formatter);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData barData = new BarData(xVals, dataSets);
        barData.setValueTextSize(10);

        mChart.setData(barData);
        // The first call resets the zoom, and the size checks then pick a horizontal factor: 26 or
        // more bars zoom 6x, exactly 10 zoom 2x and exactly 12 zoom 2.5x. Any other count stays at
        // the reset zoom.
        mChart.zoom(0, 0, 0, 0);
        if (data.size() >= 26) {
            mChart.zoom(6, 0, 0, 0);
        } else if (data.size() == 10) {
            mChart.zoom(2, 0, 0, 0);
        } else if (data.size() == 12) {
            mChart.zoom(2.5f, 0, 0, 0);
        }
        mChart.invalidate();
        // Scrolls so the last bar, the newest entry, is in view.
        mChart.centerViewTo(mChart.getXValCount() - 1, 0, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_rightBtn:
                // The button text records the current mode: "图表" means the summary is shown, so a
                // tap switches to the chart and relabels the button "统计", and a second tap
                // switches back.
                if (CheckUtil.checkEquels(rightBtn.getText(), "图表")) {
                    rightBtn.setText("统计");
                    chartLy.setVisibility(View.GONE);
                    columnChartLy.setVisibility(View.VISIBLE);
                } else {
                    rightBtn.setText("图表");
                    columnChartLy.setVisibility(View.GONE);
                    chartLy.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Three independent requests whose replies can arrive in any order. Each reply refreshes
        // the chart on its own, so no order is needed.
        findDetailReport(ContantsUtil.DAY);
        findDetailReport(ContantsUtil.WEEK);
        findDetailReport(ContantsUtil.MONTH);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id, including -1 when no radio is checked, leaves data as it is, but the
        // chart is still rebuilt and animated below.
        switch (checkedId) {
            case R.id.day: {
                data.clear();
                data.addAll(dayData);
                break;
            }
            case R.id.week: {
                data.clear();
                data.addAll(weekData);
                break;
            }
            case R.id.month: {
                data.clear();
                data.addAll(monthData);
                break;
            }
            default:
                break;
        }
        initChartData();
        mChart.animateY(500);
    }

    private void findReport() {
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        addSecRequest(params, ContantsUtil.FIND_REPORT, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult jsonResult) {
                loading.dismiss();
                CommentResult result = jsonResult.get(CommentResult.class);
                // Figures are only written when the status is OK and content is present; otherwise
                // the text views keep their layout text.
                if (result.checkStatusOk() && !CheckUtil.isNull(result.content)) {
                    StatisticsDto dto = result.get(StatisticsDto.class);
                    rank.setText(dto.rank + "");
                    ratioTv.setText(String.format(res.getString(R.string.statistics_ratio_text), dto.ratio + "%"));

                    monthNumberTv.setText(String.format(res.getString(R.string.number_text), dto.monthNumber));

                    // The time is divided by 60 and rounded half-up to one decimal, e.g. 95
                    // becomes 1.5833 and then 1.6.
                    float monthHour = dto.monthTime / 60f;
                    BigDecimal b = new BigDecimal(monthHour);
                    monthHour = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//保留一位小数，四舍五入
                    // A rounded value of zero would print as "0.0", so plain "0" is used instead.
                    String monthHourText = monthHour == 0 ? "0" : (monthHour + "");//如果是0，显示0就够了

                    monthTimeTv.setText(String.format(res.getString(R.string.time_text), monthHourText));
                    totalNumberTv.setText(String.format(res.getString(R.string.number_text), dto.totalNumber));

                    float totalHour = dto.totalTime / 60f;
                    b = new BigDecimal(totalHour);
                    totalHour = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//保留一位小数，四舍五入
                    String totalHourText = totalHour == 0 ? "0" : (totalHour + "");//如果是0，显示0就够了

                    totalTimeTv.setText(String.format(res.getString(R.string.time_text), totalHourText + ""));
                }
            }
        });
    }

    /**
     * The type both selects the series on the server and, in the reply, decides which local list
     * receives the parsed entries.
     */
    private void findDetailReport(final int type) {
        loading.show();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("type", type);
        addSecRequest(params, ContantsUtil.FIND_DETAIL_REPORT, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult jsonResult) {
                loading.dismiss();
                CommentResult result = jsonResult.get(CommentResult.class);
                if (result.checkStatusOk() && !CheckUtil.isNull(result.content)) {
                    // The content is serialized back to JSON text so parseJson can read it as an
                    // array of single-key objects.
                    List<ChartDto> list = parseJson(JsonUtil.toJson(result.content));
                    Log.e("result.content String= ", JsonUtil.toJson(result.content));

                    // The week list is replaced with totals built by getWeek, while the day and
                    // month lists are appended to, so a repeated reply for day or month adds its
                    // entries again.
                    if (type == ContantsUtil.WEEK) {
                        weekData = getWeek(list);
                    } else if (type == ContantsUtil.DAY) {
                        dayData.addAll(list);
                    } else if (type == ContantsUtil.MONTH) {
                        monthData.addAll(list);
                    }
                    // Refills the visible list from the picked radio's data and redraws, so a
                    // reply shows at once when its type is picked and mixes into no other.
                    onCheckedChanged(group, group.getCheckedRadioButtonId());
                }
            }
        });
    }

    /**
     * Turns a JSON array of objects into key and value pairs in array order. An empty string, or
     * any parse failure, returns null instead of a list.
     */
    private List<ChartDto> parseJson(String s) {
        List<ChartDto> datas = null;
        if (CheckUtil.isNull(s)) {
            datas = null;
        } else {
            datas = new ArrayList<ChartDto>();
            try {
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Iterator<String> keys = obj.keys();
                    // Only the first key of each object is read; any further keys are ignored.
                    String key = keys.next();
                    String value = obj.getString(key);
                    ChartDto dto = new ChartDto();
                    dto.key = key;
                    dto.value = value;
                    datas.add(dto);
                }
            } catch (Exception e) {
                e.printStackTrace();
                datas = null;
            }
        }
        return datas;
    }

    /**
     * Sums the daily values (keys in yyyyMMdd form) into one entry per week, closed on each
     * Saturday and keyed by that Saturday's date. For example, seven days from Sunday to Saturday
     * with values 1 to 7 give one entry of 28. The list is expected in date order.
     */
    private List<ChartDto> getWeek(List<ChartDto> list) {
        Calendar calendar = Calendar.getInstance();

        List<ChartDto> newList = new ArrayList<ChartDto>();
        int cnt = 0;
        for (ChartDto temp : list) {
            Date date = DateUtil.parseToDate(temp.key, "yyyyMMdd");
            calendar.setTime(date);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (week < 1 || week > 7) continue;
            cnt += StringUtil.toInt(temp.value);
            // Days after the last Saturday only add to cnt and produce no entry of their own.
            if (week == Calendar.SATURDAY) {
                ChartDto newDto = new ChartDto();
                newDto.key = temp.key;
                newDto.value = cnt + "";
                newList.add(newDto);
                cnt = 0;
            }
        }
        return newList;
    }

}
