/*
 * Drives the app's booking, payment, my-bookings, detail and cancel screens end to end under
 * Robolectric while StandInServer answers every request. Robolectric does not run the screens the
 * app starts, so helpers pull each started intent with follow or nextStarted and build that
 * activity, and handBack delivers a finished screen's result to its opener. Orders are seeded
 * through post and order, which send requests with the app's own addSecRequest, and
 * StandInServer.markPaid changes their state, so tests reach lists and details without booking
 * through the form. Each network step waits through waitUntil, which idles the main looper between
 * polls.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evdevel.beeboxcourier.activity.SpashActivity;
import com.evdevel.beeboxcourier.activity.book.BeeboxCaptureActivity;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxActivity;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxOrderDetailActivity;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxOrderPaySuccessActivity;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxOrderSubmitSucessActivity;
import com.evdevel.beeboxcourier.activity.book.PayFailActivity;
import com.evdevel.beeboxcourier.activity.extend.BeeboxMapShowActivity;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dialog.AlertDialog2;
import com.evdevel.beeboxcourier.dialog.DistanceDialog;
import com.evdevel.beeboxcourier.dialog.PayDialog;
import com.evdevel.beeboxcourier.dialog.ScanAlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.SearchBoxDto;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.DateUtil;
import com.evdevel.beeboxcourier.widget.listview.PullRefListView;
import com.evdevel.beeboxcourier.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import standin.server.StandInServer;

/** Booking locker cells, paying, my bookings, a booking's detail and cancelling it. */
public class BookingJobsTest extends AppTestCase {

	/**
	 * scanImage stores the code's path in a JVM-wide system property, so it must be cleared after
	 * each test or a later capture screen would decode the previous test's code.
	 */
	@After
	public void clearScanImage() {
		System.clearProperty("beebox.scan.image");
	}

	@Test
	public void bookCellsAtANearbyLockerAndReachThePaymentScreen() {
		// Worked fee for this test: with the default start tomorrow, an end of today+4 gives 3
		// days, and 18.00 = (2 × 1.50 + 1 × large rate) × 3 means a large cell costs 3.00 a day
		// here.
		BookBeeboxActivity book = openBooking(loginCourier()).get();
		BeeboxMapShowActivity map = openMap(book);
		ListView lockers = map.findViewById(R.id.list);
		// getView builds row 0 and its select button is tapped, as a user would tap the first
		// locker's button; the map screen then finishes with that locker as its result.
		lockers.getAdapter().getView(0, null, lockers).findViewById(R.id.selectBtn).performClick();
		// Robolectric does not call onActivityResult on its own, so the map's result has to be
		// handed to the booking screen before it can show the locker.
		handBack(book, map);
		// The free counts arrive in a later answer, so waiting for the super-large count means the
		// locker's data has loaded before its name and fees are read.
		waitUntil(() -> "1".equals(text(book, R.id.super_large_beebox_count)));
		assertEquals("福田中心蜜蜂箱", text(book, R.id.beebox_name));
		assertEquals("1.50元/天", text(book, R.id.small_beebox_fee));
		// add taps the counter's third child, so two taps raise the small count to 2 and one tap
		// raises the large count to 1.
		add(book, R.id.small_beebox_book_count, 2);
		add(book, R.id.large_beebox_book_count, 1);
		book.findViewById(R.id.end_time_select_button).performClick();
		pickDate(4);
		assertEquals("3", text(book, R.id.sum_day_edt));
		assertEquals("18.00", text(book, R.id.fee));
		// A later start shortens the booking and its fee.
		book.findViewById(R.id.start_time_select_button).performClick();
		// Start moves to today+2 while the end stays at today+4: 4 − 2 = 2 days, and (2 × 1.50 +
		// 3.00) × 2 = 12.00.
		pickDate(2);
		assertEquals("2", text(book, R.id.sum_day_edt));
		assertEquals("12.00", text(book, R.id.fee));
		// The agreement box must be ticked first, otherwise submit only toasts the agreement
		// prompt, as the form-check test shows.
		book.findViewById(R.id.agree).performClick();
		book.findViewById(R.id.submit_btn).performClick();
		BookBeeboxOrderSubmitSucessActivity pay = follow(BookBeeboxOrderSubmitSucessActivity.class);
		assertTrue(book.isFinishing());
		// The payment screen asks the server for the order after it opens; waiting for the id to
		// show makes sure the other fields hold the loaded order.
		waitUntil(() -> text(pay, R.id.order_id).startsWith("BK"));
		assertEquals("福田中心蜜蜂箱", text(pay, R.id.beeboxName));
		assertEquals("2", text(pay, R.id.rentDayEdt));
		assertEquals("12.00元", text(pay, R.id.rentFeeEdt));
		assertEquals("2", text(pay, R.id.smallBeeboxBookCount));
	}

