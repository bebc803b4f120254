/*
 * Binds BeeboxServiceDto items to item_service_layout rows: each row shows the terminal name and
 * location, hides its two buttons, and takes its name color and icon from the item's isBeebox
 * flag. newView finds the child views once and stores them in a ViewHolder tag, and holderView
 * reads that tag back, so newView must have run on a view before holderView fills it.
 */
package com.evdevel.beeboxcourier.activity.extend.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;

import java.util.List;

public class ServiceAdapter extends MBaseAdapter {
    /**
     * Both color lists are loaded once in the constructor and reused for every row.
     */
    private ColorStateList beeboxCsl, dotCsl;
    
    public ServiceAdapter(Context context, List<?> list) {
        super(context, list, R.layout.item_service_layout);
        this.beeboxCsl = context.getResources().getColorStateList(R.color.main_color);
        this.dotCsl = context.getResources().getColorStateList(R.color.dot_color);
    }
 
    @Override
    protected void newView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.address = (TextView) convertView.findViewById(R.id.address);
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        holder.use = (Button) convertView.findViewById(R.id.use);
        holder.baidu = (Button) convertView.findViewById(R.id.baidu);
        convertView.setTag(holder);
    }

    @Override
    protected void holderView(View view, Object itemObject) {
        // The cast relies on the tag set in newView; a view tagged with anything else would throw
        // ClassCastException.
        ViewHolder holder = (ViewHolder) view.getTag();
        BeeboxServiceDto service = (BeeboxServiceDto) itemObject;
        
        holder.name.setText(service.terminalName);
        holder.address.setText(service.location);
        
        //不在显示
        holder.use.setVisibility(View.INVISIBLE);
        holder.baidu.setVisibility(View.INVISIBLE);
        
        // Each branch sets both the color and the icon, so a row's look depends only on the
        // current item's flag, whatever the view showed before.
        if (service.isBeebox) {
            holder.name.setTextColor(this.beeboxCsl);
            holder.icon.setImageResource(R.drawable.beebox);
        } else {
            holder.name.setTextColor(this.dotCsl);
            holder.icon.setImageResource(R.drawable.dot);
        }
    }
    
    /**
     * Caches the child views found in newView so that holderView does no findViewById lookups.
     */
    class ViewHolder {
        TextView name;
        ImageView icon;
        TextView address;
        Button use;
        Button baidu;
    }

}
