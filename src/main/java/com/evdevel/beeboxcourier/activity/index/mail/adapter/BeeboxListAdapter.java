/*
 * Binds a list of ServiceDto items to item_beebox rows for choosing a service point. newView looks
 * up the row's views once and keeps them in a ViewHolder set as the view tag. holderView reads
 * that tag back to fill in the name and address and to show the selection mark, so it needs a view
 * that has already passed through newView.
 */
package com.evdevel.beeboxcourier.activity.index.mail.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;

import java.util.List;

/**
 * 选择基站
 */
public class BeeboxListAdapter extends MBaseAdapter {

	public BeeboxListAdapter(Context context, List<?> list) {
		super(context, list, R.layout.item_beebox);
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.beeboxNameTv = (TextView) view.findViewById(R.id.beeboxNameTv);
		holder.beeboxAddressTv = (TextView) view
				.findViewById(R.id.beeboxAddressTv);
		holder.selectedBeebox = (ImageView) view
				.findViewById(R.id.selectedBeebox);

		view.setTag(holder);
	}

	@Override
	protected void holderView(View view, Object obj) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Items in the list must be ServiceDto, or this cast throws ClassCastException.
		ServiceDto beeboxDto = (ServiceDto) obj;

		holder.beeboxNameTv.setText(beeboxDto.name);
		holder.beeboxAddressTv.setText(beeboxDto.address);

		// INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows keep
		// the same layout.
		if (!beeboxDto.selected) {
			holder.selectedBeebox.setVisibility(View.INVISIBLE);
		} else {
			holder.selectedBeebox.setVisibility(View.VISIBLE);
		}
	}

	class ViewHolder {
		// 基站名称
		TextView beeboxNameTv;

		// 基站地址
		TextView beeboxAddressTv;

		// 选择基站
		ImageView selectedBeebox;

	}
}
