/*
 * Shows the courier's waiting mails in a list, split into two tabs by the fragmentIndex argument.
 * onCreate builds the row list and adapter once. Each onCreateView binds the list and calls
 * findDeposit, whose response replaces the rows and marks the mails already texted through
 * filteSmsFlag. It then uses filter to keep either the rows still inside the expiry window (index
 * 0) or the expired ones (index 1). The window comes from the "OutdateTime" preference, and the
 * SMS records live as JSON under the "smsFlag" preference, which the adapter appends to and this
 * fragment prunes.
 */
package com.evdevel.beeboxcourier.activity.index.waitting;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.waitting.adapter.WaittingMailAdapter;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.SmsDto;
import com.evdevel.beeboxcourier.dto.index.WaittingMailDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CourierMailFragment extends BaseFragment
{
    @ViewInject(id = R.id.list)
    private ListView listView;

    private WaittingMailAdapter adapter;

    private List<WaittingMailDto> dtos;

    private Preference preference;

    /**
     * Read from the arguments in onCreate; 0 keeps rows still within the expiry window, 1 keeps
     * expired rows, and any other value makes initView load nothing.
     */
    private int fragmentIndex = -1;
    private int page = 1;

    private boolean oncreate = false;

    public static CourierMailFragment getInstance(int index)
    {
        CourierMailFragment fragment = new CourierMailFragment();
        return CourierMailFragment.newInstance(index);
    }

    /**
     * The index travels in the arguments Bundle, so it survives the system recreating the
     * fragment; onCreate reads it back under the same "fragmentIndex" key.
     */
    public static final CourierMailFragment newInstance(int index)
    {
        CourierMailFragment f = new CourierMailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentIndex", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter holds this exact list object, so later code must change its contents rather
        // than point the adapter's data at a new list, or the ListView stops seeing updates.
        dtos = new ArrayList<WaittingMailDto>();
        adapter = new WaittingMailAdapter(context, dtos);
        preference = Preference.instance(context);
        // getArguments() is null for a fragment built without arguments, which makes this line
        // throw, so create it through newInstance or getInstance.
        fragmentIndex = getArguments().getInt("fragmentIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_courier_mail_layout, container, false);
        fieldView(view);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        if (!oncreate)
        {

        }
        // Both known indices send the same request; they differ only in which age filter the
        // response applies.
        listView.setAdapter(adapter);
        if (fragmentIndex == 0)
        {

            findDeposit(page);
        }
        else if (fragmentIndex == 1)
        {

            findDeposit(page);
        }
    }

    private void test()
    {
        for (int i = 0; i < 10; i++)
        {
            WaittingMailDto dto = new WaittingMailDto();
            dto.id += i;
            dtos.add(dto);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps rows by their age, measured from putTime to now, against the chosen window: out true
     * keeps rows at or past it, false keeps rows younger than it. For example, with "48小时" set and
     * a mail put 50 hours ago, out true keeps it and out false removes it. Removes from, and
     * returns, the same list it was given.
     */
    private List<WaittingMailDto> filter(List<WaittingMailDto> events, boolean out)
    {
        String time = preference.getString("OutdateTime");
        long outdateTime = 0l;

        if (CheckUtil.checkEquels("24小时", time))
        {
            outdateTime = 86400000l;
        }
        else if (CheckUtil.checkEquels("48小时", time))
        {
            outdateTime = 172800000l;
        }
        else if (CheckUtil.checkEquels("72小时", time))
        {
            outdateTime = 259200000l;
        }
        // Any other or missing setting falls back to the 72-hour window.
        if (outdateTime == 0l)
            outdateTime = 259200000l;
        long currentTime = System.currentTimeMillis();
        Iterator<WaittingMailDto> iterator = events.iterator();
        while (iterator.hasNext())
        {
            WaittingMailDto dto = iterator.next();
            long putTime = DateUtil.parseToDateLong(dto.putTime, "yyyy-MM-dd HH:mm:ss");
            if (out)
            {
                if (currentTime - putTime < outdateTime)
                    iterator.remove();
            }
            else
            {
                if (currentTime - putTime >= outdateTime)
                    iterator.remove();
            }
        }
        return events;
    }

    /**
     * The page argument is not sent; params goes out empty. Each call replaces the rows in dtos,
     * so a view made again reloads them without duplicates.
     */
    private void findDeposit(final int page)
    {
        context.loading.show();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        context.addSecRequest(params, ContantsUtil.FIND_DEPOSIT,
                new Response.Listener<JsonResult>()
                {
                    @Override
                    public void onResponse(JsonResult response)
                    {
                        context.loading.dismiss();
                        CommentResult result = response.get(CommentResult.class);
                        if (result.checkStatusOk())
                        {
                            List<WaittingMailDto> list = result.get(new TypeToken<ArrayList<WaittingMailDto>>()
                            {
                            });
                            if (list.size() == 0)
                            {

                            }
                            // Cleared and refilled in place rather than replaced, since the
                            // adapter is bound to this list instance.
                            dtos.clear();
                            dtos.addAll(list);
                            // Runs before the age filter so that SMS records for mails shown in
                            // the other tab still find a match and are not pruned. Both helpers
                            // return the list they were given, so dtos stays the adapter's list.
                            dtos = filteSmsFlag(dtos);
                            if (fragmentIndex == 1)
                            {
                                dtos = filter(dtos, true);
                            }
                            else if (fragmentIndex == 0)
                            {
                                dtos = filter(dtos, false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            if (CheckUtil.isNull(result.message))
                                showTip("获取失败");
                            else
                                showTip(result.message);
                        }
                    }
                });
    }

    /**
     * Reconciles the stored SMS records with the fetched mails. Records older than three days are
     * dropped, each remaining record sets flag on the mail with the same id, and records with no
     * matching mail are dropped as well. The pruned list is written back, so the stored set only
     * covers mails in the latest response. Nothing is written when the preference is empty or
     * parses to an empty list.
     */
    private List<WaittingMailDto> filteSmsFlag(List<WaittingMailDto> events)
    {
        long mil = System.currentTimeMillis();
        String smsFlag = preference.getString("smsFlag");
        if (!CheckUtil.isNull(smsFlag))
        {
            List<SmsDto> list = JsonUtil.fromJson(smsFlag, new TypeToken<ArrayList<SmsDto>>()
            {
            });
            if (list != null && list.size() != 0)
            {
                Iterator<SmsDto> iterator = list.iterator();
                while (iterator.hasNext())
                {
                    boolean sameFlag = false;
                    SmsDto smsDto = iterator.next();
                    // 3 * 24 * 3600 * 1000 ms is three days; the long literal makes the product a
                    // long.
                    if ((mil - smsDto.time) > 3 * 24 * 3600 * 1000l)
                    {
                        iterator.remove();
                        continue;
                    }
                    Iterator<WaittingMailDto> it = events.iterator();
                    while (it.hasNext())
                    {
                        WaittingMailDto dto = it.next();
                        if (CheckUtil.checkEquels(smsDto.id, dto.id))
                        {
                            dto.flag = true;
                            sameFlag = true;
                            // Only the first mail with a matching id is flagged.
                            break;
                        }
                    }
                    if (!sameFlag)
                        iterator.remove();
                }
                String content = JsonUtil.toJson(list);
                preference.putString("smsFlag", content);
            }
        }
        return events;
    }
}
