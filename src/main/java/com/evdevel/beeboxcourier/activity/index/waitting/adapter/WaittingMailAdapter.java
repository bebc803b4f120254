/*
 * Binds each waiting-mail row, showing mail number, time stored as days and hours, site name,
 * address, phone and put time, with buttons to dial the customer or text them. The text button
 * goes through a shared confirmation dialog. sendSms then posts the text, and on success sets the
 * row's flag, refreshes the list and appends an id and timestamp record to the "smsFlag"
 * preference. The list fragment reads and prunes that preference on its next load.
 */
package com.evdevel.beeboxcourier.activity.index.waitting.adapter;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.base.MBaseAdapter;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.SmsDto;
import com.evdevel.beeboxcourier.dto.index.WaittingMailDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WaittingMailAdapter extends MBaseAdapter
{
    /**
     * The constructor casts the given Context, so callers must pass a BasicActivity; its loading
     * indicator, toast and request helper are used when sending.
     */
    private BasicActivity context;

    private Resources res;

    private Preference preference;

    /**
     * One dialog reused for every row; smsTips swaps its callback before each show.
     */
    private AlertDialog smsDialog;

    /**
     * Points at this instance so the anonymous response listener in sendSms can refresh the list.
     */
    private WaittingMailAdapter adapter;

    public WaittingMailAdapter(Context context, List<?> data)
    {
        super(context, data, R.layout.item_waitting_mail);
        this.context = (BasicActivity) context;
        this.res = context.getResources();
        preference = Preference.instance(context);
        smsDialog = new AlertDialog(context, res.getString(R.string.sms_tips_text));
        adapter = this;
    }

    /**
     * Finds the row's child views once and stores them in the view's tag, which holderView reads
     * back.
     */
    @Override
    protected void newView(View view)
    {
        ViewHolder holder = new ViewHolder();
        holder.id = (TextView) view.findViewById(R.id.postIdTv);
        holder.time = (TextView) view.findViewById(R.id.timeTv);
        holder.name = (TextView) view.findViewById(R.id.beeboxName);
        holder.address = (TextView) view.findViewById(R.id.beeboxAddress);
        holder.phoneTv = (TextView) view.findViewById(R.id.phoneTv);
        holder.postTimeTv = (TextView) view.findViewById(R.id.postTimeTv);
        holder.phone = (ImageButton) view.findViewById(R.id.phone);
        holder.message = (ImageButton) view.findViewById(R.id.message);
        view.setTag(holder);
    }

    /**
     * Sets new listeners on every bind because a row view can be reused for another item; each
     * listener captures the current dto.
     */
    @Override
    protected void holderView(View view, Object itemObject)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        final WaittingMailDto dto = (WaittingMailDto) itemObject;
        holder.id.setText(dto.mailNo);
        holder.time.setText(getSaveTime(DateUtil.parseToDateLong(dto.putTime, "yyyy-MM-dd HH:mm:ss")));
        holder.name.setText(dto.POINTNAME);
        holder.address.setText(dto.location);
        holder.phoneTv.setText(dto.customerMobile);
        holder.postTimeTv.setText(dto.putTime);
        holder.phone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!CheckUtil.isNull(dto.customerMobile))
                {
                    String uri = "tel:" + dto.customerMobile;
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        holder.message.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Rows already flagged as texted ignore the tap, so a texted mail cannot be texted
                // again from this row while its flag is set.
                if (!CheckUtil.isNull(dto.customerMobile) && !dto.flag)
                {
                    smsTips(dto);
                }
            }
        });
        // Both branches set the icon so a reused row never keeps the previous item's sent state.
        if (dto.flag)
        {
            holder.message.setImageResource(R.drawable.mail_message_courier_send);
        }
        else
        {
            holder.message.setImageResource(R.drawable.mail_message_courier);
        }
    }

    /**
     * Splits the time elapsed since saveTime into whole days and leftover whole hours; for a mail
     * put 50 hours ago, day is 50 / 24 = 2 and hour is 50 % 24 = 2, giving "2天2小时".
     */
    private String getSaveTime(long saveTime)
    {
        long realTime = System.currentTimeMillis() - saveTime;
        long day = realTime / (24 * 3600 * 1000l);
        long hour = realTime % (24 * 3600 * 1000l) / (3600 * 1000l);
        return day + "天" + hour + "小时";
    }

    private void sendSms(final WaittingMailDto dto)
    {
        context.loading.show();
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        // The template's three slots are filled with mail number, put time and location, in that
        // order; the text and the customer's number are the only request parameters.
        String content = String.format(res.getString(R.string.sms_template2), dto.mailNo, dto.putTime, dto.location);
        Log.e("content = ", content);
        params.put("content", content);
        params.put("phone", dto.customerMobile);
        context.addSecRequest(params, ContantsUtil.SEND_SMS, new Response.Listener<JsonResult>()
        {
            @Override
            public void onResponse(JsonResult response)
            {
                context.loading.dismiss();
                CommentResult result = response.get(CommentResult.class);
                if (result.checkStatusOk())
                {
                    context.showToast(res.getString(R.string.sms_send_success_text));
                    // The flag is set before the refresh so the row shows the sent icon and blocks
                    // another tap at once; the record is then saved so the next load restores the
                    // flag.
                    dto.flag = true;
                    adapter.notifyDataSetChanged();
                    saveSmsFlag(dto);
                }
                else
                {
                    if (CheckUtil.isNull(result.message))
                        context.showToast(res.getString(R.string.sms_send_failed_text));
                    else
                        context.showToast(result.message);
                }
            }
        });
    }


    /********
     * 保存已发送短信的邮件与发送时间，进入列表时读取
     ***********/
    private void saveSmsFlag(WaittingMailDto dto)
    {
        long mil = System.currentTimeMillis();
        String smsFlag = preference.getString("smsFlag");
        if (CheckUtil.isNull(smsFlag))
        {
            List<SmsDto> events = new ArrayList<SmsDto>();
        }
        // The new record is appended to whatever list is stored, or to a new list when nothing
        // parses; the mail id is stored through String.valueOf.
        List<SmsDto> list = JsonUtil.fromJson(smsFlag, new TypeToken<ArrayList<SmsDto>>()
        {
        });
        if (list == null || list.size() == 0)
            list = new ArrayList<SmsDto>();
        SmsDto smsDto = new SmsDto();
        smsDto.id = String.valueOf(dto.id);
        smsDto.time = mil;
        list.add(smsDto);
        String content = JsonUtil.toJson(list);
        preference.putString("smsFlag", content);
    }

    /**
     * Nothing is sent on cancel; confirming sends to the dto captured here.
     */
    private void smsTips(final WaittingMailDto dto)
    {
        smsDialog.setCallBack(new AlertDialog.CallBack()
        {
            @Override
            public void cancel()
            {

            }

            @Override
            public void callBack()
            {
                sendSms(dto);
            }
        });
        smsDialog.show();
    }

    class ViewHolder
    {
        TextView id;
        TextView time;
        TextView name;
        TextView address;
        TextView phoneTv;
        TextView postTimeTv;
        ImageButton phone;
        ImageButton message;
    }
}
