/*
 * Binds PackageInfoDto items to the rows of a package list, caching child views in a ViewHolder
 * tag in newView and filling them in holderView. Each row shows the package id and, when a sender
 * name is known, the sender and recipient names. It then shows either a formatted post time or the
 * state text, plus a signed icon that setNeedImgView can switch off for the whole list.
 */
package com.evdevel.beeboxcourier.activity.index.query.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QueryListAdapter extends MBaseAdapter {

	/**
	 * When false, the signed icon is hidden on every row whatever the state.
	 */
	private boolean needImgView = true;

	public QueryListAdapter(Context mContext, List<?> mlist) {
		super(mContext, mlist, R.layout.item_query);
	}

	@Override
	protected void newView(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.id = (TextView) convertView.findViewById(R.id.queryPackId);
		viewHolder.sender = (TextView) convertView
				.findViewById(R.id.querySenderName);
		viewHolder.recipient = (TextView) convertView
				.findViewById(R.id.queryAddresseeName);
		viewHolder.time = (TextView) convertView
				.findViewById(R.id.queryDayTime);
		viewHolder.signIv = (ImageView) convertView.findViewById(R.id.signIv);
		viewHolder.state = (TextView) convertView.findViewById(R.id.state);

		viewHolder.timeLy = (LinearLayout) convertView.findViewById(R.id.timeLy);
		viewHolder.contactLy = (LinearLayout) convertView.findViewById(R.id.contactLy);
		viewHolder.stateLy = (LinearLayout) convertView.findViewById(R.id.stateLy);
		convertView.setTag(viewHolder);
	}

	@Override
	protected void holderView(View convertView, Object t) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		PackageInfoDto dto = (PackageInfoDto) t;
		viewHolder.id.setText(dto.id);
		// A missing sender or an empty sender name hides the whole contact block. The recipient is
		// read only when a sender name exists.
		if (dto.sender == null || CheckUtil.isNull(dto.sender.username)) {
			viewHolder.contactLy.setVisibility(View.GONE);
		}
		else{
			viewHolder.sender.setText(dto.sender.username);
			viewHolder.recipient.setText(dto.recipient.username);
			viewHolder.contactLy.setVisibility(View.VISIBLE);
		}
		// No post time (null, empty or "0") swaps the time block for the state block, so exactly
		// one of the two is visible per row.
		if(dto.postTime == null || CheckUtil.isNull(dto.postTime) || "0".equals(dto.postTime)){
			viewHolder.timeLy.setVisibility(View.GONE);
			viewHolder.stateLy.setVisibility(View.VISIBLE);
			viewHolder.state.setText(dto.state);
		}else{
			viewHolder.stateLy.setVisibility(View.GONE);
			viewHolder.timeLy.setVisibility(View.VISIBLE);
			viewHolder.time.setText(formatDateTime(dto.postTime));
		}
		
		if (needImgView) {
			// The icon shows only when the state equals this fixed status text. INVISIBLE rather
			// than GONE keeps its space, so rows stay aligned.
			if (CheckUtil.checkEquels("已签收", dto.state)) {
				viewHolder.signIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.signIv.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.signIv.setVisibility(View.INVISIBLE);
		}
	}

	class ViewHolder {
		TextView id;
		TextView sender;
		TextView recipient;
		TextView time;
		TextView postState;
		ImageView signIv;
		TextView state;
		LinearLayout timeLy;
		LinearLayout contactLy;
		LinearLayout stateLy;
	}

	public void setNeedImgView(boolean needImgView) {
		this.needImgView = needImgView;
	}

	/**
	 * Parses epoch milliseconds in the device's default zone, e.g. "60000" gives "1970-01-01
	 * 00:01" when that zone is UTC. Non-numeric text throws NumberFormatException.
	 */
	private String formatDateTime(String milTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long mt = Long.valueOf(milTime);
		return df.format(new Date(mt));
	}
}
