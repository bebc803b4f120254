/*
 * Binds ServiceDto items to item_service_two_layout rows: name, address, a hidden pair of buttons,
 * a color and icon chosen by isBeebox, and an extra beeboxNum line built from HTML markup. newView
 * finds the six child views once and stores them in a ViewHolder tag. holderView casts that tag
 * back and casts the item to ServiceDto, so newView must run on a view first and the list must
 * hold only ServiceDto objects.
 */
package com.evdevel.beeboxcourier.activity.extend.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;

import java.util.List;

public class ServiceTwoAdapter extends MBaseAdapter {
    private ColorStateList beeboxCsl, dotCsl;
    
    public ServiceTwoAdapter(Context context, List<?> list) {
        super(context, list, R.layout.item_service_two_layout);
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
        // beeboxNum is the one view not in the plain service row; if the layout lacks this id,
        // findViewById returns null and the later setText throws NullPointerException.
        holder.beeboxNum = (TextView) convertView.findViewById(R.id.beeboxNum);
        convertView.setTag(holder);
    }
 
    @Override
    protected void holderView(View view, Object itemObject) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A list entry of any other type makes this cast throw ClassCastException.
        ServiceDto service = (ServiceDto) itemObject;
        
        holder.name.setText(service.name);
        holder.address.setText(service.address);
        
        //不在显示
        holder.use.setVisibility(View.INVISIBLE);
        holder.baidu.setVisibility(View.INVISIBLE);
        
        // Each branch sets both the color and the icon, so the row's look follows only this item's
        // isBeebox flag.
        if (service.isBeebox) {
            holder.name.setTextColor(this.beeboxCsl);
            holder.icon.setImageResource(R.drawable.beebox);
        } else {
            holder.name.setTextColor(this.dotCsl);
            holder.icon.setImageResource(R.drawable.dot);
        }
        
        // The markup alternates gray label runs with orange runs that hold the three positional
        // %n$s slots, one each for the large, medium and small counts.
        String html = "<html><body><font color=\"#939393\">当前可用格口：大</font><font color=\"#e39409\">%1$s</font><font color=\"#939393\">个，中</font>"
                        + "<font color=\"#e39409\">%2$s</font><font color=\"#939393\">个，小</font><font color=\"#e39409\">%3$s</font><font color=\"#939393\">个</font></body></html>";
        // Html.fromHtml turns the font tags into colored spans; passing the raw string to setText
        // would show the tags as literal text.
        holder.beeboxNum.setText(Html.fromHtml(html));
    }
    
    class ViewHolder {
        TextView name;
        ImageView icon;
        TextView address;
        Button use;
        Button baidu;
        TextView beeboxNum;
    }

}
