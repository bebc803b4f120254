/*
 * Fills list rows from score detail records, showing each record's time, score and description.
 * newView stores the row's three text views in a holder on the row's tag. holderView reads that
 * holder back to set the texts, so it depends on newView having already run for the view.
 */
package com.evdevel.beeboxcourier.activity.index.integral.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.index.ScoreDetailDto;
import com.evdevel.beeboxcourier.utils.DateUtil;

import java.util.List;

public class IntegralAdapter extends MBaseAdapter{

	public IntegralAdapter(Context context, List<?> list) {
		super(context, list, R.layout.item_integral);
	}

	class ViewHolder {
		public TextView time;
		public TextView score;
		public TextView content;
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.score = (TextView) view.findViewById(R.id.score);
		holder.content = (TextView) view.findViewById(R.id.content);
		view.setTag(holder);
	}

	@Override
	protected void holderView(View view, Object object) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ScoreDetailDto dto = (ScoreDetailDto) object;
		// A null time blanks the text a recycled row may still show.
		if(dto.time !=null){
			holder.time.setText(DateUtil.parseToDate(dto.time));
		}else{
			holder.time.setText("");
		}
		// Concatenating with an empty string makes the score a String, so setText treats it as
		// text whatever the field's type.
		holder.score.setText(""+dto.score);
		holder.content.setText(dto.description);
	}
	
}
