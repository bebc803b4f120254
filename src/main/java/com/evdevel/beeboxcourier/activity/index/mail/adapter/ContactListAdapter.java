/*
 * Binds SenderDto contacts to item_contact rows showing name, phone and address. newView keeps the
 * looked-up views in a ViewHolder set as the view tag, and holderView fills them from each item.
 * Two things set a row's look: the adapter-wide showIv flag shows or hides the tips image on every
 * row, and each contact's preferred flag chooses the row background.
 */
package com.evdevel.beeboxcourier.activity.index.mail.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.index.SenderDto;

import java.util.List;

/**
 * 联系人列表
 */
public class ContactListAdapter extends MBaseAdapter {
    /**
     * Applies to every row at once, not per contact. It is false until setShowIv changes it.
     */
    private boolean showIv = false;

    public ContactListAdapter(Context context, List<?> list) {
        super(context, list, R.layout.item_contact);
    }

    @Override
    protected void newView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.contactName = (TextView) view.findViewById(R.id.contactName);
        holder.contactPhone = (TextView) view.findViewById(R.id.contactPhone);
        holder.contactAddress = (TextView) view
                .findViewById(R.id.contactAddress);
        holder.tipsTv = (ImageView) view.findViewById(R.id.tipsTv);

        view.setTag(holder);
    }

    @Override
    protected void holderView(View view, Object obj) {
        ViewHolder holder = (ViewHolder) view.getTag();
        SenderDto senderDto = (SenderDto) obj;

        holder.contactName.setText(senderDto.username);
        holder.contactPhone.setText(senderDto.phone);
        holder.contactAddress.setText(senderDto.address);
        // Both branches set the visibility, so a reused row never keeps the state it had for
        // another contact.
        if (showIv) {
            holder.tipsTv.setVisibility(View.VISIBLE);
        } else {
            holder.tipsTv.setVisibility(View.INVISIBLE);
        }

        // Preferred contacts get the default contact colour and all others get white. Setting it
        // in both branches stops a recycled row from carrying over the previous background.
        if (senderDto.preferred) {
            view.setBackgroundResource(R.color.default_contract_color);
        } else {
            view.setBackgroundResource(R.color.white);
        }

    }

    /**
     * Only affects rows bound after this call. Rows already on screen keep their image state until
     * holderView runs for them again.
     */
    public void setShowIv(boolean showIv) {
        this.showIv = showIv;
    }

    class ViewHolder {
        TextView contactName;
        TextView contactPhone;
        TextView contactAddress;
        ImageView tipsTv;
    }
}