	@Test
	public void aLockerIsChosenByDistanceKeywordMapMarkerOrScan() throws Exception {
		BookBeeboxActivity book = openBooking(loginCourier()).get();
		BeeboxMapShowActivity map = openMap(book);
		ListView list = map.findViewById(R.id.list);
		// Both lockers come back before any filter; each later step changes what the list holds.
		assertEquals(2, list.getAdapter().getCount());
		map.findViewById(R.id.distance).performClick();
		((ListView) waitForDialog(DistanceDialog.class).findViewById(R.id.base_list_dialog_list)).performItemClick(null, 0, 0);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("500m以内", text(map, R.id.distance));
		((TextView) map.findViewById(R.id.search_edt)).setText("会展");
		map.findViewById(R.id.searchBtn).performClick();
		// The count stays at 1 before and after the keyword search, so the wait looks at the first
		// item's terminal number to see that the answer has replaced the list.
		waitUntil(() -> "fs03".equals(((SearchBoxDto) list.getAdapter().getItem(0)).terminalNo));
		((TextView) map.findViewById(R.id.search_edt)).setText("不存在");
		map.findViewById(R.id.searchBtn).performClick();
		waitUntil(() -> "没有搜索到蜜蜂箱".equals(toast()));
		// A search that finds nothing only toasts and keeps the previous result in the list.
		assertEquals(1, list.getAdapter().getCount());
		map.findViewById(R.id.titlebar_rightBtn).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.mapViewLy).getVisibility());
		MapView mapView = map.findViewById(R.id.bmapView);
		// Each marker carrying extra info is clicked; the info window read next belongs to the
		// last one clicked, and its select button picks that locker.
		for (Marker marker : mapView.getMap().getMarkers()) {
			if (marker.getExtraInfo() != null) marker.click();
		}
		mapView.getMap().getInfoWindow().getView().findViewById(R.id.selectBtn).performClick();
		handBack(book, map);
		waitUntil(() -> "会展中心蜜蜂箱".equals(text(book, R.id.beebox_name)));
		// Waiting for the super-large layout to hide shows that this locker's cell data has been
		// applied, not only its name.
		waitUntil(() -> book.findViewById(R.id.superLargeLayout).getVisibility() == View.GONE);

		// Scanning the code on a locker picks it as the list does.
		scanImage(BarcodeFormat.QR_CODE, "http://post.parcelbox.example/hive?terminalID=fs02");
		// The previous map screen finished when its locker was picked, so a new one is opened for
		// the scan.
		map = openMap(book);
		map.findViewById(R.id.scanBtn).performClick();
		BeeboxCaptureActivity scan = follow(BeeboxCaptureActivity.class);
		// After decoding, the capture screen shows ScanAlertDialog; its button finishes the
		// capture screen with the locker as its result.
		waitForDialog(ScanAlertDialog.class).findViewById(R.id.mBtn).performClick();
		assertTrue(scan.isFinishing());
		// The scanned locker travels in two hops: from the capture screen to the map, then from
		// the map to the booking screen.
		shadowOf(map).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		handBack(book, map);
		waitUntil(() -> "华强北蜜蜂箱".equals(text(book, R.id.beebox_name)));
		waitUntil(() -> book.findViewById(R.id.miniLayout).getVisibility() == View.GONE);
		assertEquals("广东省深圳市福田区华强北路1002号", text(book, R.id.beebox_address));
	}

	@Test
	public void aCodeThatIsNoLockerLinkAsksToScanAgain() throws Exception {
		scanImage(BarcodeFormat.QR_CODE, "tel:075512345678");
		BeeboxCaptureActivity scan = launch(BeeboxCaptureActivity.class);
		// A code that is not a locker link only toasts a retry message; the capture screen stays
		// open for another scan.
		waitUntil(() -> "扫码失败，请再次尝试".equals(toast()));
		assertFalse(scan.isFinishing());
	}

	@Test
	public void bookingFormChecksItsInputsAndShowsTheServersRefusal() {
		BookBeeboxActivity book = openBooking(loginCourier()).get();
		// The form's checks run in a fixed order, and each step below supplies one missing input
		// so that the next toast names the next one.
		book.findViewById(R.id.start_time_select_button).performClick();
		assertEquals("请先选择预约的蜜蜂箱", toast());
		book.findViewById(R.id.submit_btn).performClick();
		assertEquals("请阅读并同意《蜜蜂箱格口预约协议》", toast());
		book.findViewById(R.id.qiyue).performClick();
		// nextStarted takes the agreement page's intent off the queue without running WebActivity;
		// the page is passed in the "content" extra.
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("file:///android_asset/posthtml_qiyue.html", web.getStringExtra("content"));
		book.findViewById(R.id.agree).performClick();
		book.findViewById(R.id.submit_btn).performClick();
		assertEquals("请先选择蜜蜂箱", toast());

		BeeboxMapShowActivity map = openMap(book);
		((ListView) map.findViewById(R.id.list)).performItemClick(null, 1, 1);
		handBack(book, map);
		waitUntil(() -> "5".equals(text(book, R.id.small_beebox_count)));
		book.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择结束预约的日期", toast());
		book.findViewById(R.id.end_time_select_button).performClick();
		// An end of today+1 equals the default start of tomorrow, so it is refused, as any end on
		// or before the start would be.
		pickDate(1);
		assertEquals("结束预约日期小于或等于开始预约日期，请重新选择", toast());
		book.findViewById(R.id.end_time_select_button).performClick();
		// With the start still tomorrow, an end of today+7 gives 7 − 1 = 6 days.
		pickDate(7);
		assertEquals("6", text(book, R.id.sum_day_edt));
		book.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择要预约的格口和数量", toast());
		book.findViewById(R.id.start_time_select_button).performClick();
		// A start of today+7 equals the end and is refused, so the start stays tomorrow and the 6
		// days stand.
		pickDate(7);
		assertEquals("开始预约日期大于或等于结束预约日期，请重新选择", toast());

		// Each size up to its free cells (super-large: 1), all together up to the locker's 3.
		add(book, R.id.super_large_beebox_book_count, 2);
		add(book, R.id.small_beebox_book_count, 3);
		add(book, R.id.medium_beebox_book_count, 1);
		assertEquals("48.00", text(book, R.id.fee)); // (1 x 5.00 + 2 x 1.50) x 6 days
		// This locker allows 5 days, fewer than the general 7.
		book.findViewById(R.id.submit_btn).performClick();
		// The form passes its own checks, but the server refuses the booking length; the refusal
		// is toasted and the screen stays open.
		waitUntil(() -> "预约总天数须在1至5天之间".equals(toast()));
		assertFalse(book.isFinishing());
	}

	@Test
	public void payByWeChatFailsUnpaidThenSucceedsAndClosesThePaymentScreen() {
		MainActivity main = loginCourier();
		// One type-2 cell for 2 days at 1.50 a day, which is why the pay button reads 3.00.
		String id = order(main, "fs01", "2", 1, 2);
		BookBeeboxOrderSubmitSucessActivity pay = openPayment(main, id);
		pay.findViewById(R.id.payBtn).performClick();
		PayDialog dialog = waitForDialog(PayDialog.class);
		assertEquals("确认支付3.00元", text(dialog.findViewById(R.id.payBtn)));
		dialog.findViewById(R.id.wxCheckBox).performClick();
		dialog.findViewById(R.id.payBtn).performClick();
		// The WeChat entry screen has to be run by follow before it reports the outcome and starts
		// the fail or success screen.
		follow(WXPayEntryActivity.class);
		PayFailActivity fail = follow(PayFailActivity.class);
		// Paying again only closes the fail screen; the payment screen stays for the retry.
		fail.findViewById(R.id.pay_again).performClick();
		assertTrue(fail.isFinishing());
		assertFalse(pay.isFinishing());

		// Until this call the pay answers unpaid; it makes the next WeChat pay come back as paid.
		WXAPIFactory.answerNextPayAsPaid();
		pay.findViewById(R.id.payBtn).performClick();
		// The same PayDialog instance is shown again, so the test waits on it rather than
		// searching for a new one.
		waitUntil(dialog::isShowing);
		dialog.findViewById(R.id.payBtn).performClick();
		follow(WXPayEntryActivity.class);
		BookBeeboxOrderPaySuccessActivity done = follow(BookBeeboxOrderPaySuccessActivity.class);
		assertTrue(pay.isFinishing());
		assertEquals("支付成功，请在预约时间内使用格口",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)));
		done.findViewById(R.id.queryMyOrderLy).performClick();
		// The "my bookings" entry opens the booking screen with index 1, the orders tab.
		assertEquals(1, nextStarted().getIntExtra("index", -1));
	}

	@Test
	public void payTappedBeforeTheOrderHasLoadedWaitsForItAndTitleBackAfterPayingGoesToMain() {
		MainActivity main = loginCourier();
		String id = order(main, "fs01", "2", 1, 1);
		ActivityController<BookBeeboxOrderSubmitSucessActivity> c = Robolectric.buildActivity(
				BookBeeboxOrderSubmitSucessActivity.class, new Intent(main, BookBeeboxOrderSubmitSucessActivity.class).putExtra("orderId", id));
		synchronized (StandInServer.class) { // a slow server: the order comes after the tap
			// The first tap falls inside the block, before the order's answer has reached the
			// screen.
			c.setup().get().findViewById(R.id.payBtn).performClick();
		}
		BookBeeboxOrderSubmitSucessActivity pay = c.get();
		waitUntil(() -> id.equals(text(pay, R.id.order_id)));
		// Once the id shows, a second tap is expected to open the pay dialog.
		pay.findViewById(R.id.payBtn).performClick();
		waitForDialog(PayDialog.class);

		// The success screen is launched directly; its title back button starts MainActivity with
		// CLEAR_TOP and finishes itself.
		BookBeeboxOrderPaySuccessActivity done = launch(BookBeeboxOrderPaySuccessActivity.class);
		done.backBtn.performClick();
		Intent back = nextStarted();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(done.isFinishing());
	}

	@Test
	public void payStopsWhenTheCellsAreGoneOrTheOrderIsNoLongerUnpaid() {
		MainActivity main = loginCourier();
		String mine = order(main, "fs02", "5", 1, 1);
		// A second fs02 booking of the same kind is marked paid, and the test expects the first to
		// be refused for lack of cells when it goes to pay.
		StandInServer.markPaid(order(main, "fs02", "5", 1, 1));
		BookBeeboxOrderSubmitSucessActivity pay = openPayment(main, mine);
		pay.findViewById(R.id.payBtn).performClick();
		AlertDialog alert = waitForDialog(AlertDialog.class);
		assertEquals("所选格口已不足，请重新预约", text(alert.findViewById(R.id.alert_message)));
		alert.findViewById(R.id.alert_confirm).performClick();
		Intent rebook = nextStarted();
		assertEquals(BookBeeboxActivity.class.getName(), rebook.getComponent().getClassName());
		// Confirming the alert sends the courier back to the booking screen on its book tab (index
		// 0) and closes the payment screen.
		assertEquals(0, rebook.getIntExtra("index", -1));
		assertTrue(pay.isFinishing());

		String paid = order(main, "fs01", "2", 1, 1);
		StandInServer.markPaid(paid);
		BookBeeboxOrderSubmitSucessActivity again = openPayment(main, paid);
		again.findViewById(R.id.payBtn).performClick();
		PayDialog dialog = waitForDialog(PayDialog.class);
		dialog.findViewById(R.id.wxCheckBox).performClick();
		dialog.findViewById(R.id.payBtn).performClick();
		// The paid order still opens the dialog, but the pay request itself is refused with a
		// toast and no further screen starts.
		waitUntil(() -> "订单已支付或已取消".equals(toast()));
		assertEquals(null, nextStarted());
	}

	@Test
	public void myBookingsListPagesRefreshesAndShowsEachStatusWithItsButtons() {
		MainActivity main = loginCourier();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 11; i++) ids.add(order(main, "fs01", "2", 1, 1));
		// Newest first from position 1, the rows are ids 10, 9, 8 and 7: unpaid, paid, cancelled
		// unpaid and cancelled paid, which are the four statuses checked below.
		StandInServer.markPaid(ids.get(9));
		post(main, ContantsUtil.CANCEL_ORDER, "orderId", ids.get(8));
		StandInServer.markPaid(ids.get(7));
		post(main, ContantsUtil.CANCEL_ORDER, "orderId", ids.get(7));
		BookBeeboxActivity book = openBooking(main).get();
		PullRefListView list = openOrders(book);
		assertEquals(12, list.getAdapter().getCount());
		assertRow(list, 1, "未支付", true, true);
		assertRow(list, 2, "已支付", false, true);
		assertRow(list, 3, "已取消", false, false);
		assertRow(list, 4, "待退款", false, false);
		// The list holds 12 items before this tap on the last one; loading the next page adds one
		// item (13) for the eleventh order.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 13);

		order(main, "fs03", "1", 1, 1);
		long t = System.currentTimeMillis();
		// A press, a downward drag and a release on the list pull it to refresh, which reloads the
		// first page (back to 12) with the new fs03 booking on top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("会展中心蜜蜂箱", rowText(list, 1, R.id.beeboxNameTv));

		// Searching by dates lists only the bookings that start within them.
		order(main, "fs02", "5", 1, 3, 1);
		book.findViewById(R.id.startTimeSelectBtn).performClick();
		pickDate(2);
		book.findViewById(R.id.endTimeSelectBtn).performClick();
		pickDate(4);
		book.findViewById(R.id.searchBtn).performClick();
		// The search from today+2 to today+4 matches only the fs02 booking, so the list has one
		// order more than its empty state.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("华强北蜜蜂箱", rowText(list, 1, R.id.beeboxNameTv));
		// Dates that no booking starts within leave the list empty.
		book.findViewById(R.id.endTimeSelectBtn).performClick();
		pickDate(9);
		book.findViewById(R.id.startTimeSelectBtn).performClick();
		pickDate(8);
		book.findViewById(R.id.searchBtn).performClick();
		// The count drops back to 2, so settle waits for the search request itself to finish and
		// the assertion reads its answer, not the old list.
		settle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void bookingDetailShowsPaymentAndTrailAndPaysAnUnpaidOne() {
		MainActivity main = loginCourier();
		String unpaid = order(main, "fs01", "2", 1, 1);
		// Two type-3 cells for 3 days; the detail's 12.00 means 2.00 a cell a day. Being newest,
		// it sits at position 1.
		String paid = order(main, "fs01", "3", 2, 3);
		StandInServer.markPaid(paid);
		BookBeeboxActivity book = openBooking(main).get();
		PullRefListView list = openOrders(book);
		BookBeeboxOrderDetailActivity detail = openDetail(list, 1);
		waitUntil(() -> "已支付".equals(text(detail, R.id.orderStateTv)));
		assertEquals(paid, text(detail, R.id.orderIdTv));
		assertEquals("微信支付", text(detail, R.id.payChanel));
		assertEquals("12.00元", text(detail, R.id.payFee));
		// Bookings made by order start tomorrow, which is what the detail shows as its start date.
		assertEquals(DateUtil.parseToChineseFormat(DateUtil.getBackwardDate(1)), text(detail, R.id.startTimeTv));
		assertEquals("3", text(detail, R.id.rentDayTv));
		assertEquals(View.GONE, detail.findViewById(R.id.payBtn).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cancelBtn).getVisibility());
		ViewGroup trail = detail.findViewById(R.id.orderStatusDetailLy);
		// The trail has two entries, and the second records the payment with its two medium cells.
		assertEquals(2, trail.getChildCount());
		assertEquals("已支付", text(trail.getChildAt(1).findViewById(R.id.statusTv)));
		assertEquals("2", text(trail.getChildAt(1).findViewById(R.id.mediumSizeCountTv)));

		BookBeeboxOrderDetailActivity other = openDetail(list, 2);
		waitUntil(() -> "未支付".equals(text(other, R.id.orderStateTv)));
		assertEquals(View.GONE, other.findViewById(R.id.payChanelLy).getVisibility());
		// The detail's pay button opens the payment screen for this order and closes the detail.
		other.findViewById(R.id.payBtn).performClick();
		Intent next = nextStarted();
		assertEquals(BookBeeboxOrderSubmitSucessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(unpaid, next.getStringExtra("orderId"));
		assertTrue(other.isFinishing());
	}

	@Test
	public void bookingDetailNamesTheAlipayChannel() {
		MainActivity main = loginCourier();
		// Passing "2" as the channel makes the detail name Alipay; without it the detail names
		// WeChat Pay, as the previous test shows.
		StandInServer.markPaid(order(main, "fs01", "2", 1, 1), "2");
		BookBeeboxOrderDetailActivity detail = openDetail(openOrders(openBooking(main).get()), 1);
		waitUntil(() -> "已支付".equals(text(detail, R.id.orderStateTv)));
		assertEquals("支付宝支付", text(detail, R.id.payChanel));
	}

	@Test
	public void cancelFromTheListOrTheDetailReloadsBothAndRefusesAStaleRow() {
		MainActivity main = loginCourier();
		String paid = order(main, "fs01", "2", 1, 1);
		StandInServer.markPaid(paid);
		// This later unpaid booking takes position 1, so the paid one is at position 2.
		order(main, "fs01", "2", 1, 1);
		ActivityController<BookBeeboxActivity> controller = openBooking(main);
		PullRefListView list = openOrders(controller.get());
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.cancelBtn).performClick();
		AlertDialog confirm = waitForDialog(AlertDialog.class);
		assertEquals("确定要取消这个预约订单吗？", text(confirm.findViewById(R.id.alert_message)));
		confirm.findViewById(R.id.alert_confirm).performClick();
		AlertDialog2 done = waitForDialog(AlertDialog2.class);
		assertEquals("订单已取消", text(done.findViewById(R.id.alert_message)));
		done.findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> "已取消".equals(rowText(list, 1, R.id.orderStateTv)));
		// This row is built now, while the order is still paid, and keeps its cancel button after
		// the order changes.
		View stale = list.getAdapter().getView(2, null, list);

		BookBeeboxOrderDetailActivity detail = openDetail(list, 2);
		waitUntil(() -> "已支付".equals(text(detail, R.id.orderStateTv)));
		// The booking screen is paused so it does not reload while the detail cancels; resuming it
		// below makes the list fetch the new state.
		controller.pause();
		detail.findViewById(R.id.cancelBtn).performClick();
		waitForDialog(AlertDialog.class).findViewById(R.id.alert_confirm).performClick();
		AlertDialog2 refund = waitForDialog(AlertDialog2.class);
		assertEquals("订单已取消，支付的费用将原路退回", text(refund.findViewById(R.id.alert_message)));
		waitUntil(() -> "待退款".equals(text(detail, R.id.orderStateTv)));
		ViewGroup trail = detail.findViewById(R.id.orderStatusDetailLy);
		// The refund of 1.50 is one type-2 cell for one day.
		assertEquals("1.50元", text(trail.getChildAt(2).findViewById(R.id.refundFeeTv)));
		// The list still shows the order as paid until it comes back to the front.
		stale.findViewById(R.id.cancelBtn).performClick();
		waitForDialog(AlertDialog.class).findViewById(R.id.alert_confirm).performClick();
		// The stale row still offers cancel, but the server refuses because the order has already
		// been cancelled.
		waitUntil(() -> "该订单不能取消".equals(toast()));
		controller.resume();
		waitUntil(() -> "待退款".equals(rowText(list, 2, R.id.orderStateTv)));
	}

	@Test
	public void tabsRecheckTheRolesAndBackReturnsToMain() {
		// This account has not passed real-name verification, so its orders tab is refused.
		login(USER, PASSWORD);
		MainActivity main = launch(MainActivity.class);
		BookBeeboxActivity book = launch(BookBeeboxActivity.class, new Intent(main, BookBeeboxActivity.class).putExtra("index", 0));
		waitUntil(() -> !book.loading.isShowing());
		book.findViewById(R.id.order_page_rb).performClick();
		waitUntil(() -> "您的账户尚未通过实名验证，暂不能使用该功能".equals(toast()));
		assertTrue(((RadioButton) book.findViewById(R.id.book_page_rb)).isChecked());
		assertEquals(0, ((ViewPager) book.findViewById(R.id.viewPager)).getCurrentItem());
		// An account under review is refused the same way.
		StandInServer.setStatus(USER, 0);
		ShadowToast.reset();
		book.findViewById(R.id.order_page_rb).performClick();
		waitUntil(() -> "您的账户尚未通过实名验证，暂不能使用该功能".equals(toast()));
		assertTrue(((RadioButton) book.findViewById(R.id.book_page_rb)).isChecked());
		book.onBackPressed();
		Intent back = null;
		// Intents started earlier are still queued, so the loop keeps only the last one, which the
		// back press started.
		for (Intent i; (i = nextStarted()) != null; ) back = i;
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(book.isFinishing());
	}

	// ---- helpers ----

	/** Starts the app as its user does (the splash takes the location fix) and logs the courier in. */
	private static MainActivity loginCourier() {
		// A single idle runs the splash's pending work without jumping the clock, so delayed tasks
		// the splash posts stay queued.
		launch(SpashActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		login(COURIER, PASSWORD);
		// The MainActivity that login opened is a separate instance, so a fresh one is returned
		// for the tests to drive.
		return launch(MainActivity.class);
	}

	/** Taps the home tile "预约格口", which opens the booking screen on its book tab. */
	private static ActivityController<BookBeeboxActivity> openBooking(MainActivity main) {
		main.findViewById(R.id.index_rent_rbtn).performClick();
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Other intents started before the tile tap sit in the same queue, so all are drained
			// and only the last is kept.
			for (Intent i; (i = nextStarted()) != null; ) found[0] = i;
			return found[0] != null && found[0].getComponent().getClassName().equals(BookBeeboxActivity.class.getName());
		});
		// The controller is returned instead of the activity so that tests can pause and resume
		// the booking screen.
		ActivityController<BookBeeboxActivity> c = Robolectric.buildActivity(BookBeeboxActivity.class, found[0]).setup();
		waitUntil(() -> !c.get().loading.isShowing());
		return c;
	}

	private static PullRefListView openOrders(BookBeeboxActivity book) {
		book.findViewById(R.id.order_page_rb).performClick();
		waitUntil(() -> ((ViewPager) book.findViewById(R.id.viewPager)).getCurrentItem() == 1);
		return book.findViewById(R.id.list);
	}

	private static BookBeeboxOrderDetailActivity openDetail(PullRefListView list, int position) {
		// The row view is built first and passed with its position as both position and id, as a
		// real tap on that row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return follow(BookBeeboxOrderDetailActivity.class);
	}

	private static BookBeeboxOrderSubmitSucessActivity openPayment(Activity from, String orderId) {
		BookBeeboxOrderSubmitSucessActivity pay = launch(BookBeeboxOrderSubmitSucessActivity.class,
				new Intent(from, BookBeeboxOrderSubmitSucessActivity.class).putExtra("orderId", orderId));
		// The payment screen loads the order by id after it opens; waiting for the id to show
		// keeps tests from tapping pay too early.
		waitUntil(() -> orderId.equals(text(pay, R.id.order_id)));
		return pay;
	}

	private static BeeboxMapShowActivity openMap(BookBeeboxActivity book) {
		book.findViewById(R.id.searchDevBtn).performClick();
		BeeboxMapShowActivity map = follow(BeeboxMapShowActivity.class);
		ListView list = map.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return map;
	}

	/** Hands a closed screen's result back to the screen that opened it for a result. */
	private static void handBack(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Sends one request the way the app does; the tests book and cancel with it to set up orders. */
	private static CommentResult post(BasicActivity a, String url, Object... params) {
		Map<String, Object> map = new HashMap<>();
		// Parameters come in key/value pairs; an odd count would fail with an index out of range.
		for (int i = 0; i < params.length; i += 2) map.put((String) params[i], params[i + 1]);
		CommentResult[] out = new CommentResult[1];
		// The callback stores the parsed result, and waitUntil polls for it because the answer
		// arrives on Volley's threads.
		a.addSecRequest(map, url, r -> out[0] = r.get(CommentResult.class));
		waitUntil(() -> out[0] != null);
		return out[0];
	}

	/** An unpaid booking starting tomorrow. */
	private static String order(BasicActivity a, String terminal, String boxType, int num, int days) {
		return order(a, terminal, boxType, num, 1, days);
	}

	/** An unpaid booking starting in the given days. */
	private static String order(BasicActivity a, String terminal, String boxType, int num, int start, int days) {
		Map<String, Object> box = new HashMap<>();
		box.put("boxType", boxType);
		box.put("num", num);
		// Dates are counted from today: start days ahead, ending start + days later, with payFee 0
		// and a single box entry of the given type and number.
		CommentResult r = post(a, ContantsUtil.SAVE_ORDER, "terminalNo", terminal, "startDate", DateUtil.getBackwardDate(start),
				"endDate", DateUtil.getBackwardDate(start + days), "rentDay", days, "payFee", 0, "boxList", List.of(box));
		// The new order's id is read from the result's content map, which the seeding tests then
		// pass to markPaid, cancel and the screens.
		return ((Map<?, ?>) r.content).get("orderId").toString();
	}

	/** The last shown dialog of the class that is still showing (a loading dialog may come after it). */
	private static <T extends Dialog> T waitForDialog(Class<T> cls) {
		List<T> found = new ArrayList<>();
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Insertion at index 0 reverses the shown order, so get(0) is the last shown
				// dialog of the class that is still showing.
				if (cls.isInstance(d) && d.isShowing()) found.add(0, cls.cast(d));
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static void add(Activity a, int counter, int times) {
		for (int i = 0; i < times; i++) {
			((ViewGroup) a.findViewById(counter)).getChildAt(2).performClick();
		}
	}

	/** Picks today plus the given days in the date picker that is showing. */
	private static void pickDate(int days) {
		// Idling first lets the picker that the click opened be shown before it is looked up as
		// the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the OK tap lets the screen apply the date and refresh its day count and fee
		// before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertRow(PullRefListView list, int position, String status, boolean pay, boolean cancel) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(status, text(row.findViewById(R.id.orderStateTv)));
		assertEquals(pay, row.findViewById(R.id.payBtn).getVisibility() == View.VISIBLE);
		assertEquals(cancel, row.findViewById(R.id.cancelBtn).getVisibility() == View.VISIBLE);
	}

	private static String rowText(PullRefListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) v).getText().toString();
	}

}
