/*
 * Binds a list of company entries to item_company rows, showing each entry's company name. newView
 * finds the row's text view once and keeps it in a holder stored as the view tag, and holderView
 * reads that tag back to fill in the name.
 */
package com.evdevel.beeboxcourier.activity.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.CompanyDto;

import java.util.List;

/**
 * 公司名称列表
 */
public class CompanyAdapter extends MBaseAdapter {
    public CompanyAdapter(Context context, List<?> data) {
        super(context, data, R.layout.item_company);
    }

    @Override
    protected void newView(View view) {
        ViewHolder holder = new ViewHolder();

        holder.company = (TextView) view.findViewById(R.id.company);
        view.setTag(holder);
    }

    @Override
    protected void holderView(View view, Object itemObject) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Each item must be a CompanyDto, or this cast throws; the holder cast above relies on
        // newView having tagged this row first.
        CompanyDto dto = (CompanyDto)itemObject;
        holder.company.setText(dto.compName);
    }

    class ViewHolder {
        TextView company;
    }
}
