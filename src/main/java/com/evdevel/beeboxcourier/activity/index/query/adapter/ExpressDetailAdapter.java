/*
 * Binds tracking events to the rows of an event timeline list. newView looks up a row's child
 * views once and stores them in a ViewHolder tag, and holderView later reads that tag to fill in
 * the formatted time, date and description for one EventsDto. The item at position 0 is styled as
 * the latest event with its own icon and colour. After setOrderFail(true), that first row alone
 * shows a button row whose two buttons open MapShowActivity in one of two modes.
 */
package com.evdevel.beeboxcourier.activity.index.query.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.EventsDto;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.MTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExpressDetailAdapter extends MBaseAdapter{

	private int firstColor = Color.rgb(229, 154, 24);
	private int otherColor = Color.rgb(156, 156, 156);
	private ColorStateList firsteCsl;
	private ColorStateList otherCsl;

	/**
	 * When true, the first row shows its button row. It is read only while binding, so the list
	 * has to be rebound for a change to appear.
	 */
	private boolean orderFail = false;

	public ExpressDetailAdapter(Context mContext, List<?> mlist) {
		super(mContext, mlist, R.layout.item_query_detail);
		firsteCsl = mContext.getResources().getColorStateList(
				R.color.query_item_one_color);
		otherCsl = mContext.getResources().getColorStateList(
				R.color.query_item_text_color);
	}

	@Override
	protected void newView(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.detailTimeTv = (TextView) convertView
				.findViewById(R.id.detailTimeTv);
		viewHolder.detailDateTv = (TextView) convertView
				.findViewById(R.id.detailDateTv);
		viewHolder.detailSignIv = (ImageView) convertView
				.findViewById(R.id.detailSignIv);
		viewHolder.detailTextTv = (MTextView) convertView
				.findViewById(R.id.detailTextTv);

		viewHolder.buttonLy = (LinearLayout) convertView.findViewById(R.id.buttonLy);
		viewHolder.service = (Button) convertView.findViewById(R.id.service);
		viewHolder.beebox = (Button) convertView.findViewById(R.id.beebox);
		convertView.setTag(viewHolder);
	}

	@Override
	protected void holderView(View convertView, Object t) {
		// Relies on the tag set in newView, so newView must have run on this view before it is
		// bound.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		EventsDto dto = (EventsDto) t;
		viewHolder.detailTimeTv.setText(formatDateTimeForHours(dto.time));
		viewHolder.detailDateTv.setText(formatDateTimeForDate(dto.time));
		viewHolder.detailTextTv.setMText(dto.description);
		// The item is compared with the one at index 0 using equals, and theNews is rewritten on
		// every bind. An item equal to the first one is also treated as the newest.
		if (getItem(0).equals(t)) {
			dto.theNews = true;
		} else {
			dto.theNews = false;
		}
		// Both branches set visibility, icon and colour because row views are reused for other
		// items and would otherwise keep the previous item's look.
		if (dto.theNews) {
			if(orderFail){
				viewHolder.buttonLy.setVisibility(View.VISIBLE);
			}else{
				viewHolder.buttonLy.setVisibility(View.GONE);
			}
			viewHolder.detailSignIv.setBackgroundResource(R.drawable.express_signed);
			viewHolder.detailTextTv.setTextColor(firstColor);
		} else {
			viewHolder.buttonLy.setVisibility(View.GONE);
			viewHolder.detailSignIv.setBackgroundResource(R.drawable.express_unsigned);
			viewHolder.detailTextTv.setTextColor(otherColor);
		}
		viewHolder.service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Bundle bundle = new Bundle();
				// The "activity" extra tells MapShowActivity which mode to open. The cast below
				// requires the adapter's context to be a BasicActivity.
				bundle.putInt("activity", ContantsUtil.SERVICE_GPS);
				((BasicActivity)context).startActivity(bundle, MapShowActivity.class);
			}
		});
		viewHolder.beebox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Bundle bundle = new Bundle();
				bundle.putInt("activity", ContantsUtil.BEEBOX_GPS);
				((BasicActivity)context).startActivity(bundle, MapShowActivity.class);
			}
		});
	}

	class ViewHolder {
		TextView detailTimeTv;
		TextView detailDateTv;
		ImageView detailSignIv;
		MTextView detailTextTv;
		LinearLayout buttonLy;
		Button service;
		Button beebox;
	}

	/**
	 * milTime is epoch milliseconds as text, and Long.valueOf throws NumberFormatException for
	 * anything non-numeric. The result uses the device's default time zone, e.g. "3600000" gives
	 * "01:00" when that zone is UTC.
	 */
	private String formatDateTimeForHours(String milTime) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		long mt = Long.valueOf(milTime);
		return df.format(new Date(mt));
	}

	/**
	 * Parses the text the same way but keeps only the day, e.g. "0" gives "1970-01-01" in UTC.
	 */
	private String formatDateTimeForDate(String milTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long mt = Long.valueOf(milTime);
		return df.format(new Date(mt));
	}
	
	public void setOrderFail(boolean isFail){
		this.orderFail = isFail;
	}
}
