/*
 * Drives the courier app through Robolectric while the app talks to StandInServer: each test
 * launches MainActivity (logging in first where needed), clicks views, waits on the main looper
 * and checks what appears. The areas covered are the server-fed banner, the home tiles gated by
 * login and roles, the stored and overdue mail lists with their SMS reminders, the statistics
 * charts, the paged score list and the two message lists. The app's HTTP traffic follows the
 * http.proxyPort system property, which one test points at a closed port and restoreProxy resets
 * after every test. The helpers at the end read rows through the wrapped adapter, so header rows
 * never shift indexes, and find pager pages by the tags FragmentPagerAdapter gives them.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.activity.index.waitting.WaittingMailActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.dto.MessageDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.autoviewpager.ImagePagerAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandInServer;

/** The courier's home tab (banner, tiles), waiting mail, SMS reminder, statistics, score, messages tab. */
public class CourierHomeJobsTest extends AppTestCase {
	/**
	 * Toast text expected from every gated tile when the account lacks the role or its
	 * verification is not approved; it is compared literally, so it must match the app's string
	 * exactly.
	 */
	private static final String NOT_VALID = "您的账户尚未通过实名验证，暂不能使用该功能";

	@After
	public void restoreProxy() {
		// Runs after every test, so a test that sends the proxy to a dead port cannot leave the
		// next test without the port StandInServer.start() returns.
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.start()));
	}

	// ---- banner ----

	@Test
	public void bannerShowsTheServersSlidesAndOpensOne() {
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.autoviewpager);
		// Waits for the server's two slides and for every attached page to hold a 64-pixel-wide
		// bitmap, the width that separates the downloaded images from the 320-wide local ones the
		// next test expects.
		waitUntil(() -> pager.getAdapter().getCount() == 2 && images(pager, 64));
		int shown = pager.getCurrentItem();
		// With two pages, one auto-scroll step flips the index, so 0 must become 1 and 1 must
		// become 0, which 1 - shown gives in both cases.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(1 - shown, pager.getCurrentItem());
		Set<String> contents = new HashSet<>();
		// Each click must start a WebActivity; the heading text identifies the slide, and a set is
		// used because the order of attached pages is not checked.
		for (int i = 0; i < 2; i++) {
			pager.getChildAt(i).performClick();
			Intent web = nextStarted();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("资讯详情", web.getStringExtra("title"));
			// The extra "from" is 0 for banner pages; the score rules page below passes 1.
			assertEquals(0, web.getIntExtra("from", -1));
			assertTrue(web.getBooleanExtra("fromServer", false));
			contents.add(web.getStringExtra("content").replaceAll(".*<h3>(.*)</h3>.*", "$1"));
		}
		assertEquals(new HashSet<>(Arrays.asList("格口预约", "积分翻倍")), contents);
	}

	@Test
	public void bannerKeepsTheThreeLocalSlidesWithoutTheServer() throws IOException {
		// Port 0 binds a free loopback port; the try block closes the socket before the app runs,
		// so connections to that port are refused and the banner's request fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		MainActivity main = launch(MainActivity.class);
		waitUntil(() -> "网络连接失败，请检查网络".equals(toast()));
		ViewPager pager = (ViewPager) main.findViewById(R.id.autoviewpager);
		// Without a server reply the adapter keeps its three built-in slides.
		assertEquals(3, pager.getAdapter().getCount());
		waitUntil(() -> images(pager, 320));
		pager.getChildAt(0).performClick();
		Intent web = nextStarted();
		// Local slides pass an asset URL as content, one of three file names, and carry no
		// fromServer extra at all.
		assertTrue(web.getStringExtra("content").matches("file:///android_asset/posthtml_news_(one|two|three)\\.html"));
		assertFalse(web.hasExtra("fromServer"));
	}

	@Test
	public void bannerInALoopShowsTheSlidesAddedAfterItsAdapterAndNoPageWithoutSlides() {
		// A looping adapter built on an empty list reports zero pages, so the pager shows none.
		assertEquals(0, new ImagePagerAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()).setInfiniteLoop(true).getCount());
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.autoviewpager);
		waitUntil(() -> pager.getAdapter().getCount() == 2);
		// setInfiniteLoop returns the adapter itself, so looping is switched on for the live
		// adapter after its two slides arrived.
		ImagePagerAdapter adapter = ((ImagePagerAdapter) pager.getAdapter()).setInfiniteLoop(true);
		List<String> shown = new ArrayList<>();
		// Positions 2 and 3 lie past the two slides; the ordered assertion below requires the loop
		// to map them back to the first and second slide.
		for (int position = 2; position < 4; position++) {
			adapter.getView(position, null, pager).performClick();
			shown.add(nextStarted().getStringExtra("content").replaceAll(".*<h3>(.*)</h3>.*", "$1"));
		}
		assertEquals(Arrays.asList("格口预约", "积分翻倍"), shown);
	}

	// ---- tiles ----

	@Test
	public void tileWithoutLoginOpensItsScreenAfterLogin() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.index_statistics_rbtn).performClick();
		assertEquals("请先登陆", toast());
		// The refused target is kept in the static ContantsUtil.activityCls, which is how login
		// knows to open StatisticsActivity afterwards.
		assertEquals(StatisticsActivity.class, ContantsUtil.activityCls);
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(COURIER);
		((EditText) login.findViewById(R.id.user_passwd)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		follow(StatisticsActivity.class);
		// Login closes itself once the remembered screen has been started.
		assertTrue(login.isFinishing());
	}

	@Test
	public void tilesCheckTheAccountAndItsRoles() {
		// Logging in for a tile without its role: no screen, the role message.
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.index_integral_rbtn).performClick();
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(USER);
		((EditText) login.findViewById(R.id.user_passwd)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes even though the tile's screen is refused, so the wait is on isFinishing
		// rather than on a new activity.
		waitUntil(login::isFinishing);
		assertEquals(NOT_VALID, toast());
		assertNull(nextStarted());
		// Logged in without roles: every tile says so and opens nothing.
		int[] tiles = {R.id.index_waitting_mail_rbtn, R.id.index_rent_rbtn, R.id.quick_login,
				R.id.index_statistics_rbtn, R.id.index_integral_rbtn, R.id.index_surround_rbtn};
		for (int tile : tiles) {
			// Clearing the toast record first makes waitUntil wait for this tile's own toast
			// instead of seeing the previous one.
			ShadowToast.reset();
			main.findViewById(tile).performClick();
			waitUntil(() -> toast() != null);
			assertEquals(NOT_VALID, toast());
			assertNull(nextStarted());
		}
		// A courier with every role whose verification waits for review.
		login(COURIER, PASSWORD);
		// Discards the intent left by login so the later assertNull sees only what the tile
		// starts.
		nextStarted();
		// Status 0 is set after login, so the refusal expected below must come from the status as
		// the server reports it at click time.
		StandInServer.setStatus(COURIER, 0);
		ShadowToast.reset();
		main.findViewById(R.id.index_waitting_mail_rbtn).performClick();
		waitUntil(() -> toast() != null);
		assertEquals(NOT_VALID, toast());
		assertNull(nextStarted());
	}

	// ---- waiting mail, SMS reminder ----

	@Test
	public void waitingMailSplitsStoredAndOverdueMail() {
		WaittingMailActivity mail = openWaitingMail();
		// Page 0 holds stored mail and page 1 overdue mail, found by their pager fragment tags.
		ListView stored = page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 0);
		ListView overdue = page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 1);
		assertEquals(Arrays.asList("YT2000000001", "YT2000000002", "YT2000000003"), mailNos(stored));
		assertEquals(Arrays.asList("YT2000000004", "YT2000000005"), mailNos(overdue));
		// Row texts come in view order; indexes 3, 5, 6 and 8 are the storage duration, box name,
		// address and recipient phone, and shift if the row layout gains or loses a TextView.
		List<String> row = row(stored, 0);
		assertEquals(Arrays.asList("0天3小时", "福田中心蜜蜂箱", "广东省深圳市福田区深南大道2008号", "13900000011"),
				Arrays.asList(row.get(3), row.get(5), row.get(6), row.get(8)));
		assertTrue(row.get(10).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Row 1 of the overdue list is mail 5; its phone view opens the dialer with ACTION_DIAL
		// and a tel: URI instead of calling.
		rowView(overdue, 1).findViewById(R.id.phone).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000015", dial.getDataString());
	}

	@Test
	public void smsReminderIsSentOnceAndTheRowStaysMarkedForThreeDays() {
		// Reminders sent earlier: to mail 2 two days ago (still marked), to mail 3 four days ago (expired).
		long day = 24 * 3600_000L, now = System.currentTimeMillis();
		// Seeds the stored marks as JSON of row id and send time: id 2 sent two days ago is inside
		// three days, id 3 sent four days ago has lapsed, so rows 1 to 3 read false, true, false.
		Preference.instance(RuntimeEnvironment.getApplication()).putString("smsFlag",
				"[{\"id\":\"2\",\"time\":" + (now - 2 * day) + "},{\"id\":\"3\",\"time\":" + (now - 4 * day) + "}]");
		WaittingMailActivity mail = openWaitingMail();
		ListView stored = page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 0);
		assertEquals(Arrays.asList(false, true, false), Arrays.asList(sent(stored, 0), sent(stored, 1), sent(stored, 2)));
		rowView(stored, 0).findViewById(R.id.message).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定给收件人发送取件提醒短信吗？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> "短信已发送".equals(toast()));
		List<String> row = row(stored, 0);
		// The SMS embeds the mail number, the row's storage time and the box address, so
		// row.get(10) ties the text to the time shown in the list.
		assertEquals("您的快递（运单号YT2000000001）已于" + row.get(10) + "存入广东省深圳市福田区深南大道2008号，请尽快取件。",
				StandInServer.lastSms("13900000011"));
		assertTrue(sent(stored, 0));
		// The mark survives a new visit, and a marked row's button sends nothing.
		mail.finish();
		mail = openWaitingMail();
		stored = page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 0);
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(sent(stored, 0), sent(stored, 1), sent(stored, 2)));
		rowView(stored, 0).findViewById(R.id.message).performClick();
		// A marked row opens no new dialog; the latest one is still the dismissed confirmation,
		// hence not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void smsReminderFailureIsShownAndTheRowStaysUnmarked() {
		WaittingMailActivity mail = openWaitingMail();
		ListView overdue = page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 1);
		// Cancel sends nothing.
		rowView(overdue, 0).findViewById(R.id.message).performClick();
		// Cancelling the first prompt must send nothing and leave the row usable for the second
		// try.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel).performClick();
		// The recipient takes the mail out meanwhile: the server refuses the reminder.
		StandInServer.collect("YT2000000004");
		rowView(overdue, 0).findViewById(R.id.message).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> "该收件人的邮件已取走".equals(toast()));
		assertNull(StandInServer.lastSms("13900000014"));
		// A refused reminder leaves the row unmarked, so the courier can still try again.
		assertFalse(sent(overdue, 0));
	}

	// ---- statistics, score ----

	@Test
	public void statisticsShowTheFiguresAndTheChartByDayWeekAndMonth() {
		MainActivity main = loggedInMain();
		main.findViewById(R.id.index_statistics_rbtn).performClick();
		StatisticsActivity stats = follow(StatisticsActivity.class);
		BarChart chart = (BarChart) stats.findViewById(R.id.mChart);
		// The default day view has 7 x-values; all three conditions are waited for together
		// because the total and the chart fill in independently.
		waitUntil(() -> "105件".equals(text(stats, R.id.totalNumberTv)) && chart.getData() != null && chart.getXValCount() == 7);
		assertEquals("1", text(stats, R.id.rank));
		assertEquals("超过了100%的快递员", text(stats, R.id.ratioTv));
		// 1875 minutes ÷ 60 = 31.25 hours, shown with one decimal as 31.3.
		assertEquals("31.3小时", text(stats, R.id.totalTimeTv)); // 1875 minutes
		// The right button switches between the figures and the chart.
		assertEquals(View.GONE, stats.findViewById(R.id.columnChartLy).getVisibility());
		// rightBtn toggles between the figures layout and the chart layout, and its label names
		// the view it returns to.
		stats.rightBtn.performClick();
		assertEquals("统计", stats.rightBtn.getText().toString());
		assertEquals(View.GONE, stats.findViewById(R.id.chartLy).getVisibility());
		assertEquals(View.VISIBLE, stats.findViewById(R.id.columnChartLy).getVisibility());
		// The seven daily counts add to 33 of the 105 total.
		assertEquals(Arrays.asList(4f, 7f, 0f, 6f, 3f, 8f, 5f), values(chart.getData())); // the last 7 days, oldest first
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
		// bars() goes through the day radio each time, so a pick made before the week data arrived
		// is repeated until 5 weekly bars show.
		waitUntil(() -> bars(stats, R.id.week) == 5);
		for (String key : chart.getData().getXVals()) {
			// Week keys are yyyyMMdd dates, each of which must fall on a Saturday.
			assertEquals(DayOfWeek.SATURDAY, LocalDate.parse(key, day).getDayOfWeek());
		}
		waitUntil(() -> bars(stats, R.id.month) == 6);
		float sum = 0;
		for (float v : values(chart.getData())) sum += v;
		// The 6 monthly bars together hold the full 105 of the total, so no counted item falls
		// outside them.
		assertEquals(105f, sum, 0f);
		stats.rightBtn.performClick();
		assertEquals(View.VISIBLE, stats.findViewById(R.id.chartLy).getVisibility());
	}

	@Test
	public void scoreShowsTheTotalTheListByPagesAndTheRules() {
		// Adds 21 score records on top of those the server already has for the courier.
		StandInServer.addScores(COURIER, 21);
		MainActivity main = loggedInMain();
		main.findViewById(R.id.index_integral_rbtn).performClick();
		IntegralActivity score = follow(IntegralActivity.class);
		ListView list = (ListView) score.findViewById(R.id.listView);
		// The total 96 and a first page of 20 rows must both be in place.
		waitUntil(() -> "96".equals(text(score, R.id.scoreTv)) && list.getAdapter().getCount() == 20);
		assertEquals(Arrays.asList("完成投递奖励", "20"), Arrays.asList(row(list, 0).get(0), row(list, 0).get(2)));
		assertEquals("-5", row(list, 2).get(2));
		assertEquals("注册奖励", row(list, 3).get(0));
		// Scrolled to the last row: the next page, then an empty one that ends the list.
		for (int i = 0; i < 3; i++) {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Checks that the last row is really visible, since the scroll callback only loads
			// more when the list is at its end.
			assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
			// setSelection moves the list without a scroll gesture, so the idle scroll state is
			// reported by hand.
			score.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			settle();
		}
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("积分记录21", row(list, 24).get(0));
		score.findViewById(R.id.integralRuleView).performClick();
		WebActivity web = follow(WebActivity.class);
		assertEquals(1, web.getIntent().getIntExtra("from", -1));
		// "from" 1 with "num" jifen selects the score rules page rather than a banner page.
		assertEquals("jifen", web.getIntent().getStringExtra("num"));
		waitUntil(() -> !web.loading.isShowing());
		// Robolectric's WebView shadow records the data passed to loadData, which must contain the
		// rules heading.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadData().data.contains("积分规则"));
	}

	// ---- messages tab ----

	@Test
	public void messagesTabListsBothKindsMarksNewOnesAndDeletes() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_message).performClick();
		ListView orders = messages(main, 0), notices = messages(main, 1);
		waitUntil(() -> count(orders) == 3 && count(notices) == 3);
		assertEquals(Arrays.asList("格口到期", "订单提醒", "预约成功"), titles(orders));
		assertEquals(Arrays.asList("积分活动", "服务公告", "系统通知"), titles(notices));
		// Only the three seeded notices are present, so the notices badge is hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.normalTipsIV).getVisibility());
		// Two notices arrive; a pull on the list shows both as new and raises the badges.
		StandInServer.addMessage("1", "新通知一", "一");
		StandInServer.addMessage("1", "新通知二", "二");
		pull(notices);
		waitUntil(() -> count(notices) == 5);
		// Newest rows come first, so the two added notices are rows 0 and 1 and only they are
		// unread.
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(unread(notices, 0), unread(notices, 1), unread(notices, 2)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.normalTipsIV).getVisibility());
		// On the message tab the bottom tab badge stays hidden; it shows once the home tab is
		// picked.
		assertEquals(View.GONE, main.findViewById(R.id.message_tip).getVisibility());
		main.findViewById(R.id.tab_home).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_tip).getVisibility());
		main.findViewById(R.id.tab_message).performClick();
		// Long press, confirm: the server deletes it and the row goes.
		notices.getOnItemLongClickListener().onItemLongClick(notices, null, 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除这条消息吗？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> count(notices) == 4);
		assertFalse(titles(notices).contains("积分活动"));
		pull(notices);
		// A fresh pull must no longer return the deleted notice, so the deletion happened on the
		// server and not only in the list.
		waitUntil(() -> titles(notices).equals(Arrays.asList("新通知二", "新通知一", "服务公告", "系统通知")));
	}

	@Test
	public void messagesPageByTheLastIdAndReadOnesStayRead() {
		// 21 order messages plus the 3 seeded ones give 24, one more than a page of 20 beyond the
		// seeded rows.
		for (int i = 1; i <= 21; i++) StandInServer.addMessage("0", "订单" + i, "");
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_message).performClick();
		ListView orders = messages(main, 0);
		waitUntil(() -> count(orders) == 20);
		assertEquals("订单21", titles(orders).get(0));
		// The last view of the full adapter, headers and footers included, is clicked to request
		// the next page.
		orders.getAdapter().getView(orders.getAdapter().getCount() - 1, null, orders).performClick();
		waitUntil(() -> count(orders) == 24);
		assertEquals(Arrays.asList("订单1", "格口到期", "订单提醒", "预约成功"), titles(orders).subList(20, 24));
		// Twenty-four distinct titles mean the second page started after the last id shown and
		// repeated no row.
		assertEquals(24, new HashSet<>(titles(orders)).size());
		// A new order message: reading it clears the badge; a new visit shows it read.
		StandInServer.addMessage("0", "新订单", "");
		pull(orders);
		// A pull reloads only the first page of 20, now starting with the new unread order.
		waitUntil(() -> count(orders) == 20 && unread(orders, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.orderTipsIV).getVisibility());
		// Position 1 of the full adapter is data row 0, the new order.
		orders.performItemClick(orders.getChildAt(1), 1, 1);
		assertFalse(unread(orders, 0));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.orderTipsIV).getVisibility());
		// A second MainActivity shows whether the read state outlives the first one.
		MainActivity again = launch(MainActivity.class);
		again.findViewById(R.id.tab_message).performClick();
		ListView reopened = messages(again, 0);
		waitUntil(() -> count(reopened) == 20);
		assertEquals("新订单", titles(reopened).get(0));
		assertFalse(unread(reopened, 0));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.orderTipsIV).getVisibility());
	}

	@Test
	public void messageTabsPickedAgainShowTheirFirstPageOnce() {
		for (int i = 1; i <= 21; i++) {
			StandInServer.addMessage("0", "订单" + i, "");
			StandInServer.addMessage("1", "通知" + i, "");
		}
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_message).performClick();
		ListView orders = messages(main, 0), notices = messages(main, 1);
		waitUntil(() -> count(orders) == 20 && count(notices) == 20);
		// Picking notices, orders, then notices again must not add the first page a second time to
		// either list.
		for (int radio : new int[] {R.id.normal_message, R.id.order_message, R.id.normal_message}) {
			main.findViewById(radio).performClick();
			settle();
		}
		assertEquals(Arrays.asList(20, 20), Arrays.asList(count(orders), count(notices)));
		assertEquals(Arrays.asList("订单21", "通知21"), Arrays.asList(titles(orders).get(0), titles(notices).get(0)));
	}

	// ---- helpers ----

	private static MainActivity loggedInMain() {
		login(COURIER, PASSWORD);
		nextStarted();
		return launch(MainActivity.class);
	}

	private static WaittingMailActivity openWaitingMail() {
		MainActivity main = loggedInMain();
		main.findViewById(R.id.index_waitting_mail_rbtn).performClick();
		WaittingMailActivity mail = follow(WaittingMailActivity.class);
		// Both lists must have rows and the loading dialog must be gone before rows are read.
		waitUntil(() -> !mail.loading.isShowing() && count(page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 0)) > 0
				&& count(page(mail.getSupportFragmentManager(), R.id.waitting_view_pager, 1)) > 0);
		return mail;
	}

	/** Every page's ImageView shows a loaded bitmap of the given width. */
	private static boolean images(ViewPager pager, int width) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (!(((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) return false;
			if (((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth() != width) return false;
		}
		// An empty pager counts as not loaded, so waitUntil keeps waiting.
		return pager.getChildCount() > 0;
	}

	/** The list of a FragmentPagerAdapter's page. */
	private static ListView page(FragmentManager manager, int pagerId, int index) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; a
		// page not yet created gives null and this throws.
		Fragment f = manager.findFragmentByTag("android:switcher:" + pagerId + ":" + index);
		return (ListView) f.getView().findViewById(R.id.list);
	}

	private static ListView messages(MainActivity main, int index) {
		// Idling first lets the message fragment and its pages attach before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The message tab's fragment is tagged "tab1", and its pages live in its child fragment
		// manager.
		return page(main.getSupportFragmentManager().findFragmentByTag("tab1").getChildFragmentManager(), R.id.vPager, index);
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping the header adapter makes index 0 the first data row instead of a header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		return rows(list).getCount();
	}

	private static View rowView(ListView list, int i) {
		// A fresh view is built with no convertView, so clicks on it go through the adapter's own
		// listeners, not the on-screen row.
		return rows(list).getView(i, null, list);
	}

	private static List<String> row(ListView list, int i) {
		return texts(rowView(list, i));
	}

	private static List<String> mailNos(ListView list) {
		List<String> out = new ArrayList<>();
		// Text 1 of each waiting-mail row is its mail number.
		for (int i = 0; i < count(list); i++) out.add(row(list, i).get(1));
		return out;
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		// Text 0 of each message row is its title.
		for (int i = 0; i < count(list); i++) out.add(row(list, i).get(0));
		return out;
	}

	/** The row is unread (drawn bold; Robolectric's Paint keeps no bold flag, so its item is asked). */
	private static boolean unread(ListView list, int i) {
		// Reads the read flag of the row's MessageDto directly.
		return !((MessageDto) rows(list).getItem(i)).read;
	}

	private static boolean sent(ListView list, int i) {
		ImageView button = (ImageView) rowView(list, i).findViewById(R.id.message);
		// The shadow records the resource a drawable was made from; the send drawable marks a row
		// whose reminder is still in force.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.mail_message_courier_send;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the radio (by way of "day", so that a pick made before the reply is made again) and counts the bars. */
	private static int bars(StatisticsActivity stats, int radio) {
		stats.findViewById(R.id.day).performClick();
		stats.findViewById(radio).performClick();
		// The number of x-values is the number of bars the picked view draws.
		return ((BarChart) stats.findViewById(R.id.mChart)).getXValCount();
	}

	private static List<Float> values(BarData data) {
		List<Float> out = new ArrayList<>();
		// Only the first data set is read, one value per bar.
		for (BarEntry e : data.getDataSetByIndex(0).getYVals()) out.add(e.getVal());
		return out;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		// All three events share downTime t: down at y = 10, a move to y = 400 after 50 ms, and
		// release at 100 ms, a 390-pixel drag downward.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
