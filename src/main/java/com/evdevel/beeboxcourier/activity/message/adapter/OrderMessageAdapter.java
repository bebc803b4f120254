/*
 * Binds one MessageDto per row of an order-message list: newView builds a ViewHolder of the row's
 * three TextViews and stores it as the view's tag, and holderView reads that tag back to fill
 * title, time and content, so holderView needs newView to have run on the same view first.
 */
package com.evdevel.beeboxcourier.activity.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.MessageDto;
import com.evdevel.beeboxcourier.utils.DateUtil;

import java.util.List;

public class OrderMessageAdapter extends MBaseAdapter {
	class ViewHolder {
		TextView name; // 姓名
		TextView orderState;// 订单状态
		TextView date; // 时间
	}

	public OrderMessageAdapter(Context context, List<?> data) {
		super(context, data, R.layout.item_order_message);
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.date = (TextView) view.findViewById(R.id.date);
		holder.orderState = (TextView) view.findViewById(R.id.order_state);
		view.setTag(holder);

	}

	@Override
	protected void holderView(View view, Object itemObject) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MessageDto dto = (MessageDto) itemObject;
		holder.name.setText(dto.title);
		// The pattern renders the time as year-month-day with 24-hour hours and minutes.
		holder.date.setText(DateUtil.parseToString(dto.time, "yyyy-MM-dd HH:mm"));
		holder.orderState.setText(dto.content);
		if (!dto.read)//没有读成加粗
		{
			holder.name.getPaint().setFakeBoldText(true);
		} else {
			// The reset is needed because the fake-bold flag stays on the TextView's paint; a view
			// bound again after an unread item would otherwise keep bold text.
			holder.name.getPaint().setFakeBoldText(false);
		}
	}
}
