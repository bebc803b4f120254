/*
 * Binds package records to list rows. Each row shows the package id, optional sender and recipient
 * names, and either a formatted post time or a state text. Each row's button toggles the record's
 * flag and adds the record to, or removes it from, a pending list that callers read through
 * getDeleteDtos. After each toggle the whole list rebinds, so the button's background and label
 * follow the flag. MBaseAdapter calls newView to build a row's holder and holderView to fill it.
 */
package com.evdevel.beeboxcourier.activity.index.attention.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttentionListAdapter extends MBaseAdapter{
	
	/**
	 * Resources from the constructor's context, used to look up the button labels.
	 */
	private Resources res;
	/**
	 * Records toggled on by a row button; a second tap on the same row takes the record out again,
	 * and only the click handler below adds or removes entries.
	 */
	private List<PackageInfoDto> deleteDtos;

	public AttentionListAdapter(Context context, List<?> list) {
		super(context, list, R.layout.item_attention);
		res = context.getResources();
		deleteDtos = new ArrayList<PackageInfoDto>();
	}
	
	/**
	 * Holds a row's child views on the row through setTag, so holderView reuses them instead of
	 * finding them again.
	 */
	class ViewHolder{
		TextView id;
		TextView senderName;
		TextView addresseeName;
		TextView time,state;
		Button cancelBtn;
		LinearLayout timeLy,contactLy,stateLy;
	}
	
	/**
	 * Must run before holderView for the same view, because holderView casts the tag set here back
	 * to a ViewHolder.
	 */
	@Override
	protected void newView(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.id = (TextView) convertView.findViewById(R.id.id);
		holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
		holder.addresseeName = (TextView) convertView.findViewById(R.id.addresseeName);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.state = (TextView) convertView.findViewById(R.id.state);
		holder.cancelBtn = (Button) convertView.findViewById(R.id.cancelAttentionBtn);
		holder.timeLy = (LinearLayout) convertView.findViewById(R.id.timeLy);
		holder.contactLy = (LinearLayout) convertView.findViewById(R.id.contactLy);
		holder.stateLy = (LinearLayout) convertView.findViewById(R.id.stateLy);
		convertView.setTag(holder);
	}

	@Override
	protected void holderView(View convertView, Object object) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final PackageInfoDto dto = (PackageInfoDto) object;
		holder.id.setText(dto.id);
		// The contact block shows only when a sender exists and CheckUtil does not report its name
		// as null; otherwise the whole block is hidden.
		if(dto.sender != null && !CheckUtil.isNull(dto.sender.username)){
			holder.senderName.setText(dto.sender.username);
			holder.addresseeName.setText(dto.recipient.username);
			holder.contactLy.setVisibility(View.VISIBLE);
		}else{
			holder.contactLy.setVisibility(View.GONE);
		}
		// A post time of "0" counts as absent. Exactly one of the time block and the state block
		// is visible, so a recycled row never shows both.
		if(dto.postTime != null && !CheckUtil.isNull(dto.postTime) && !"0".equals(dto.postTime)){
			holder.timeLy.setVisibility(View.VISIBLE);
			holder.stateLy.setVisibility(View.GONE);
			holder.time.setText(formatDateTime(dto.postTime));
		}else{
			holder.timeLy.setVisibility(View.GONE);
			holder.stateLy.setVisibility(View.VISIBLE);
			holder.state.setText(dto.state);
		}
		holder.cancelBtn.setText(res.getString(R.string.cancel_attention_text));
		// A new listener is attached on every bind and captures this row's current dto, so a
		// recycled view acts on the item it now shows.
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The flag and the deleteDtos list change together. notifyDataSetChanged then
				// rebinds every row, so the flag check below restyles this button.
				if(dto.flag){
					dto.flag = false;
					deleteDtos.remove(dto);
				}else{
					dto.flag = true;
					deleteDtos.add(dto);
				}
				notifyDataSetChanged();
				
			}
		});
		// Flagged rows get the gray background and the plain cancel label. Unflagged rows get the
		// normal background and the cancel-attention label.
		if(dto.flag){
			holder.cancelBtn.setBackgroundResource(R.drawable.gray_btn_bg);
			holder.cancelBtn.setText(res.getString(R.string.cancel_text));
		}else{
			holder.cancelBtn.setBackgroundResource(R.drawable.button_bg);
			holder.cancelBtn.setText(res.getString(R.string.cancel_attention_text));
		}
	}

	/**
	 * Returns the adapter's own list, not a copy, so later taps still change what a caller holds.
	 */
	public List<PackageInfoDto> getDeleteDtos() {
		return deleteDtos;
	}
	
	/**
	 * milTime must be epoch milliseconds written in decimal digits, or Long.valueOf throws
	 * NumberFormatException. The text is cut to minutes and uses the device's default time zone.
	 */
	private String formatDateTime(String milTime){
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return ft.format(new Date(Long.valueOf(milTime))); 
	}

}
