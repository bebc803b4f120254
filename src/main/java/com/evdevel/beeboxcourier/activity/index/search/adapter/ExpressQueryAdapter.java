/*
 * Binds a list of plain strings to rows inflated from item_express with the view-holder pattern.
 * newView stores a holder with the row's TextView in the view tag, and holderView reads that tag
 * back to set the text.
 */
package com.evdevel.beeboxcourier.activity.index.search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;

import java.util.List;

public class ExpressQueryAdapter extends MBaseAdapter {

    public ExpressQueryAdapter(Context context, List<?> list) {
        super(context, list, R.layout.item_express);
        this.data = list;
    }

    @Override
    protected void newView(View view) {
        ViewHolder holder = new ViewHolder();

        holder.expressTv = (TextView) view.findViewById(R.id.expressTv);
        view.setTag(holder);
    }

    @Override
    protected void holderView(View view, Object itemObject) {
        // Relies on the holder that newView stored in this view's tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Each list item must be a String; any other type fails this cast.
        String result = (String) itemObject;

        holder.expressTv.setText(result);

    }

    class ViewHolder {
        TextView expressTv;
    }
}
