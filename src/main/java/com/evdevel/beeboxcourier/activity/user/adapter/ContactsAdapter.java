/*
 * Prepares item_contact rows for a list of recent contacts. newView looks up the name, phone and
 * address text views once and keeps them in a holder set as the row's tag, so later binding can
 * reach them without another lookup.
 */
package com.evdevel.beeboxcourier.activity.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;

import java.util.List;

/**
 * 最近联系人
 */
public class ContactsAdapter extends MBaseAdapter {
    public ContactsAdapter(Context context, List<?> data) {
        super(context, data, R.layout.item_contact);
    }

    @Override
    protected void newView(View view) {
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) view.findViewById(R.id.contactName);
        holder.phone = (TextView)view.findViewById(R.id.contactPhone);
        holder.address = (TextView)view.findViewById(R.id.contactAddress);
        view.setTag(holder);
    }

    @Override
    protected void holderView(View view, Object itemObject) {
    }

    /**
     * Holds the three row views found in newView and lives as that row view's tag.
     */
    class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
    }
}
