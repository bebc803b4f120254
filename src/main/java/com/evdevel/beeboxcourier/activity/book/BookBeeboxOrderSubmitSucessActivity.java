/*
 * Shows a locker-booking order that has been submitted and takes the courier through paying for it
 * with WeChat. initActivity reads the orderId extra, marks the progress steps, loads the order
 * details and registers a receiver for the pay-success broadcast. The loaded details fill the
 * order fields, payFee and one row per box type. The pay button then checks that the terminal
 * still has enough free boxes of each booked type: if so it opens the pay dialog, which requests a
 * prepay id and starts the WeChat payment, otherwise it offers a return to booking.
 * orderDetailDto, orderId and payFee are shared across these network callbacks.
 */
package com.evdevel.beeboxcourier.activity.book;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dialog.PayDialog;
import com.evdevel.beeboxcourier.dto.BoxDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.OrderDetailDto;
import com.evdevel.beeboxcourier.dto.RentBoxResponse;
import com.evdevel.beeboxcourier.dto.WechatPayDto;
import com.evdevel.beeboxcourier.pay.wechat.WechatHelper;
import com.evdevel.beeboxcourier.pay.wechat.WechatModel;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.utils.StringUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.evdevel.beeboxcourier.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookBeeboxOrderSubmitSucessActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * Broadcast action that PayReceiver listens for; receiving it closes this screen.
	 */
	private static final String PAY_SUCCESSED = "com.evdevel.beeboxcourier.activity.online.paySuccessed";

	@ViewInject(id = R.id.payBtn)
	private Button payBtn;

	@ViewInject(id = R.id.miniBeeboxFee)
	private TextView miniBeeboxFee;
	@ViewInject(id = R.id.stepOne)
	private View stepOne;
	@ViewInject(id = R.id.stepTwo)
	private View stepTwo;
	@ViewInject(id = R.id.stepThree)
	private View stepThree;
	@ViewInject(id = R.id.stepFour)
	private View stepFour;
	@ViewInject(id = R.id.submitOrderIv)
	private ImageView submitOrderIv;
	@ViewInject(id = R.id.submitOrderTv)
	private TextView submitOrderTv;
	@ViewInject(id = R.id.payOrderIv)
	private ImageView payOrderIv;
	@ViewInject(id = R.id.payOrderTv)
	private TextView payOrderTv;
	@ViewInject(id = R.id.bookSuccessedIv)
	private ImageView bookSuccessedIv;
	@ViewInject(id = R.id.bookSuccessedTv)
	private TextView bookSuccessedTv;
	@ViewInject(id = R.id.miniBeeboxBookCount)
	private TextView miniBeeboxBookCount;
	@ViewInject(id = R.id.smallBeeboxBookCount)
	private TextView smallBeeboxBookCount;
	@ViewInject(id = R.id.smallBeeboxFee)
	private TextView smallBeeboxFee;

	@ViewInject(id = R.id.mediumBeeboxBookCount)
	private TextView mediumBeeboxBookCount;
	@ViewInject(id = R.id.mediumBeeboxFee)
	private TextView mediumBeeboxFee;

	@ViewInject(id = R.id.largeBeeboxBookCount)
	private TextView largeBeeboxBookCount;
	@ViewInject(id = R.id.largeBeeboxFee)
	private TextView largeBeeboxFee;

	@ViewInject(id = R.id.superBeeboxBookCount)
	private TextView superBeeboxBookCount;
	@ViewInject(id = R.id.superBeeboxFee)
	private TextView superBeeboxFee;

	@ViewInject(id = R.id.smallSizeCountTv)
	private TextView smallSizeCountTv;
	@ViewInject(id = R.id.miniSizeCountTv)
	private TextView miniSizeCountTv;
	@ViewInject(id = R.id.mediumSizeCountTv)
	private TextView mediumSizeCountTv;
	@ViewInject(id = R.id.largeSizeCountTv)
	private TextView largeSizeCountTv;
	@ViewInject(id = R.id.superSizeCountTv)
	private TextView superSizeCountTv;

	@ViewInject(id = R.id.order_id)
	private TextView orderIdTv;

	@ViewInject(id = R.id.beeboxName)
	private TextView beeboxName;
	@ViewInject(id = R.id.beeboxAddress)
	private TextView beeboxAddress;
	@ViewInject(id = R.id.payOrderTime)
	private TextView payOrderTime;
	@ViewInject(id = R.id.bookSuccessedTime)
	private TextView bookSuccessedTime;
	@ViewInject(id = R.id.submitOrderTime)
	private TextView submitOrderTime;
	@ViewInject(id = R.id.startTimeEdt)
	private EditText startTimeEdt;
	@ViewInject(id = R.id.endTimeEdt)
	private EditText endTimeEdt;
	@ViewInject(id = R.id.rentDayEdt)
	private EditText rentDayEdt;
	@ViewInject(id = R.id.rentFeeEdt)
	private EditText rentFeeEdt;

	private PayReceiver payReceiver;

	private AlertDialog orderAlertDialog;

	/**
	 * Integer amount from the order details, divided by 100 for display and for the payment
	 * request, e.g. 1250 becomes "12.50"; it stays 0 until the details load.
	 */
	private int payFee = 0;

	private final int RULE_RESULT = 3001;

	private PayDialog payDialog;

	/**
	 * Null until getRentOrderInfo gets an OK status; onClick uses it as the signal that the order
	 * has loaded.
	 */
	protected OrderDetailDto orderDetailDto;
	@ViewInject(id = R.id.orderTimeLy)
	private LinearLayout orderTimeLy;

	@ViewInject(id = R.id.miniLayout)
	private LinearLayout miniLayout;
	@ViewInject(id = R.id.smallLayout)
	private LinearLayout smallLayout;
	@ViewInject(id = R.id.mediumLayout)
	private LinearLayout mediumLayout;
	@ViewInject(id = R.id.largeLayout)
	private LinearLayout largeLayout;
	@ViewInject(id = R.id.superLargeLayout)
	private LinearLayout superLargeLayout;

	private String orderId;

	private String terminalNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_order_submit_success);
		initTitleBar("订单支付", false);
		initActivity();

	}

	private void initActivity() {
		payBtn.setOnClickListener(this);
		// The launching intent must carry an extras bundle with "orderId"; getExtras() returns
		// null when there are no extras, and this line would then throw.
		orderId = getIntent().getExtras().getString("orderId");
		setStepView();

		// The details request is sent before the receiver is registered; both happen once, in
		// onCreate.
		getRentOrderInfo(orderId);
		regReceiver();

	}

	private void regReceiver() {
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAY_SUCCESSED);
		registerReceiver(payReceiver, filter);
	}

	/**
	 * Marks submit and pay as finished steps (main colour, finished circle, white text) and the
	 * booked step as still undone; it only sets colours and images and makes the time row visible.
	 */
	private void setStepView() {
		orderTimeLy.setVisibility(View.VISIBLE);
		stepOne.setBackgroundColor(getResources().getColor(R.color.main_color));
		submitOrderIv.setImageResource(R.drawable.bg_circle_finished);
		submitOrderTv.setTextColor(0xFFFFFFFF);

		stepTwo.setBackgroundColor(getResources().getColor(R.color.main_color));
		payOrderIv.setImageResource(R.drawable.bg_circle_finished);
		payOrderTv.setTextColor(0xFFFFFFFF);

		stepThree.setBackgroundColor(getResources().getColor(
				R.color.content_color));
		bookSuccessedIv.setImageResource(R.drawable.bg_circle_undone);
		bookSuccessedTv.setTextColor(0xFF000000);
		stepFour.setBackgroundColor(getResources().getColor(
				R.color.content_color));
	}

	private void getRentOrderInfo(String orderId) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		// The loading indicator is dismissed only inside this success listener.
		loading.show();
		addSecRequest(params, ContantsUtil.GET_ORDER_DETAIL,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						Log.e("response = ", response.toString());
						loading.dismiss();

						CommentResult result = response
								.get(CommentResult.class);
						// On a non-OK status the server message is shown, or a fixed fallback text
						// when the message is empty, and orderDetailDto stays null.
						if (result.checkStatusOk()) {
							orderDetailDto = result.get(OrderDetailDto.class);
							orderIdTv.setText(orderDetailDto.orderId);
							terminalNo = orderDetailDto.terminalNo;
							submitOrderTime.setText(orderDetailDto.orderDate);
							beeboxName.setText(orderDetailDto.terminalName);
							beeboxAddress.setText(orderDetailDto.termAddr);
							startTimeEdt.setText(orderDetailDto.startDate);
							endTimeEdt.setText(orderDetailDto.endDate);
							// If either date fails to parse, the rent-days field is left unchanged
							// and the exception is only printed.
							try {
								rentDayEdt
										.setText(String
												.valueOf(DateUtil.daysBetween(
														orderDetailDto.startDate,
														orderDetailDto.endDate)));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// payFee from the server must be a whole-number string such as "1250";
							// the formatted "12.50" is then put into the pay_fee string resource.
							payFee = Integer.valueOf(orderDetailDto.payFee);
							rentFeeEdt.setText(String.format(getResources()
									.getString(R.string.pay_fee),
									getFloat2String(payFee, 100)));

							setChartView(orderDetailDto);
						} else {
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
	 * Maps boxType 1 to 5 onto the mini, small, medium, large and super rows. Only rows for types
	 * present in boxInfo become visible, and other type values are skipped. A repeated type
	 * overwrites the earlier entry's price and count. The BookCount text set here is what
	 * checkStocks later parses.
	 */
	private void setChartView(OrderDetailDto orderDetailDto) {

		List<BoxDto> rentBoxList = orderDetailDto.boxInfo;
		for (BoxDto dto : rentBoxList) {
			if (CheckUtil.checkEquels(dto.boxType, 1)) {
				miniLayout.setVisibility(View.VISIBLE);
				miniBeeboxFee.setText(String.format(getResources().getString(
						R.string.book_fee), getFloat2String(dto.price, 100)));

				miniBeeboxBookCount.setText(String.valueOf(dto.num));
				miniSizeCountTv.setText(String.valueOf(dto.num));

			} else if (CheckUtil.checkEquels(dto.boxType, 2)) {
				smallLayout.setVisibility(View.VISIBLE);
				smallBeeboxFee.setText(String.format(getResources().getString(
						R.string.book_fee), getFloat2String(dto.price, 100)));
				smallBeeboxBookCount.setText(String.valueOf(dto.num));
				smallSizeCountTv.setText(String.valueOf(dto.num));
			} else if (CheckUtil.checkEquels(dto.boxType, 3)) {
				mediumLayout.setVisibility(View.VISIBLE);
				mediumBeeboxFee.setText(String.format(getResources().getString(
						R.string.book_fee), getFloat2String(dto.price, 100)));
				mediumBeeboxBookCount.setText(String.valueOf(dto.num));
				mediumSizeCountTv.setText(String.valueOf(dto.num));
			} else if (CheckUtil.checkEquels(dto.boxType, 4)) {
				largeLayout.setVisibility(View.VISIBLE);
				largeBeeboxFee.setText(String.format(getResources().getString(
						R.string.book_fee), getFloat2String(dto.price, 100)));
				largeBeeboxBookCount.setText(String.valueOf(dto.num));
				largeSizeCountTv.setText(String.valueOf(dto.num));
			} else if (CheckUtil.checkEquels(dto.boxType, 5)) {
				superLargeLayout.setVisibility(View.VISIBLE);
				superBeeboxFee.setText(String.format(getResources().getString(
						R.string.book_fee), getFloat2String(dto.price, 100)));
				superBeeboxBookCount.setText(String.valueOf(dto.num));
				superSizeCountTv.setText(String.valueOf(dto.num));
			}
		}
	}

	/**
	 * Divides in float and formats with two decimals, so (1250, 100) gives 12.5f and then "12.50",
	 * and (5, 100) gives "0.05".
	 */
	private String getFloat2String(int dividend, int divisor) {

		float f = (float) dividend / (float) divisor;
		DecimalFormat df = new DecimalFormat("0.00");
		String s = df.format(f);
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payBtn:
			// orderDetailDto stays null until getRentOrderInfo succeeds; a tap before that does
			// nothing.
			if (orderDetailDto != null) {
				checkStocks(orderDetailDto);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Asks the server for the free boxes at this order's terminal and compares each returned type
	 * with the booked count shown on screen. Any shortage, or an empty list, leads to the alert
	 * dialog; otherwise the pay dialog opens. Booked types missing from the server list are not
	 * checked.
	 */
	private void checkStocks(final OrderDetailDto orderDetailDto) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("terminalNo", orderDetailDto.terminalNo);
		context.addSecRequest(params, ContantsUtil.GET_RENTBOX_INFO,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {

						Log.e("searchBox response = ", response.toString());

						// Starts true, and any single shortage clears it for the whole check.
						boolean flag = true;

						CommentResult result = response
								.get(CommentResult.class);
						if (result.checkStatusOk()) {
							List<RentBoxResponse> rentBoxResponseList = result
									.get(new TypeToken<ArrayList<RentBoxResponse>>() {
									});
							// A null or empty list counts as no stock, so the alert is shown.
							if (rentBoxResponseList != null
									&& rentBoxResponseList.size() > 0) {
								for (RentBoxResponse dto : rentBoxResponseList) {
									if (CheckUtil.checkEquels(dto.boxType,
											"5")) {// 超大柜
										// For example, 3 super boxes booked with dto.num 2 gives 3
										// > 2, so the order cannot be paid for.
										if (Integer
												.valueOf(superBeeboxBookCount
														.getText().toString()) > dto.num) {
											flag = false;
											Log.e("校验格口   超大", superBeeboxBookCount
													.getText().toString()
													+ ">" + dto.num);
										}

									} else if (CheckUtil.checkEquels(
											dto.boxType, "4")) {// 大柜
										if (Integer
												.valueOf(largeBeeboxBookCount
														.getText().toString()) > dto.num) {
											flag = false;
											Log.e("校验格口   大", largeBeeboxBookCount
													.getText().toString()
													+ ">" + dto.num);
										}

									} else if (CheckUtil.checkEquels(
											dto.boxType, "3")) {// 中柜
										if (Integer
												.valueOf(mediumBeeboxBookCount
														.getText().toString()) > dto.num) {
											flag = false;
											Log.e("校验格口  中", mediumBeeboxBookCount
													.getText().toString()
													+ ">" + dto.num);
										}

									} else if (CheckUtil.checkEquels(
											dto.boxType, "2")) {// 小柜
										if (Integer.valueOf(smallBeeboxBookCount
												.getText().toString()) > dto.num) {
											flag = false;
											Log.e("校验格口   小", smallBeeboxBookCount
													.getText().toString()
													+ ">" + dto.num);
										}

									} else if (CheckUtil.checkEquels(
											dto.boxType, "1")) {// 超小柜
										if (Integer.valueOf(miniBeeboxBookCount
												.getText().toString()) > dto.num) {
											flag = false;
											Log.e("校验格口   超小", miniBeeboxBookCount
													.getText().toString()
													+ ">" + dto.num);
										}
									}

								}
							} else {
								flag = false;
								Log.e("校验格口", "list为空");
							}
							if (flag) {
								openPayDialog();
							} else {
								openAlertDialog();
							}
						} else {
							// A non-OK status shows a generic busy message and opens neither
							// dialog.
							showToast("系统繁忙");

						}
					}
				});
	}

	/**
	 * The dialog is built once and reused on later taps, so it keeps the payFee it was given when
	 * first created. Its callback reports the id of the view that was tapped; only its pay button
	 * starts the WeChat flow, after checking that WeChat is available.
	 */
	private void openPayDialog() {
		if (payDialog == null) {
			payDialog = new PayDialog(context, payFee);
			payDialog.setBack(new PayDialog.CallBack() {

				@Override
				public void callBack(int value) {
					switch (value) {
					case R.id.payBtn:
						if (!checkWechat()) {
							showToast("请先安装微信客户端");
						} else {
							getPrepareId();
						}
						break;

					default:
						break;
					}
				}
			});
		}
		payDialog.show();
	}

	/**
	 * A new alert is built on every failed stock check. Confirming opens BookBeeboxActivity with
	 * index 0 and finishes this screen; cancelling leaves the order here unchanged.
	 */
	private void openAlertDialog() {
		orderAlertDialog = new AlertDialog(context,
				context.getString(R.string.pay_order_tip));
		orderAlertDialog.setCallBack(new AlertDialog.CallBack() {

			@Override
			public void callBack() {
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				startActivity(bundle, BookBeeboxActivity.class);
				finish();
			}

			@Override
			public void cancel() {

			}
		});
		orderAlertDialog.show();
	}

	private void getPrepareId() {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("orderName", "包裹柜格口预约服务");
		params.put("pay", StringUtil.toDouble(getFloat2String(payFee, 100)));

		addSecRequest(params, ContantsUtil.GET_WECHAT_PREPAR,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						loading.dismiss();
						Log.e("getPrepareId response = ", response.toString());

						CommentResult result = response
								.get(CommentResult.class);
						if (result.checkStatusOk()) {
							WechatPayDto dto = result.get(WechatPayDto.class);
							exchargeWechart(orderId, dto,
									StringUtil.toDouble(getFloat2String(payFee,
											100)));
						} else {
							// An empty server message falls back to a network-error text;
							// otherwise the server's own message is shown.
							if (CheckUtil.isNull(result.message)) {
								showToast("支付失败，请检查网络连接");
							} else {
								showToast(result.message);
							}
						}
					}
				});
	}

	/**
	 * 微信支付
	 */
	private void exchargeWechart(String orderId, WechatPayDto dto,
			Double monney) {
		// Stores payment type 1 and the amount in WXPayEntryActivity's static fields before the
		// payment starts.
		WXPayEntryActivity.KEY_WECHAT_TYPE = 1;
		WXPayEntryActivity.KEY_WECHAT_AMOUNT = "" + monney;

		WechatModel wechatModel = new WechatModel();
		wechatModel.setPayType(2);
		wechatModel.setPrepayId(dto.prepayid);
		wechatModel.setTotalFee("" + monney);

		// The helper gets this activity and the prepay data from the server, and pay() hands off
		// to WeChat.
		WechatHelper wechatHelper = new WechatHelper(this, dto);
		wechatHelper.pay();

	}

	/**
	 * True only when the WeChat app is installed and reports that it supports the API.
	 */
	private boolean checkWechat() {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(
				getApplicationContext(), null);
		if (!msgApi.isWXAppInstalled() || !msgApi.isWXAppSupportAPI()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Any broadcast with the PAY_SUCCESSED action ends this screen through finishSimple; the
	 * intent's contents are not read.
	 */
	class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finishSimple();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with regReceiver in initActivity, so the receiver is registered for exactly this
		// activity's lifetime.
		unregisterReceiver(payReceiver);
	}
}
