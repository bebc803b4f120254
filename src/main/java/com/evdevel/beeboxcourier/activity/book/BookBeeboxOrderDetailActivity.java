/*
 * Loads one order, identified by the "orderId" extra, and renders it. getRentOrderInfo posts a
 * request through addSecRequest; on success it stores the OrderDetailDto and calls setMainView,
 * which fills the header, the progress steps, the pay and cancel buttons, and one inflated row per
 * trail entry. The cancel button asks for confirmation, then cancelOrder posts a cancel request.
 * On success cancelOrder shows a message picked from the previously loaded status, reloads the
 * details and broadcasts the "refresh" action. The pay button opens
 * BookBeeboxOrderSubmitSucessActivity with the same order id and closes this screen.
 */
package com.evdevel.beeboxcourier.activity.book;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dialog.AlertDialog2;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.OrderDetailDto;
import com.evdevel.beeboxcourier.dto.TrailDetailDto;
import com.evdevel.beeboxcourier.dto.TrailListDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单信息
 * 
 * 
 */
public class BookBeeboxOrderDetailActivity extends BasicActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.orderIdTv)
	private TextView orderIdTv;
	@ViewInject(id = R.id.orderStateTv)
	private TextView orderStateTv;
	@ViewInject(id = R.id.stepFour)
	private View stepFour;
	@ViewInject(id = R.id.stepThree)
	private View stepThree;
	@ViewInject(id = R.id.stepTwo)
	private View stepTwo;
	@ViewInject(id = R.id.stepOne)
	private View stepOne;
	@ViewInject(id = R.id.orderTimeLy)
	private LinearLayout orderTimeLy;
	@ViewInject(id = R.id.submitOrderIv)
	private ImageView submitOrderIv;
	@ViewInject(id = R.id.submitOrderTv)
	private TextView submitOrderTv;
	@ViewInject(id = R.id.submitOrderTime)
	private TextView submitOrderTime;
	@ViewInject(id = R.id.payOrderIv)
	private ImageView payOrderIv;
	@ViewInject(id = R.id.payOrderTv)
	private TextView payOrderTv;
	@ViewInject(id = R.id.payOrderTime)
	private TextView payOrderTime;
	@ViewInject(id = R.id.bookSuccessedIv)
	private ImageView bookSuccessedIv;
	@ViewInject(id = R.id.bookSuccessedTv)
	private TextView bookSuccessedTv;
	@ViewInject(id = R.id.bookSuccessedTime)
	private TextView bookSuccessedTime;
	@ViewInject(id = R.id.beeboxName)
	private TextView beeboxName;
	@ViewInject(id = R.id.beeboxAddress)
	private TextView beeboxAddress;
	@ViewInject(id = R.id.orderStatusDetailLy)
	private LinearLayout orderStatusDetailLy;
	@ViewInject(id = R.id.startTimeTv)
	private TextView startTimeTv;
	@ViewInject(id = R.id.endTimeTv)
	private TextView endTimeTv;
	@ViewInject(id = R.id.rentDayTv)
	private TextView rentDayTv;
	@ViewInject(id = R.id.payChanel)
	private TextView payChanel;
	@ViewInject(id = R.id.payFee)
	private TextView payFee;
	@ViewInject(id = R.id.payBtn)
	private TextView payBtn;
	@ViewInject(id = R.id.cancelBtn)
	private TextView cancelBtn;
	@ViewInject(id = R.id.payFeeLy)
	private LinearLayout payFeeLy;
	@ViewInject(id = R.id.payChanelLy)
	private LinearLayout payChanelLy;
	/**
	 * Holds the last successfully loaded details and stays null until the first success response;
	 * cancelOrder reads its status when picking the result message.
	 */
	protected OrderDetailDto orderDetailDto;
	/**
	 * Taken from the starting intent; used for both requests and passed on by the pay button.
	 */
	private String orderId;
	/**
	 * Server status code "0" to "7", copied from the loaded details in setMainView.
	 */
	private String orderStatus;
	/**
	 * "0" when payMode is "0" and "1" for any other payMode; it drives the step view, the
	 * pay-channel row and the button rules.
	 */
	private String payStatus;
	private AlertDialog dialog;
	/**
	 * Action of the broadcast sent after a successful cancel, so receivers registered for it can
	 * reload.
	 */
	private static final String REFRESH = "refresh";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_order_detail_layout);
		initTitleBar("订单详情", false);
		initActivity();
	}

	private void initActivity() {
		// The caller must start this screen with extras that hold "orderId", because getExtras()
		// returns null when an intent carries none.
		orderId = getIntent().getExtras().getString("orderId");
		getRentOrderInfo(orderId);
		payBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private void setMainView(OrderDetailDto orderDetailDto) {
		orderStatus = orderDetailDto.status;
		// For example, payMode "2" sets payStatus to "1", so all four steps show as finished and
		// the channel row is visible.
		if(CheckUtil.checkEquels(orderDetailDto.payMode,"0")){
			payStatus="0";
		}else{
			payStatus="1";
		}
		// setStepView branches on the payStatus field assigned just above, so this call must stay
		// after that assignment.
		setStepView(payStatus);
		orderIdTv.setText(orderId);
		// Maps each status code to a label and a colored background; a code outside "0" to "7"
		// leaves the label as it was.
		if (CheckUtil.checkEquels(orderStatus, "0")) {
			orderStateTv.setText("未支付");
			orderStateTv.setBackgroundResource(R.drawable.background_textview_red);
		} else if (CheckUtil.checkEquels(orderStatus, "1")) {
			orderStateTv.setText("已支付");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_yellow);
		} else if (CheckUtil.checkEquels(orderStatus, "2")) {
			orderStateTv.setText("使用中");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_green);
		} else if (CheckUtil.checkEquels(orderStatus, "3")) {
			orderStateTv.setText("已过期");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_purple);
		} else if (CheckUtil.checkEquels(orderStatus, "4")) {
			orderStateTv.setText("已取消");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_blue);
		} else if (CheckUtil.checkEquels(orderStatus, "5")) {
			orderStateTv.setText("预约失败");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_gray);
		} else if (CheckUtil.checkEquels(orderStatus, "6")) {
			orderStateTv.setText("待退款");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_green);
		} else if (CheckUtil.checkEquels(orderStatus, "7")) {
			orderStateTv.setText("已退款");
			orderStateTv
					.setBackgroundResource(R.drawable.background_textview_red);
		}
		if(CheckUtil.checkEquels(payStatus,"0")){
			payChanelLy.setVisibility(View.GONE);
		}else if(CheckUtil.checkEquels(payStatus,"1")){
			payChanelLy.setVisibility(View.VISIBLE);
		}
		//0（待支付）1（已支付）2（使用中）3（已过期）4（已取消）5（预约失败）
		if(CheckUtil.checkEquels(payStatus,"0")){
			if (CheckUtil.checkEquels(orderStatus, "0")) {
				payBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			}   
			if (CheckUtil.checkEquels(orderStatus, "1")) {
				payBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (CheckUtil.checkEquels(orderStatus, "2")) {
				payBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (CheckUtil.checkEquels(orderStatus, "3")) {
				payBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
			} else if (CheckUtil.checkEquels(orderStatus, "4")) {
				payBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
			} else if (CheckUtil.checkEquels(orderStatus, "5")) {
				payBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
			}
		}   
		else if(CheckUtil.checkEquels(payStatus,"1")){
			payBtn.setVisibility(View.GONE);
			if (CheckUtil.checkEquels(orderStatus, "1")) {
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (CheckUtil.checkEquels(orderStatus, "2")) {
				cancelBtn.setVisibility(View.VISIBLE);
			} else if (CheckUtil.checkEquels(orderStatus, "3")) {
				cancelBtn.setVisibility(View.GONE);
			} else if (CheckUtil.checkEquels(orderStatus, "4")) {
				cancelBtn.setVisibility(View.GONE);
			} else if (CheckUtil.checkEquels(orderStatus, "5")) {
				cancelBtn.setVisibility(View.GONE);
			}
		}
		// Replaces the intent's order id, set earlier, with the id returned by the server.
		orderIdTv.setText(orderDetailDto.orderId);
		submitOrderTime.setText(orderDetailDto.orderDate);
		payOrderTime.setText(orderDetailDto.payTime);
		beeboxName.setText(orderDetailDto.terminalName);
		beeboxAddress.setText(orderDetailDto.termAddr);
		startTimeTv.setText(DateUtil.parseToChineseFormat(orderDetailDto.startDate));
		endTimeTv.setText(DateUtil.parseToChineseFormat(orderDetailDto.endDate));
		try {
			// The day count comes from DateUtil.daysBetween on the raw date strings; a
			// ParseException only prints its stack trace and leaves the text unchanged.
			rentDayTv.setText(String.valueOf(DateUtil.daysBetween(orderDetailDto.startDate, orderDetailDto.endDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// payMode "1" and "2" select the two channel labels; any other value keeps the previous
		// text.
		if (CheckUtil.checkEquels(orderDetailDto.payMode, "1")) {
			payChanel.setText("微信支付");
		} else if (CheckUtil.checkEquels(orderDetailDto.payMode, "2")) {
			payChanel.setText("支付宝支付");
		}		
		
		// payFee is an int divided by 100 and formatted to two decimals; for example, 1250 becomes
		// "12.50" inside the R.string.pay_fee pattern.
		payFee.setText(String.format(getResources().getString(R.string.pay_fee), getFloat2String(orderDetailDto.payFee,100)));
		// Clears old rows first, because setMainView runs again after a cancel and would otherwise
		// append duplicates.
		orderStatusDetailLy.removeAllViews();

		// Row counter, used only to find the last row.
		int i = 0;
		for (TrailListDto dto : orderDetailDto.trailList) {
			View v = LinearLayout.inflate(context,
					R.layout.include_rent_status_detail_layout, null);
			TextView statusTimeTv = (TextView) v
					.findViewById(R.id.statusTimeTv);
			TextView statusTv = (TextView) v.findViewById(R.id.statusTv);			
			TextView superSizeCountTv = (TextView) v
					.findViewById(R.id.superSizeCountTv);
			TextView largeSizeCountTv = (TextView) v
					.findViewById(R.id.largeSizeCountTv);
			TextView mediumSizeCountTv = (TextView) v
					.findViewById(R.id.mediumSizeCountTv);
			TextView smallSizeCountTv = (TextView) v
					.findViewById(R.id.smallSizeCountTv);
			TextView miniSizeCountTv = (TextView) v
					.findViewById(R.id.miniSizeCountTv);
			TextView payFeeTv = (TextView) v.findViewById(R.id.payFeeTv);
			TextView refundFeeTv = (TextView) v.findViewById(R.id.refundFeeTv);
			// This local payFeeLy belongs to the inflated row and hides the field of the same name
			// inside the loop, so the field is never touched here.
			LinearLayout payFeeLy = (LinearLayout) v.findViewById(R.id.payFeeLy);
			LinearLayout refundFeeLy = (LinearLayout) v
					.findViewById(R.id.refundFeeLy);
			View bottomLine = v.findViewById(R.id.bottomLine);
		
			statusTimeTv.setText(dto.createTime);

			if (CheckUtil.checkEquels(dto.status, "0")) {
				statusTv.setText("未支付");
				statusTv.setBackgroundResource(R.drawable.background_textview_red);
			} else if (CheckUtil.checkEquels(dto.status, "1")) {
				statusTv.setText("已支付");
				statusTv.setBackgroundResource(R.drawable.background_textview_yellow);
			} else if (CheckUtil.checkEquels(dto.status, "2")) {
				statusTv.setText("使用中");
				statusTv.setBackgroundResource(R.drawable.background_textview_green);
			} else if (CheckUtil.checkEquels(dto.status, "3")) {
				statusTv.setText("已过期");
				statusTv.setBackgroundResource(R.drawable.background_textview_purple);
			} else if (CheckUtil.checkEquels(dto.status, "4")) {
				statusTv.setText("已取消");
				statusTv.setBackgroundResource(R.drawable.background_textview_blue);
			} else if (CheckUtil.checkEquels(dto.status, "5")) {
				statusTv.setText("预约失败");
				statusTv.setBackgroundResource(R.drawable.background_textview_gray);
			} else if (CheckUtil.checkEquels(dto.status, "6")) {
				statusTv.setText("待退款");
				statusTv.setBackgroundResource(R.drawable.background_textview_green);
			} else if (CheckUtil.checkEquels(dto.status, "7")) {
				statusTv.setText("已退款");
				statusTv.setBackgroundResource(R.drawable.background_textview_red);
			}

			// Box types "5" down to "1" fill the five size counters; a type with no entry keeps
			// the layout's default text.
			for (TrailDetailDto tDto : dto.trailDetailList) {
				if (CheckUtil.checkEquels(tDto.boxType, "5")) {
					superSizeCountTv.setText(String.valueOf(tDto.num));
				} else if (CheckUtil.checkEquels(tDto.boxType, "4")) {
					largeSizeCountTv.setText(String.valueOf(tDto.num));
				} else if (CheckUtil.checkEquels(tDto.boxType, "3")) {
					mediumSizeCountTv.setText(String.valueOf(tDto.num));
				} else if (CheckUtil.checkEquels(tDto.boxType, "2")) {
					smallSizeCountTv.setText(String.valueOf(tDto.num));
				} else if (CheckUtil.checkEquels(tDto.boxType, "1")) {
					miniSizeCountTv.setText(String.valueOf(tDto.num));
				}
			}

			payFeeTv.setText(String.format(getResources().getString(R.string.pay_fee), getFloat2String(dto.payFee,100)));
			refundFeeTv.setText(String.format(getResources().getString(R.string.pay_fee),getFloat2String(dto.refundPrice,100)));
			// A pay fee of zero hides both the pay and refund sections, even when refundPrice is
			// nonzero.
			if (dto.payFee == 0) {
				payFeeLy.setVisibility(View.GONE);
				refundFeeLy.setVisibility(View.GONE);
			}

			

			// Hides the divider under the last row; with 3 trail entries that is when i is 2.
			if (i == (orderDetailDto.trailList.size() - 1)) {
				bottomLine.setVisibility(View.GONE);
			}
			orderStatusDetailLy.addView(v);
			i++;
		}
	}

	/**
	 * With payStatus "0", the first two steps are drawn finished and the last two unfinished;
	 * otherwise all four are finished. Finished steps use main_color with white text, and
	 * unfinished ones use content_color with black text.
	 */
	private void setStepView(String status) {
		if (CheckUtil.checkEquels(payStatus, "0")) {
			orderTimeLy.setVisibility(View.VISIBLE);

			stepOne.setBackgroundColor(getResources()
					.getColor(R.color.main_color));
			submitOrderIv.setImageResource(R.drawable.bg_circle_finished);
			submitOrderTv.setTextColor(0xffffffff);

			stepTwo.setBackgroundColor(getResources()
					.getColor(R.color.main_color));
			payOrderIv.setImageResource(R.drawable.bg_circle_finished);
			payOrderTv.setTextColor(0xffffffff);

			stepThree
					.setBackgroundColor(getResources().getColor(
							R.color.content_color));
			bookSuccessedIv.setImageResource(R.drawable.bg_circle_undone);
			bookSuccessedTv.setTextColor(0xff000000);

			stepFour.setBackgroundColor(getResources().getColor(
					R.color.content_color));
		} else {
			orderTimeLy.setVisibility(View.VISIBLE);

			stepOne.setBackgroundColor(getResources()
					.getColor(R.color.main_color));
			submitOrderIv.setImageResource(R.drawable.bg_circle_finished);
			submitOrderTv.setTextColor(0xffffffff);

			stepTwo.setBackgroundColor(getResources()
					.getColor(R.color.main_color));
			payOrderIv.setImageResource(R.drawable.bg_circle_finished);
			payOrderTv.setTextColor(0xffffffff);

			stepThree
					.setBackgroundColor(getResources().getColor(
							R.color.main_color));
			bookSuccessedIv.setImageResource(R.drawable.bg_circle_finished);
			bookSuccessedTv.setTextColor(0xffffffff);

			stepFour.setBackgroundColor(getResources()
					.getColor(R.color.main_color));

		}
	}

	/**
	 * 获取订单详情
	 */
	private void getRentOrderInfo(String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		// The spinner is dismissed inside the listener, whatever the result status.
		loading.show();
		addSecRequest(params,
				ContantsUtil.GET_ORDER_DETAIL,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						Log.e("response = ", response.toString());
						loading.dismiss();
						CommentResult result = response.get(CommentResult.class);
						if (result.checkStatusOk()) {
							orderDetailDto = result.get(OrderDetailDto.class);
							setMainView(orderDetailDto);
						} else {
							// Falls back to a fixed text when the server sends no message.
							if (CheckUtil.isNull(result.message)) {
								showToast("订单信息获取失败");
							} else {
								showToast(result.message);
							}
						}
					}
				});
	}
	/**
	 * Divides dividend by divisor in float and formats the result with exactly two decimals; for
	 * example 5 and 100 give "0.05".
	 */
	private String getFloat2String(int dividend,int divisor){
		// The cast happens before the division, so the division is float; 1999 and 100 give 19.99,
		// where integer division would give 19.
		float f=(float) dividend/divisor;
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		return df.format(f);// 返回的是String类型
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancelling needs confirmation; only the dialog's confirm callback calls cancelOrder, and
		// its cancel callback does nothing.
		case R.id.cancelBtn:
			dialog = new AlertDialog(context,
					context.getString(R.string.my_order_cancel_alert));
			dialog.setCallBack(new AlertDialog.CallBack() {

				@Override
				public void cancel() {
				}

				@Override
				public void callBack() {
					cancelOrder(orderId);
				} 
			});
			dialog.show();
			break;
		case R.id.payBtn:
			Bundle b = new Bundle();
			b.putString("orderId", orderId);
			// Hands the same order id to the submit-success screen, then finishSimple closes this
			// screen so back does not return to stale details.
			startActivity(b, BookBeeboxOrderSubmitSucessActivity.class);
			finishSimple();
			break;
		}

	}

	/**
	 * Posts the cancel request for the given id. On success it shows a result dialog, reloads the
	 * details and broadcasts REFRESH; on failure it only shows a toast.
	 */
	protected void cancelOrder(final String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		loading.show();
		addSecRequest(params,
				ContantsUtil.CANCEL_ORDER,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						loading.dismiss();
						Log.e("取消response = ", response.toString());
						CommentResult result = response.get(CommentResult.class);
						if (result.checkStatusOk()) {
							// Reads the status loaded before the cancel: an unpaid order ("0")
							// gets order_cancel_succeed1, and every other status gets
							// order_cancel_succeed2. This needs orderDetailDto to be non-null.
							if (CheckUtil.checkEquels(orderDetailDto.status,"0")) {
								openCancelDialog(R.string.order_cancel_succeed1);
							} else {
								openCancelDialog(R.string.order_cancel_succeed2);
							}
							// Reloading makes the header, steps and buttons reflect the new server
							// status, and the broadcast lets other screens refresh.
							getRentOrderInfo(orderId);
							Intent intent = new Intent();
							intent.setAction(REFRESH);
							sendBroadcast(intent);
						} else {
							if (CheckUtil.isNull(result.message)) {
								showToast("订单取消失败，请稍后再试");
							} else {
								showToast(result.message);
							}
						}
					}
				});

	}
	/**
	 * Shows a plain AlertDialog2 with a string resource; both callbacks are empty, so the dialog
	 * only informs.
	 */
	private void openCancelDialog(int msgId) {
		AlertDialog2 cancelAlertDialog = new AlertDialog2(
				context, context.getString(msgId));
		cancelAlertDialog
				.setCallBack(new AlertDialog2.CallBack2() {

					@Override
					public void cancel() {
					}

					@Override
					public void callBack() {
						
					}
				});
		cancelAlertDialog.show();

	}
	/**
	 * Same as the resource-id version, but it takes the message text directly.
	 */
	private void openCancelDialog(String message) {
		AlertDialog2 cancelAlertDialog = new AlertDialog2(
				context, message);
		cancelAlertDialog
				.setCallBack(new AlertDialog2.CallBack2() {

					@Override
					public void cancel() {
					}

					@Override
					public void callBack() {
						
					}
				});
		cancelAlertDialog.show();

	}
}
