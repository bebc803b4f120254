/*
 * Shows a list of box booking orders as rows, and lets the user cancel or pay for an order from
 * its row. getView fills a row from the matching OrderListDto: its name and dates, its count for
 * each of five box sizes, and a status label and color. The status also decides which of the pay
 * and cancel buttons are visible. Cancel asks for confirmation first. It then sends the order id
 * through the host activity's addSecRequest and shows a result dialog, and on success it calls the
 * optional Callback. Pay opens BookBeeboxOrderSubmitSucessActivity with the order id. The adapter
 * keeps the list it is given and reads it directly, so the owner changes rows by changing that
 * list.
 */
package com.evdevel.beeboxcourier.activity.book.adapter;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxOrderSubmitSucessActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dialog.AlertDialog2;
import com.evdevel.beeboxcourier.dto.BoxDto2;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.OrderListDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 萌箱查询适配器
 */
public class QueryOrderAdapter extends BaseAdapter {

    /**
     * The host screen. It is used to inflate rows, create dialogs, show the loading indicator and
     * toasts, send requests and start activities.
     */
    private BasicActivity activity;
    /**
     * This is the caller's list, not a copy. getCount, getItem and every click handler read it
     * when they run.
     */
    private List<OrderListDto> data;
    private Resources res;
    /**
     * Set again on each cancel tap, so it always refers to the last confirmation dialog that was
     * opened.
     */
    private AlertDialog dialog;

    /**
     * Optional. While it is null, a successful cancel notifies no one.
     */
    private Callback callback;

