/*
 * Drives the user side of the app end to end through its activities under Robolectric. It covers
 * querying parcels by number, phone or scanned bar code, following parcels, listing sent and
 * received parcels, and sending with a prepaid slip. It also covers managing contacts and
 * favourite lockers, opening a locker by QR code, and the home and user-centre entry points. Tests
 * log in, launch screens and wait on loading dialogs, lists or toasts, while the private helpers
 * read list rows through their adapters and pick up started intents. Results between screens are
 * handed over with receiveResult because each screen is launched by the test itself.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.IndexFragment;
import com.evdevel.beeboxcourier.activity.index.attention.AttentionListActivity;
import com.evdevel.beeboxcourier.activity.index.mail.BeeboxSenderActivity;
import com.evdevel.beeboxcourier.activity.index.mail.ContactListActivity;
import com.evdevel.beeboxcourier.activity.index.mail.LocationSearchActivity;
import com.evdevel.beeboxcourier.activity.index.mail.MailActivity;
import com.evdevel.beeboxcourier.activity.index.mail.SendCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.mail.SenderInfoActivity;
import com.evdevel.beeboxcourier.activity.index.mail.ServiceDetailActivity;
import com.evdevel.beeboxcourier.activity.index.open.OpenCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.query.ExpressDetailActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryListActivity;
import com.evdevel.beeboxcourier.activity.index.question.QuestionActivity;
import com.evdevel.beeboxcourier.activity.index.search.ExpressQueryActivity;
import com.evdevel.beeboxcourier.activity.index.search.ExpressResultListActivity;
import com.evdevel.beeboxcourier.activity.user.FavManagerActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.UpdatePasswdActivity;
import com.evdevel.beeboxcourier.activity.user.UserCenterFragment;
import com.evdevel.beeboxcourier.dialog.ScanAlertDialog;
import com.evdevel.beeboxcourier.dialog.ToastDialog;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.autoviewpager.ImagePagerAdapter;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** The user side's jobs through the app's own screens against the stand-in server. */
public class UserJobsTest extends AppTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs after each test, so a scan image or location set by one test cannot carry into the
	 * next; clearing a key that was never set does nothing.
	 */
	@After
	public void clearProperties() {
		for (String key : new String[] {"beebox.scan.image", "beebox.latitude", "beebox.longitude"}) System.clearProperty(key);
	}

	@Test
	public void queryByNumberAndByPhoneWithHistory() {
		ExpressQueryActivity query = launch(ExpressQueryActivity.class);
		// A lower-case number opens the detail screen directly, and the number is shown
		// upper-cased there.
		search(query, "sf1234567890");
		ExpressDetailActivity detail = follow(ExpressDetailActivity.class);
		// anonymous: offered to follow, not sent to log in
		waitUntil(() -> detail.rightBtn.getVisibility() == View.VISIBLE);
		assertEquals("关注", text(detail.rightBtn));
		assertEquals(Arrays.asList("SF1234567890", "王小明", "福田中心蜜蜂箱"), texts(detail, R.id.idTv, R.id.senderName, R.id.beeboxName));
		assertEquals(Arrays.asList("已投递到福田中心蜜蜂箱，请及时取件", "快递员已揽件", "已下单"), events(detail));

		// A phone number leads to the result list instead of a detail screen.
		search(query, "13900000021");
		ListView list = follow(ExpressResultListActivity.class).findViewById(R.id.queryList);
		assertEquals(Arrays.asList("SF1234567890"), rows(list, R.id.queryPackId));

		// newest first, upper-cased, each once; a tap searches again
		search(query, "sf1234567890");
		assertEquals(Arrays.asList("SF1234567890", "13900000021"), history(query));
		((ListView) query.findViewById(R.id.queryList)).performItemClick(null, 1, 1);
		assertEquals("13900000021", started(ExpressResultListActivity.class).getStringExtra("searchContent"));
		query.findViewById(R.id.cleanRecord).performClick();
		// A freshly launched screen still shows no history, so clearing is stored and not just
		// removed from this list.
		assertEquals(0, history(launch(ExpressQueryActivity.class)).size());
	}

	@Test
	public void queryRefusesEmptyInputAndShortScansAndFindsNothing() throws Exception {
		ExpressQueryActivity query = launch(ExpressQueryActivity.class);
		// Blank input is refused with a toast.
		search(query, "  ");
		assertEquals("请输入查询信息", toast());
		search(query, "XX0000000000");
		assertEquals("没有找到与“XX0000000000”相关的快递", text(follow(ExpressResultListActivity.class), R.id.content));
		// SF12345 is refused with the scan-error toast, while the twelve-character codes in other
		// tests open a detail.
		scanImage(BarcodeFormat.CODE_128, "SF12345");
		launch(QueryCaptureActivity.class);
		waitUntil(() -> "扫描错误，请重新对准条形码".equals(toast()));
	}

	@Test
	public void scanABarCodeToQuery() throws Exception {
		scanImage(BarcodeFormat.CODE_128, "SF1234567891");
		launch(QueryCaptureActivity.class);
		ExpressDetailActivity detail = follow(ExpressDetailActivity.class);
		waitUntil(() -> "SF1234567891".equals(text(detail, R.id.idTv)));
		// A scanned query is recorded in the same history as typed ones.
		assertEquals(Arrays.asList("SF1234567891"), history(launch(ExpressQueryActivity.class)));
	}

	@Test
	public void parcelDetailFollowAndUnfollow() {
		login(USER, PASSWORD);
		ExpressDetailActivity detail = detail("SF1234567891");
		assertEquals(Arrays.asList("快件运输中", "已下单"), events(detail));
		assertEquals(Arrays.asList("快件运输中", "已下单"), events(detail("SF1234567893"))); // 40 days apart
		assertEquals("关注", text(detail.rightBtn));
		// Reopening the detail afterwards shows the new state, so following outlives this screen.
		detail.rightBtn.performClick();
		// Waiting for the loading dialog to close makes sure the request ended before the next
		// screen loads.
		waitUntil(() -> !detail.loading.isShowing());
		ExpressDetailActivity again = detail("SF1234567891");
		assertEquals("取消关注", text(again.rightBtn));
		again.rightBtn.performClick();
		waitUntil(() -> !again.loading.isShowing());
		assertEquals("关注", detail("SF1234567891").rightBtn.getText().toString());
	}

	@Test
	public void followedParcelsListFilterUnfollowOnLeavingAndAdd() {
		login(USER, PASSWORD);
		ExpressDetailActivity detail = detail("SF1234567892");
		detail.rightBtn.performClick();
		waitUntil(() -> !detail.loading.isShowing());
		AttentionListActivity attention = attention();
		ListView list = attention.findViewById(R.id.attentionList);
		// SF1234567890 is already followed for this user, so the list holds it and the newly
		// followed SF1234567892.
		assertEquals(Arrays.asList("SF1234567890", "SF1234567892"), rows(list, R.id.id));
		EditText filter = attention.findViewById(R.id.attentionSearchEdt);
		filter.setText("赵强");
		assertEquals(Arrays.asList("SF1234567892"), rows(list, R.id.id));
		filter.setText("");
		list.performItemClick(list, 1, 1);
		started(ExpressDetailActivity.class);
		attention.rightBtn.performClick();
		started(ExpressQueryActivity.class);

		// marked rows are unfollowed when the screen is left
		row(list, 0).findViewById(R.id.cancelAttentionBtn).performClick();
		attention.onBackPressed();
		// A new list screen confirms that leaving applied the unfollow of SF1234567890.
		waitUntil(() -> rows(attention().findViewById(R.id.attentionList), R.id.id).equals(Arrays.asList("SF1234567892")));
	}

	@Test
	public void followedParcelsFilterWhenARecipientHasNoPhone() {
		// SF1234567890 loses its recipient phone before login, so the filter must cope with a
		// missing phone.
		StandInServer.dropRecipientPhone("SF1234567890");
		login(USER, PASSWORD);
		AttentionListActivity attention = attention();
		ListView list = attention.findViewById(R.id.attentionList);
		EditText filter = attention.findViewById(R.id.attentionSearchEdt);
		filter.setText("139");
		// No row matches the phone prefix, yet matching by name still finds the parcel.
		assertEquals(Arrays.asList(), rows(list, R.id.id));
		filter.setText("李华");
		assertEquals(Arrays.asList("SF1234567890"), rows(list, R.id.id));
	}

	@Test
	public void myParcelsFilterAfterTheScreenIsMadeAgain() {
		login(USER, PASSWORD);
		// setup, settle and recreate check that filtering still works on the pager fragments
		// restored after the activity is made again.
		ActivityController<QueryListActivity> controller = Robolectric.buildActivity(QueryListActivity.class).setup();
		settle();
		QueryListActivity query = controller.recreate().get();
		ListView sent = tab(query, 0);
		// The adapter count includes the list's extra header or footer view: this list ends with a
		// single row, so a count above one means the row has arrived.
		waitUntil(() -> sent.getAdapter().getCount() > 1);
		((EditText) query.findViewById(R.id.querySearchEdt)).setText("李华");
		assertEquals(Arrays.asList("SF1234567890"), rows(sent, R.id.queryPackId));
	}

	@Test
	public void serviceDetailSendsTheFavouriteWhenItsPlaceIsUsed() {
		login(USER, PASSWORD);
		ServiceDto service = new ServiceDto();
		service.id = "fs02";
		service.name = "华强北蜜蜂箱";
		ServiceDetailActivity detail = launch(ServiceDetailActivity.class, intent(ServiceDetailActivity.class).putExtra("service", service));
		// The favourite is tapped before the place is used; the favourites list read below shows
		// fs02 afterwards.
		detail.findViewById(R.id.fav_btn).performClick();
		detail.findViewById(R.id.use_btn).performClick();
		// The chosen service goes back to the caller in the result intent's service extra.
		assertEquals("fs02", ((ServiceDto) shadowOf(detail).getResultIntent().getSerializableExtra("service")).id);
		settle();
		ListView list = launch(FavManagerActivity.class).findViewById(R.id.fav_list);
		settle();
		assertEquals(Arrays.asList("福田中心蜜蜂箱", "华强北蜜蜂箱"), rows(list, R.id.name));
	}

	@Test
	public void mySentAndReceivedParcels() {
		login(USER, PASSWORD);
		QueryListActivity query = launch(QueryListActivity.class);
		ListView sent = tab(query, 0), received = tab(query, 1);
		// Both tabs must have loaded before either is read.
		waitUntil(() -> received.getAdapter().getCount() > 1 && sent.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("SF1234567890"), rows(sent, R.id.queryPackId));
		assertEquals(Arrays.asList("SF1234567891", "SF1234567892"), rows(received, R.id.queryPackId));
		// Row index 1 of the received list is SF1234567892, whose sign icon is visible.
		assertEquals(View.VISIBLE, row(received, 1).findViewById(R.id.signIv).getVisibility());

		// After send_me is tapped, the filter narrows the received list.
		query.findViewById(R.id.send_me).performClick();
		EditText filter = query.findViewById(R.id.querySearchEdt);
		filter.setText("赵强");
		assertEquals(Arrays.asList("SF1234567892"), rows(received, R.id.queryPackId));
		filter.setText("");
		// Position 2 is row index 1 behind the received list's one header view, so it opens
		// SF1234567892.
		received.performItemClick(received, 2, 2);
		assertEquals("SF1234567892", ((PackageInfoDto) started(ExpressDetailActivity.class).getSerializableExtra("PackageInfoDto")).id);
	}

	@Test
	public void sendAParcelWithAPrepaidSlip() throws Exception {
		login(USER, PASSWORD);
		// the nearest open locker here is fs02; the favourite fs01 is picked instead
		System.setProperty("beebox.latitude", "22.5480");
		System.setProperty("beebox.longitude", "114.0640");
		scanImage(BarcodeFormat.CODE_128, "8800000001");
		launch(SendCaptureActivity.class);
		MailActivity mail = follow(MailActivity.class);
		// The slip's prefilled recipient and sender must both load before the recipient is
		// changed.
		waitUntil(() -> "李华".equals(text(mail, R.id.addresseeContactName)) && "王小明".equals(text(mail, R.id.senderContactName)));

		// the recipient is changed through the contact list
		mail.findViewById(R.id.addresseeBtn).performClick();
		Intent pick = started(ContactListActivity.class);
		// The contact list is launched with the very intent MailActivity started, and its result
		// is fed back with receiveResult as onActivityResult would receive it.
		ContactListActivity contacts = launch(ContactListActivity.class, pick);
		ListView list = contacts.findViewById(R.id.contact_list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list, 1, 1);
		shadowOf(mail).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("陈静", text(mail, R.id.addresseeContactName));

		// Without an item name, the next step is refused.
		mail.findViewById(R.id.beeboxBtn).performClick();
		assertEquals("请填写寄递物品名称", toast());
		((EditText) mail.findViewById(R.id.sustenanceEt)).setText("茶叶");
		((EditText) mail.findViewById(R.id.remarksEt)).setText("防潮");
		mail.findViewById(R.id.beeboxBtn).performClick();
		BeeboxSenderActivity sender = follow(BeeboxSenderActivity.class);
		ListView boxes = sender.findViewById(R.id.beeboxListView);
		waitUntil(() -> boxes.getAdapter().getCount() == 1 && "华强北蜜蜂箱".equals(text(sender, R.id.beeboxNameTv))
				&& !sender.loading.isShowing());
		// Tapping the single listed row replaces the nearest locker with the favourite.
		boxes.performItemClick(boxes, 0, 0);
		assertEquals("福田中心蜜蜂箱", text(sender, R.id.beeboxNameTv));

		LocalDate day = LocalDate.now().plusDays(2);
		// End day and time are set before the start ones, because a start day later than the
		// current end is refused (as the next test shows), so setting the start first could be
		// rejected.
		pickDay(sender, R.id.endTimeDayTv, day);
		pickTime(sender, R.id.endTimeTimeTv, 18, 0);
		pickDay(sender, R.id.startTimeDayTv, day);
		pickTime(sender, R.id.startTimeTimeTv, 10, 30);
		sender.rightBtn.performClick();
		waitUntil(() -> sender.findViewById(R.id.successLy).getVisibility() == View.VISIBLE);

		ExpressDetailActivity detail = detail("8800000001");
		// LocalDate prints yyyy-MM-dd, the same form the day fields hold, so the range reads as
		// that day 10:30 至 that day 18:00.
		assertEquals(Arrays.asList("陈静", "茶叶", "福田中心蜜蜂箱", day + " 10:30 至 " + day + " 18:00"),
				texts(detail, R.id.addresseeName, R.id.nameTv, R.id.beeboxName, R.id.timeTv));
		// Leaving after success returns to MainActivity.
		sender.onBackPressed();
		started(MainActivity.class);
	}

	@Test
	public void sendingRefusesUsedSlipsAndBadDatesAndTimes() throws Exception {
		login(USER, PASSWORD);
		scanImage(BarcodeFormat.CODE_128, "8800000003");
		launch(SendCaptureActivity.class);
		// The used slip is refused at scan time with a ToastDialog.
		waitUntil(() -> dialog() instanceof ToastDialog && dialog().isShowing());
		assertEquals("预付单无效，请使用其他预付单", text(dialog().findViewById(R.id.contentView)));

		// a past day, a start after the end, an end not after the start on one day
		BeeboxSenderActivity sender = launch(BeeboxSenderActivity.class, intent(BeeboxSenderActivity.class)
				.putExtra("id", "8800000003").putExtra("sid", "11").putExtra("rid", "12").putExtra("name", "书"));
		// The sender screen is launched directly with slip id, sid, rid and item-name extras; it
		// is ready once its box label is filled and loading has ended.
		waitUntil(() -> !text(sender, R.id.beeboxNameTv).isEmpty() && !sender.loading.isShowing());
		// The default end day is kept so that a start one day past it can be tried.
		String end = text(sender, R.id.endTimeDayTv);
		assertEquals("日期不能小于今天", pickDay(sender, R.id.endTimeDayTv, LocalDate.now().minusDays(1)));
		assertEquals("开始日期必须小于结束日期", pickDay(sender, R.id.startTimeDayTv, LocalDate.parse(end).plusDays(1)));
		pickDay(sender, R.id.endTimeDayTv, LocalDate.now().plusDays(2));
		pickDay(sender, R.id.startTimeDayTv, LocalDate.now().plusDays(2));
		pickTime(sender, R.id.endTimeTimeTv, 12, 0);
		// Equal start and end times on the same day are refused.
		assertEquals("开始时间必须小于结束时间", pickTime(sender, R.id.startTimeTimeTv, 12, 0));
		pickTime(sender, R.id.startTimeTimeTv, 9, 0);
		// An end of 08:00 before the 09:00 start is refused too.
		assertEquals("结束时间必须大于开始时间", pickTime(sender, R.id.endTimeTimeTv, 8, 0));
		// an early end time on a later day, while the start is today
		pickDay(sender, R.id.startTimeDayTv, LocalDate.now());
		pickTime(sender, R.id.endTimeTimeTv, 0, 0);
		// The field shows 00:00, so the end time was accepted because the days differ.
		assertEquals("00:00", text(sender, R.id.endTimeTimeTv));
		// a used slip: the failure panel, and back to the form
		sender.rightBtn.performClick();
		waitUntil(() -> sender.findViewById(R.id.failLy).getVisibility() == View.VISIBLE);
		sender.onBackPressed();
		// Pressing back on the failure panel shows the form again instead of leaving the screen.
		assertEquals(View.VISIBLE, sender.findViewById(R.id.contentLy).getVisibility());
	}

	@Test
	public void manageContacts() {
		login(USER, PASSWORD);
		ContactListActivity contacts = launch(ContactListActivity.class,
				intent(ContactListActivity.class).putExtra("RequestCode", 1).putExtra("ManagerIn", true));
		ListView list = contacts.findViewById(R.id.contact_list);
		// RequestCode 1 with ManagerIn set is how the user centre opens the sender list in manage
		// mode; it starts with one contact.
		waitUntil(() -> list.getAdapter().getCount() == 1);

		// add, with the region from the location fix
		contacts.rightBtn.performClick();
		Intent add = started(SenderInfoActivity.class);
		SenderInfoActivity info = launch(SenderInfoActivity.class, add);
		// Each step fills one more field and expects the toast for the first field still missing
		// or wrong: empty name, then empty phone, then the seven-digit 1390000 refused, then the
		// eleven-digit 13900000051 accepted with the address reported missing.
		String[][] steps = {{"", "名称不能为空"}, {"周敏", "电话号码不能为空"}, {"1390000", "请输入正确的手机号码"}, {"13900000051", "地址不能为空"}};
		// A 0 means nothing is typed before the first save; the last two steps both write the
		// phone field.
		int[] fields = {0, R.id.mailContactNameEdt, R.id.mailContactPhoneEdt, R.id.mailContactPhoneEdt};
		for (int i = 0; i < steps.length; i++) {
			if (fields[i] != 0) ((EditText) info.findViewById(fields[i])).setText(steps[i][0]);
			info.rightBtn.performClick();
			assertEquals(steps[i][1], toast());
		}
		info.findViewById(R.id.selectLocationIB).performClick();
		// selectLocationIB fills region and street from the location result, and the address
		// arrives asynchronously.
		waitUntil(() -> text(info, R.id.mailContactAddressEdt).length() > 0);
		assertEquals(Arrays.asList("深圳市 福田区", "深南大道1号"), texts(info, R.id.mail_sender_location_tv, R.id.mailContactAddressEdt));
		info.findViewById(R.id.mail_default_rbtn).performClick();
		info.rightBtn.performClick();
		waitUntil(info::isFinishing);
		// Once the result is received, the list shows 周敏 after 王小明.
		shadowOf(contacts).receiveResult(add, Activity.RESULT_OK, null);
		waitUntil(() -> rows(list, R.id.contactName).equals(Arrays.asList("王小明", "周敏")));

		// edit, with a place from the address search: suggestions in the fix's city first, none for
		// an unknown name, and the chosen one's address looked up
		list.performItemClick(list, 1, 1);
		Intent edit = started(SenderInfoActivity.class);
		SenderInfoActivity edited = launch(SenderInfoActivity.class, edit);
		// Picking the first suggestion fills both the region and the street from the chosen place.
		assertEquals(Arrays.asList("深圳火车站", "广州火车站"), searchPlace(edited, "火车站", 2));
		assertEquals(Arrays.asList("深圳市 罗湖区", "建设路1003号"), texts(edited, R.id.mail_sender_location_tv, R.id.mailContactAddressEdt));
		// With no suggestion nothing is picked, so the earlier place stays.
		assertEquals(Arrays.asList(), searchPlace(edited, "不存在的地方", 0));
		assertEquals(Arrays.asList("深圳湾公园"), searchPlace(edited, "深圳湾", 1));
		assertEquals(Arrays.asList("深圳市 南山区", "滨海大道深圳湾段"), texts(edited, R.id.mail_sender_location_tv, R.id.mailContactAddressEdt));
		edited.rightBtn.performClick();
		waitUntil(edited::isFinishing);
		shadowOf(contacts).receiveResult(edit, Activity.RESULT_OK, null);
		waitUntil(() -> rows(list, R.id.contactAddress).equals(Arrays.asList("深南大道1号", "滨海大道深圳湾段")));
		// delete
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		dialog().findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> rows(list, R.id.contactName).equals(Arrays.asList("周敏")));
	}

	@Test
	public void favouriteLockers() {
		login(USER, PASSWORD);
		FavManagerActivity fav = launch(FavManagerActivity.class);
		ListView list = fav.findViewById(R.id.fav_list);
		waitUntil(() -> rows(list, R.id.name).equals(Arrays.asList("福田中心蜜蜂箱")));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		dialog().findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0);
		// An empty list shows the empty-state text.
		assertEquals(View.VISIBLE, fav.findViewById(R.id.fav_empty_tv).getVisibility());
	}

	@Test
	public void openALockerByScanningItsCodeAndAWrongCodeSaysSo() throws Exception {
		login(USER, PASSWORD);
		// Both URLs name fs01 and differ only in aliveCode; the first gets the success text and
		// the second the failure text.
		String[] codes = {"?aliveCode=A7K2Q9&terminalID=fs01", "?aliveCode=B3M8X1&terminalID=fs01"};
		String[] says = {"开箱成功，请取出您的快递并关好箱门", "开箱失败，请重试"};
		for (int i = 0; i < codes.length; i++) {
			scanImage(BarcodeFormat.QR_CODE, "http://wechat.courier.example/baokan/Ibox/Api/openbox/" + codes[i]);
			launch(OpenCaptureActivity.class);
			waitUntil(() -> dialog() instanceof ScanAlertDialog && dialog().isShowing());
			assertEquals(says[i], text(dialog().findViewById(R.id.contentView)));
			// dialog() returns the latest dialog, so a dialog left showing would satisfy the next
			// wait before the new one appears.
			dialog().dismiss();
		}
		// A payload that is not the open-box URL is refused with a toast.
		scanImage(BarcodeFormat.QR_CODE, "terminalID=fs01");
		launch(OpenCaptureActivity.class);
		waitUntil(() -> "请扫描正确的二维码".equals(toast()));
	}

	@Test
	public void userHomeBannerAndTilesOpenTheirScreensOrLoginFirst() {
		// The index fragment is hosted while logged out.
		View index = host(IndexFragment.getInstance());
		ViewPager banner = index.findViewById(R.id.autoviewpager);
		// The banner has one page; tapping it opens WebActivity with the page's text in the
		// content extra.
		waitUntil(() -> banner.getAdapter().getCount() == 1);
		((ImagePagerAdapter) banner.getAdapter()).getView(0, null, banner).performClick();
		Intent web = started(WebActivity.class);
		assertTrue(web.getStringExtra("content").contains("扫描预付单，把包裹放进附近的蜜蜂箱。"));

		// These four tiles open their screens without a login.
		int[] open = {R.id.index_surround_rbtn, R.id.searcScannerBtn, R.id.searchTv, R.id.index_question_rbtn};
		Class<?>[] opened = {MapShowActivity.class, QueryCaptureActivity.class, ExpressQueryActivity.class, QuestionActivity.class};
		for (int i = 0; i < open.length; i++) {
			index.findViewById(open[i]).performClick();
			started(opened[i]);
		}
		int[] guarded = {R.id.index_mail_rbtn, R.id.index_scanner_rbtn, R.id.index_search_rbtn, R.id.index_attention_rbtn};
		Class<?>[] targets = {SendCaptureActivity.class, OpenCaptureActivity.class, QueryListActivity.class, AttentionListActivity.class};
		// While logged out, each guarded tile opens LoginActivity and stores its target in
		// ContantsUtil.activityCls, matched index by index with targets.
		for (int i = 0; i < guarded.length; i++) {
			index.findViewById(guarded[i]).performClick();
			started(LoginActivity.class);
			assertEquals(targets[i], ContantsUtil.activityCls);
			assertEquals("请先登陆", toast());
		}
		login(USER, PASSWORD);
		// After login, the same tiles start their targets directly.
		for (int i = 0; i < guarded.length; i++) {
			index.findViewById(guarded[i]).performClick();
			started(targets[i]);
		}
	}

	@Test
	public void userCentreRowsOpenTheirScreensOrLoginFirst() {
		host(UserCenterFragment.getInstance()).findViewById(R.id.login).performClick();
		started(LoginActivity.class);
		login(USER, PASSWORD);
		// A new fragment is hosted after login, so the profile is built for the logged-in user.
		View mine = host(UserCenterFragment.getInstance());
		waitUntil(() -> mine.findViewById(R.id.has_profile).getVisibility() == View.VISIBLE);
		assertEquals("绑定手机：　" + USER, text(mine.findViewById(R.id.user_bind_phone_tv)));
		mine.findViewById(R.id.sender_manager).performClick();
		Intent senders = started(ContactListActivity.class);
		// Senders open with RequestCode 1 and ManagerIn set, while recipients below use
		// RequestCode 2.
		assertTrue(senders.getIntExtra("RequestCode", 0) == 1 && senders.getBooleanExtra("ManagerIn", false));
		mine.findViewById(R.id.recipient_manager).performClick();
		assertEquals(2, started(ContactListActivity.class).getIntExtra("RequestCode", 0));
		mine.findViewById(R.id.fav_terminal).performClick();
		started(FavManagerActivity.class);
		mine.findViewById(R.id.update_password).performClick();
		started(UpdatePasswdActivity.class);
	}

	// ---- helpers ----

	/** Adds a tab of the user build to a MainActivity, as that build does. */
	private static View host(Fragment fragment) {
		MainActivity main = launch(MainActivity.class);
		// executePendingTransactions runs the commit at once, so getView returns the created view.
		main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return fragment.getView();
	}

	private static Dialog dialog() {
		// Returns the most recently created dialog, which may already be dismissed; callers check
		// isShowing where that matters.
		return ShadowDialog.getLatestDialog();
	}

	/** The next activity of the class that the app started. */
	/**
	 * Searches the contact's address for the keyword, waiting for the given number of suggestions, and
	 * picks the first one if there is one; returns the suggestions.
	 */
	private static List<String> searchPlace(SenderInfoActivity info, String keyword, int count) {
		// The search screen is launched with the intent the contact screen started, so its result
		// can be fed back to that request.
		info.findViewById(R.id.locationDetailIB).performClick();
		Intent where = started(LocationSearchActivity.class);
		LocationSearchActivity search = launch(LocationSearchActivity.class, where);
		((EditText) search.findViewById(R.id.location_search_edt)).setText(keyword);
		ListView places = search.findViewById(R.id.location_list);
		waitUntil(() -> places.getAdapter().getCount() == count);
		List<String> found = rows(places, R.id.locationTv);
		// With no suggestion nothing is picked and no result is delivered.
		if (count > 0) {
			places.performItemClick(places, 0, 0);
			waitUntil(search::isFinishing);
			shadowOf(info).receiveResult(where, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		}
		return found;
	}

	private static Intent started(Class<?> cls) {
		// A one-element array lets the lambda hand out the match, since a lambda cannot assign a
		// local.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Each poll drains the started intents and discards those of other classes, so a later
			// started() call cannot find them.
			for (Intent i; (i = nextStarted()) != null; ) {
				if (i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** ExpressDetailActivity as the lists open it, once loaded. */
	private static ExpressDetailActivity detail(String id) {
		// Only the id is set; the screen loads the rest and shows rightBtn when it is done.
		PackageInfoDto dto = new PackageInfoDto();
		dto.id = id;
		ExpressDetailActivity detail = launch(ExpressDetailActivity.class,
				intent(ExpressDetailActivity.class).putExtra("title", "快递详情").putExtra("PackageInfoDto", dto));
		waitUntil(() -> detail.rightBtn.getVisibility() == View.VISIBLE);
		return detail;
	}

	private static AttentionListActivity attention() {
		AttentionListActivity attention = launch(AttentionListActivity.class);
		// The list is read only after the loading dialog closes.
		waitUntil(() -> !attention.loading.isShowing());
		return attention;
	}

	private static ListView tab(QueryListActivity query, int index) {
		// Pager pages are tagged android:switcher:<pager id>:<index>, the naming
		// FragmentPagerAdapter uses, and the page must already exist.
		Fragment page = query.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.queryViewPager + ":" + index);
		return page.getView().findViewById(R.id.list);
	}

	/** Types into the search field and taps its icon. */
	private static void search(ExpressQueryActivity query, String input) {
		EditText edit = query.findViewById(R.id.expressSearchEdt);
		edit.setText(input);
		// An ACTION_UP at x equal to the field's width and y = 1 lands on its right edge, where
		// the icon sits.
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth(), 1, 0));
		waitUntil(() -> !query.loading.isShowing());
	}

	/** Taps a day field of BeeboxSenderActivity, picks the day in its DayDialog; the toast after. */
	private static String pickDay(BeeboxSenderActivity sender, int field, LocalDate day) {
		sender.findViewById(field).performClick();
		Dialog dialog = dialog();
		((DatePicker) dialog.findViewById(R.id.day_dialog_picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.findViewById(R.id.day_dialog_ok).performClick();
		// Returns the latest toast; the tests assert it only for picks that are refused.
		return toast();
	}

	private static String pickTime(BeeboxSenderActivity sender, int field, int hour, int minute) {
		sender.findViewById(field).performClick();
		Dialog dialog = dialog();
		((TimePicker) dialog.findViewById(R.id.time_dialog_picker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.time_dialog_picker)).setMinute(minute);
		dialog.findViewById(R.id.time_dialog_ok).performClick();
		return toast();
	}

	private static View row(ListView list, int index) {
		// Adapter positions count header views first, so with one header, index 1 is position 2.
		// The adapter builds a new view on each call.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		// Header and footer views are left out, so only data rows are read; an adapter count of 2
		// with one header gives one row.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			out.add(text(row(list, i).findViewById(id)));
		}
		return out;
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) out.add(text(activity, id));
		return out;
	}

	private static List<String> history(ExpressQueryActivity query) {
		return rows(query.findViewById(R.id.queryList), R.id.expressTv);
	}

	private static List<String> events(ExpressDetailActivity detail) {
		return rows(detail.findViewById(R.id.stateListView), R.id.detailTextTv);
	}

	private static String text(View view) {
		// The cast fails with ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

}
