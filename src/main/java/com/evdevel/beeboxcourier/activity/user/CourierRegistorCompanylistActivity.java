/*
 * Shows the companies passed in by the caller and returns the name of the one tapped.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.user.adapter.CompanyAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CompanyDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Company picker for the courier registration. Lists the "company" extra without its "请选择"
 * placeholder; a tap returns RESULT_OK with the company's compName as "company_selected".
 */
public class CourierRegistorCompanylistActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.company_list)
	private ListView listView;

	private List<CompanyDto> data;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_select_layout);
		initBackTitle("选择公司");
		// Copied into a new list, so removing the placeholder leaves the caller's list untouched.
		data = new ArrayList<>((List<CompanyDto>) getIntent().getSerializableExtra("company"));
		// Only a leading placeholder is dropped, and only when the list is not empty.
		if (data.size() > 0 && CheckUtil.checkEquels(data.get(0).compName, "请选择")) data.remove(0);
		listView.setAdapter(new CompanyAdapter(context, data));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Positions index data after the placeholder is removed, so they match the rows shown.
		intent.putExtra("company_selected", data.get(position).compName);
		finishResult(intent);
	}
}