    /**
     * The Context must be a BasicActivity, or the cast throws ClassCastException. Resources are
     * read from it before the cast.
     */
    public QueryOrderAdapter(Context activity, List<OrderListDto> data) {
        res = activity.getResources();
        this.activity = (BasicActivity) activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when no recycled view is given. The holder is stored as the
        // view's tag so a reused view skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_book_order_query, null);
            holder = new ViewHolder();

            holder.orderTimeTv = (TextView) convertView.findViewById(R.id.orderTimeTv);
            holder.orderStateTv = (TextView) convertView.findViewById(R.id.orderStateTv);
            holder.beeboxNameTv = (TextView) convertView.findViewById(R.id.beeboxNameTv);
            holder.superSizeCountTv = (TextView) convertView.findViewById(R.id.superSizeCountTv1);
            holder.largeSizeCountTv = (TextView) convertView.findViewById(R.id.largeSizeCountTv1);
            holder.mediumSizeCountTv = (TextView) convertView.findViewById(R.id.mediumSizeCountTv1);
            holder.smallSizeCountTv = (TextView) convertView.findViewById(R.id.smallSizeCountTv1);
            holder.miniSizeCountTv = (TextView) convertView.findViewById(R.id.miniSizeCountTv1);
            holder.startDateTv = (TextView) convertView.findViewById(R.id.startDateTv);
            holder.endDateTv = (TextView) convertView.findViewById(R.id.endDateTv);
            holder.payBtn = (TextView) convertView.findViewById(R.id.payBtn);
            holder.cancelBtn = (TextView) convertView.findViewById(R.id.cancelBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.orderTimeTv.setText(data.get(position).orderDate);
        holder.beeboxNameTv.setText(data.get(position).terminalName);

        // Recycled rows still show the previous order's counts. Resetting all five to "0" makes
        // any size missing from boxList show zero.
        holder.miniSizeCountTv.setText("0");
        holder.smallSizeCountTv.setText("0");
        holder.mediumSizeCountTv.setText("0");
        holder.largeSizeCountTv.setText("0");
        holder.superSizeCountTv.setText("0");

        // boxList must not be null. Types "1" to "5" map to mini, small, medium, large and super.
        // Other types are ignored, and a repeated type keeps its last num. For example,
        // [{1,2},{3,4}] shows mini 2, medium 4 and 0 for the rest.
        for (BoxDto2 boxDto : data.get(position).boxList) {
            if (CheckUtil.checkEquels(boxDto.boxType, "1")){
                holder.miniSizeCountTv.setText(String.valueOf(boxDto.num));
                Log.e(data.get(position).orderId, "超小");
            }else if (CheckUtil.checkEquels(boxDto.boxType, "2")){
                holder.smallSizeCountTv.setText(String.valueOf(boxDto.num));
                Log.e(data.get(position).orderId, "小");
            }else if (CheckUtil.checkEquels(boxDto.boxType, "3")){
                holder.mediumSizeCountTv.setText(String.valueOf(boxDto.num));
                Log.e(data.get(position).orderId, "中");
            }else if (CheckUtil.checkEquels(boxDto.boxType, "4")){
                holder.largeSizeCountTv.setText(String.valueOf(boxDto.num));
                Log.e(data.get(position).orderId, "大");
            }else if (CheckUtil.checkEquels(boxDto.boxType, "5")){
                holder.superSizeCountTv.setText(String.valueOf(boxDto.num));
                Log.e(data.get(position).orderId, "超大");
            }
        }

        holder.startDateTv.setText(data.get(position).startDate);
        holder.endDateTv.setText(data.get(position).endDate);

        // 0:未支付  1：已支付  2：使用中  3：已过期  4：已取消  5:预约失败  6：待退款  7：已退款
        if (CheckUtil.checkEquels(data.get(position).status, "0")){
            holder.orderStateTv.setText("未支付");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_red);
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.payBtn.setVisibility(View.VISIBLE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "1")){
            holder.orderStateTv.setText("已支付");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_yellow);
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.payBtn.setVisibility(View.GONE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "2")){
            holder.orderStateTv.setText("使用中");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_green);
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.payBtn.setVisibility(View.GONE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "3")){
            holder.orderStateTv.setText("已过期");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_purple);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.payBtn.setVisibility(View.GONE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "4")){
            holder.orderStateTv.setText("已取消");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_blue);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.payBtn.setVisibility(View.GONE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "5")){
            holder.orderStateTv.setText("预约失败");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_gray);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.payBtn.setVisibility(View.GONE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "6")){
            holder.orderStateTv.setText("待退款");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_green);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.payBtn.setVisibility(View.GONE);
        }else if (CheckUtil.checkEquels(data.get(position).status, "7")){
            holder.orderStateTv.setText("已退款");
            holder.orderStateTv.setBackgroundResource(R.drawable.background_textview_red);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.payBtn.setVisibility(View.GONE);
        }


        // Listeners are set again on every bind so that they capture this call's position rather
        // than that of the row's earlier use.
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 显示dialog
                dialog = new AlertDialog(activity, res.getString(R.string.my_order_cancel_alert));
                dialog.setCallBack(new AlertDialog.CallBack() {
                    @Override
                    public void cancel() {// 暂不取消
                    }

                    // Reads data.get(position) when OK is pressed, so it cancels whichever order
                    // is at that position then.
                    @Override
                    public void callBack() {
                        // 选择确定
                        cancelOrder(data.get(position));
                    }
                });

                dialog.show();
            }
        });

        holder.payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                // The order id is passed under the key "orderId" to the screen that handles
                // payment.
                bundle.putString("orderId", data.get(position).orderId);
                activity.startActivity(bundle, BookBeeboxOrderSubmitSucessActivity.class);
            }
        });


        return convertView;
    }


    /**
     * Parses milTime as epoch milliseconds and formats it as yyyy-MM-dd HH:mm in the device time
     * zone. With UTC, "60000" gives "1970-01-01 00:01". Text that is not a number throws
     * NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDateTime(String milTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long millis = Long.valueOf(milTime);//毫秒
        return format.format(new Date(millis));
    }


    /**
     * Holds the row's views so findViewById runs once per inflated row, not once per bind.
     */
    class ViewHolder {
        TextView orderTimeTv;
        TextView orderStateTv;
        TextView beeboxNameTv;
        TextView superSizeCountTv;
        TextView largeSizeCountTv;
        TextView mediumSizeCountTv;
        TextView smallSizeCountTv;
        TextView miniSizeCountTv;
        TextView startDateTv;
        TextView endDateTv;
        TextView payBtn;
        TextView cancelBtn;
    }

    /**
     * Shows the loading indicator, then posts only the order id to CANCEL_ORDER. The response
     * listener dismisses the loading indicator before it checks the result, so the indicator
     * closes whether the cancel succeeded or failed.
     */
    private void cancelOrder(final OrderListDto dto) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", dto.orderId);
        activity.loading.show();
        activity.addSecRequest(params, ContantsUtil.CANCEL_ORDER, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                activity.loading.dismiss();
                Log.e("取消response = ", response.toString());
                CommentResult result = response.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    // The success text depends on the status in the dto captured at the tap. An
                    // unpaid order ("0") gets order_cancel_succeed1; any other status gets
                    // order_cancel_succeed2.
                    if (CheckUtil.checkEquels(dto.status, "0")){
                        openCancelDialog(R.string.order_cancel_succeed1);
                    }else {
                        openCancelDialog(R.string.order_cancel_succeed2);
                    }

                    // The adapter never changes dto.status itself. Until the owner updates the
                    // list and refreshes, the row keeps its old status.
                    if (callback != null){
                        callback.callback();
                    }
                } else {
                    // Uses a fixed failure text when the server sends no message.
                    if (CheckUtil.isNull(result.message)) {
                        activity.showToast("取消失败");
                    } else {
                        activity.showToast(result.message);
                    }
                }
            }
        });
    }

    /**
     * Shows an information dialog from a string resource. Both callbacks are empty, so either
     * button only closes it.
     */
    private void openCancelDialog(int resId) {
        AlertDialog2 cancelAlertDialog = new AlertDialog2(activity, res.getString(resId));
        cancelAlertDialog.setCallBack(new AlertDialog2.CallBack2() {

            @Override
            public void cancel() {// 取消
            }

            @Override
            public void callBack() {// 关闭
            }
        });

        cancelAlertDialog.show();
    }

    /**
     * Same as the resource version, but it takes the message text directly.
     */
    private void openCancelDialog(String message) {
        AlertDialog2 cancelAlertDialog = new AlertDialog2(activity, message);
        cancelAlertDialog.setCallBack(new AlertDialog2.CallBack2() {

            @Override
            public void cancel() {// 取消
            }

            @Override
            public void callBack() {// 关闭
            }
        });

        cancelAlertDialog.show();
    }

    /**
     * Replaces any earlier callback. Passing null stops notifications.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called with no arguments after the server confirms a cancel. It is not called on failure.
     */
    public interface Callback{
        void callback();
    }
}
