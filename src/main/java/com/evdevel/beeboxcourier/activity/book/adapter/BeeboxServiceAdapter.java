/*
 * Binds box search results to list rows and forwards taps on a row's select button to a registered
 * listener. newView builds a ViewHolder and stores it as the view tag, and holderView reads that
 * tag back to fill the name, location and icon from a SearchBoxDto.
 */
package com.evdevel.beeboxcourier.activity.book.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.SearchBoxDto;

import java.util.List;

public class BeeboxServiceAdapter extends MBaseAdapter {
	
	/**
	 * The color lists are loaded once in the constructor so that every bind reuses them; only
	 * beeboxCsl is applied to rows.
	 */
	private ColorStateList beeboxCsl;
	private ColorStateList dotCsl;
	private OnSelectListener mOnSelectListener;

	public BeeboxServiceAdapter(Context context, List<?> data) {
		super(context, data, R.layout.item_beebox_service_layout);
		beeboxCsl = context.getResources().getColorStateList(
				R.color.main_color);
		dotCsl = context.getResources().getColorStateList(R.color.dot_color);
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.selectBtn = (TextView) view.findViewById(R.id.selectBtn);
		holder.address = (TextView) view.findViewById(R.id.address);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		view.setTag(holder);
	}

	@Override
	protected void holderView(View view, Object itemObject) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final SearchBoxDto dto = (SearchBoxDto) itemObject;
		
		holder.name.setText(dto.terminalName);
		holder.address.setText(dto.location);
		holder.name.setTextColor(beeboxCsl);
		holder.icon.setImageResource(R.drawable.beebox);
		
		// A new listener is set on every bind so that it captures this row's dto. Taps do nothing
		// until setOnSelectListner has been called.
		holder.selectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelectButtonClick(dto);
				}
			}
		});

	}

	public void setOnSelectListner(OnSelectListener listener) {
		mOnSelectListener = listener;
	}
	
	class ViewHolder {
		TextView name;
		TextView selectBtn;
		TextView address;
		ImageView icon;
	}
	
	public interface OnSelectListener {
		public void onSelectButtonClick(SearchBoxDto dto);
	}

}
