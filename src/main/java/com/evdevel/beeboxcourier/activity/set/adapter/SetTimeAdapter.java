/*
 * Binds a list of SetTimeActivity.OutdateTimeDto items to item_set_time rows. newView caches the
 * row's time text and check image in a ViewHolder stored as the view's tag, and holderView reads
 * that tag back, so holderView depends on newView having already run on the same row view.
 */
package com.evdevel.beeboxcourier.activity.set.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.set.SetTimeActivity;
import com.evdevel.beeboxcourier.base.MBaseAdapter;

import java.util.List;

public class SetTimeAdapter extends MBaseAdapter {

	public SetTimeAdapter(Context context, List<?> datas) {
		super(context, datas, R.layout.item_set_time);
	}

	@Override
	protected void newView(View contentView) {
		ViewHolder holder = new ViewHolder();
		holder.time = (TextView) contentView.findViewById(R.id.time);
		holder.selectedIv = (ImageView) contentView.findViewById(R.id.selectedIv);
		
		contentView.setTag(holder);
	}

	@Override
	protected void holderView(View contentView, Object object) {
		ViewHolder holder = (ViewHolder) contentView.getTag();
		// Every element of datas must be an OutdateTimeDto, or this cast throws
		// ClassCastException.
		SetTimeActivity.OutdateTimeDto bean = (SetTimeActivity.OutdateTimeDto) object;
		
		holder.time.setText(bean.time);
		if(bean.selected){
			holder.selectedIv.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the image's space, so the time text lines up the
			// same in selected and unselected rows.
			holder.selectedIv.setVisibility(View.INVISIBLE);
		}
	}

	class ViewHolder {

		public TextView time;
		public ImageView selectedIv;

	}

}
