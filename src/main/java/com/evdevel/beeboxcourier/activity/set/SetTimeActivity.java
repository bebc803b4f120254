/*
 * Lets the user pick one of three fixed expiry times from a list and saves the choice under
 * OutdateTime. intData builds the rows and ticks the stored value, onItemClick moves the single
 * tick and updates time, and onClick writes time to Preference before closing; time is written
 * only there, so a choice is kept only when 保存 is tapped.
 */
package com.evdevel.beeboxcourier.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.set.adapter.SetTimeAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SetTimeActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(id = R.id.timeListView)
	private ListView timeListView;

	private SetTimeAdapter adapter;

	/**
	 * Rows are in the fixed order 24, 48, 72 hours, so indices 0 to 2 below match those values.
	 */
	private List<OutdateTimeDto> dtos;

	/**
	 * Value saved when "保存" is tapped. It starts at the stored, ticked value and changes when a
	 * list item is clicked.
	 */
	private String time = "72小时";
	private Preference preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time_layout);
		preference = Preference.instance(context);
		initTitleBar("保存");
		initActivity();
	}

	private void initActivity() {
		intData();
		adapter = new SetTimeAdapter(context, dtos);
		timeListView.setOnItemClickListener(this);
		rightBtn.setOnClickListener(this);
		timeListView.setAdapter(adapter);
	}

	private void intData() {
		dtos = new ArrayList<SetTimeActivity.OutdateTimeDto>();
		OutdateTimeDto dto = new OutdateTimeDto();
		dto.time = "24小时";
		dtos.add(dto);
		OutdateTimeDto dto1 = new OutdateTimeDto();
		dto1.time = "48小时";
		dtos.add(dto1);
		OutdateTimeDto dto2 = new OutdateTimeDto();
		dto2.time = "72小时";
		dtos.add(dto2);
		time = preference.getString("OutdateTime");
		if (CheckUtil.checkEquels(time, "24小时")) {
			dtos.get(0).selected = true;
		} else if (CheckUtil.checkEquels(time, "48小时")) {
			dtos.get(1).selected = true;
		} else {
			dtos.get(2).selected = true;
			time = dto2.time;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		time = dtos.get(position).time;
		// All flags are cleared before setting the clicked one so exactly one row stays ticked,
		// and notifyDataSetChanged makes the list redraw.
		for (OutdateTimeDto dt : dtos) {
			dt.selected = false;
		}
		dtos.get(position).selected = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row model handed to SetTimeAdapter; selected marks the ticked row.
	 */
	public class OutdateTimeDto {
		public String time;
		public boolean selected = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_rightBtn:
			preference.putString("OutdateTime", time);
			finishSimple();
			break;
		}
	}
}
