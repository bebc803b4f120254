/*
 * Runs the settings tab's features end to end: the version check and its cached update dialog, the
 * about screen, and the overdue time that splits waiting mail. It also covers gesture passwords
 * (set, reset, forgotten, their rules, and their use for terminal login by a scanned code),
 * sharing to WeChat, help pages loaded from the server or from assets, and the agreement pages.
 * Gestures are kept in the GESTURE_PWD preference as a JSON map from phone to point sequence,
 * which gesture() reads back. draw() turns point numbers into touch events on the gesture view.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.activity.book.BookBeeboxActivity;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.question.QuestionActivity;
import com.evdevel.beeboxcourier.activity.index.waitting.WaittingMailActivity;
import com.evdevel.beeboxcourier.activity.set.AboutActivity;
import com.evdevel.beeboxcourier.activity.set.SetTimeActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.LoginCaptureActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.FitGestureActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.LoginGestureActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dialog.ScanAlertDialog;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;


import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import standin.server.StandInServer;

/** The settings tab and its tools. */
public class SettingsJobsTest extends AppTestCase {

	/**
	 * One test points http.proxyPort at a closed port, so after every test the proxy is pointed at
	 * the port returned by StandInServer.start. The scan image property is cleared as well.
	 */
	@After
	public void restoreProperties() {
		System.clearProperty("beebox.scan.image");
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.start()));
	}

	/**
	 * Idling the main looper lets the tab switch finish before its rows are clicked.
	 */
	private static MainActivity settingsTab() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Preference pref() {
		return Preference.instance(RuntimeEnvironment.getApplication());
	}

	@SuppressWarnings("unchecked")
	private static String gesture(String phone) {
		// Gson returns a null map for a null preference, so this gives null both when nothing is
		// stored and when the phone has no entry.
		Map<String, String> map = new Gson().fromJson(pref().getString("GESTURE_PWD"), Map.class);
		return map == null ? null : map.get(phone);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Draws through the points (1..9, by rows) of the activity's ImagePassWordView. */
	private static void draw(Activity a, int... points) {
		// The grid is a square of side min(width, height), centred in the view and split into 3×3
		// cells. Point p sits in column (p-1)%3 and row (p-1)/3, using integer division. In a
		// 300×450 view the cell is 100 and the grid starts at y = 75, so point 6 lands at x = 250,
		// y = 75 + 150 = 225.
		View v = a.findViewById(R.id.fit_imagePassWordView);
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		// A view that has not been laid out has zero size, which would put every point at the same
		// spot.
		assertTrue(cell > 0);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < points.length; i++) {
			x = (v.getWidth() - 3 * cell) / 2 + cell * ((points[i] - 1) % 3 + 0.5f);
			y = (v.getHeight() - 3 * cell) / 2 + cell * ((points[i] - 1) / 3 + 0.5f);
			// The first point is a DOWN and later ones are MOVE events, all with the same
			// timestamps; the UP at the last position ends the gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}


	private static Dialog shownDialog(Class<? extends Dialog> cls) {
		// An earlier dialog can still be the latest when the click returns, so wait for one of the
		// expected class that is showing.
		waitUntil(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void versionCheckOffersTheNewLink() {
		MainActivity main = settingsTab();
		View check = main.findViewById(R.id.get_version);
		check.performClick();
		waitUntil(() -> "已是最新版本".equals(toast()));

		// A higher latest version on the server makes the check offer the update dialog instead of
		// the up-to-date toast.
		StandInServer.setLatestVersion(21);
		check.performClick();
		Dialog dialog = shownDialog(AlertDialog.class);
		assertEquals("有新版本，您确定要更新吗?", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.alert_cancel).performClick();

		// The cached answer opens the dialog again without asking the server (which now says current).
		StandInServer.setLatestVersion(20);
		check.performClick();
		Dialog cached = ShadowDialog.getLatestDialog();
		// A new dialog instance is shown, not the cancelled one.
		assertTrue(cached != dialog && cached.isShowing());
		cached.findViewById(R.id.alert_confirm).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Confirming starts a view intent for the download link rather than downloading in the
		// app.
		assertEquals("http://download.example/download/beeboxCourierApp.apk", view.getDataString());

		// Accepted: the next check asks the server again.
		ShadowToast.reset();
		check.performClick();
		waitUntil(() -> "已是最新版本".equals(toast()));
	}

	@Test
	public void aboutShowsTheVersionName() {
		settingsTab().findViewById(R.id.about).performClick();
		AboutActivity about = follow(AboutActivity.class);
		assertEquals("当前版本：2.0", text(about, R.id.versionTv));
	}

	@Test
	public void overdueTimeSplitsTheWaitingMail() {
		login(COURIER, PASSWORD);
		View row = settingsTab().findViewById(R.id.setTime);
		// After a courier login the overdue-time row is visible.
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		SetTimeActivity set = follow(SetTimeActivity.class);
		ListView list = set.findViewById(R.id.timeListView);
		// Row 0 is given a real view from the adapter; it is the entry stored as 24小时.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		set.rightBtn.performClick();
		assertTrue(set.isFinishing());
		assertEquals("24小时", pref().getString("OutdateTime"));

		// Seeded mail is 3, 20, 60, 100 and 150 hours old: two in time, three overdue.
		WaittingMailActivity mail = launch(WaittingMailActivity.class);
		// Fragment 0 lists in-time mail and fragment 1 overdue mail. Under the 24-hour limit the 3
		// h and 20 h items are in time and the 60 h, 100 h and 150 h items are overdue.
		waitUntil(() -> rows(mail, 0) == 2 && rows(mail, 1) == 3);

		set = launch(SetTimeActivity.class);
		list = set.findViewById(R.id.timeListView);
		// Reopened, the stored choice is ticked, and other rows hide their tick as INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.selectedIv).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.selectedIv).getVisibility());
		// Saved again without a tap, the ticked value stays.
		set.rightBtn.performClick();
		assertEquals("24小时", pref().getString("OutdateTime"));
	}

	private static int rows(WaittingMailActivity mail, int index) {
		// Returns the adapter count of the fragment whose fragmentIndex matches and whose view
		// exists. It returns -1 while no such fragment is ready, which keeps waitUntil waiting.
		for (android.support.v4.app.Fragment f : mail.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("fragmentIndex") == index && f.getView() != null) {
				return ((ListView) f.getView().findViewById(R.id.list)).getAdapter().getCount();
			}
		}
		return -1;
	}

	@Test
	public void gestureIsSetResetAndForgotten() {
		login(COURIER, PASSWORD);
		MainActivity main = settingsTab();
		main.findViewById(R.id.setGesture).performClick();
		// With no gesture stored, the row toasts and opens the setting screen.
		assertEquals("请先设置手势密码", toast());
		FitGestureActivity fit = follow(FitGestureActivity.class);
		assertEquals("设置手势密码", fit.titleView.getText().toString());
		// Setting takes the same drawing twice, and OK saves it.
		draw(fit, 1, 2, 3, 6);
		draw(fit, 1, 2, 3, 6);
		fit.findViewById(R.id.ok).performClick();
		assertTrue(fit.isFinishing());
		// Stored as the comma-joined point numbers under the courier's phone.
		assertEquals("1,2,3,6", gesture(COURIER));

		main.findViewById(R.id.setGesture).performClick();
		fit = follow(FitGestureActivity.class);
		assertEquals("重设手势密码", fit.titleView.getText().toString());
		// Reset first checks the old gesture, then takes the new one twice. A matching second
		// drawing finishes the screen without OK.
		draw(fit, 1, 2, 3, 6);
		draw(fit, 7, 8, 9, 6);
		draw(fit, 7, 8, 9, 6);
		assertTrue(fit.isFinishing());
		assertEquals("7,8,9,6", gesture(COURIER));

		// Forgotten: the gesture is blanked, the session ends and the login screen opens.
		main.findViewById(R.id.setGesture).performClick();
		fit = follow(FitGestureActivity.class);
		fit.rightBtn.performClick();
		assertEquals("请重新登陆", toast());
		assertEquals("", gesture(COURIER));
		assertNull(ContantsUtil.userPhone);
		assertEquals("", pref().getString("session_id"));
		assertNotNull(follow(LoginActivity.class));
	}

	@Test
	public void gestureRules() {
		login(COURIER, PASSWORD);
		// Type 1 is the first-time set flow; type 2, used below, starts by checking the stored
		// gesture.
		Intent set = new Intent(RuntimeEnvironment.getApplication(), FitGestureActivity.class).putExtra("type", 1);
		FitGestureActivity fit = launch(FitGestureActivity.class, set);
		// Setting needs at least four points; the error goes to the tip view and the step does not
		// advance.
		draw(fit, 1, 2, 3);
		assertEquals("请至少绘制四个点", text(fit, R.id.tv_login_error_tip));
		draw(fit, 1, 2, 3, 6);
		draw(fit, 1, 2, 3, 5);
		assertEquals("前后密码不一致", text(fit, R.id.tv_fit_gestures_step));
		// OK after a mismatch keeps the screen open and stores nothing.
		fit.findViewById(R.id.ok).performClick();
		assertFalse(fit.isFinishing());
		assertNull(gesture(COURIER));
		fit.findViewById(R.id.reset).performClick();
		assertEquals("第一步：请绘制您的新手势密码", text(fit, R.id.tv_fit_gestures_step));

		// Seeds a stored gesture directly in the preference's JSON form.
		pref().putString("GESTURE_PWD", "{\"" + COURIER + "\":\"1,2,3,6\"}");
		fit = launch(FitGestureActivity.class, set.putExtra("type", 2));
		draw(fit, 1, 2, 3, 5);
		assertEquals("与原密码不一致", text(fit, R.id.tv_login_error_tip));
		draw(fit, 1, 2, 3, 6);
		assertEquals("第二步：请绘制您的新手势密码", text(fit, R.id.tv_fit_gestures_step));
		// Once the old gesture is accepted, a mismatched new pair is reported in the tip and
		// leaves the stored gesture unchanged.
		draw(fit, 7, 8, 9, 6);
		draw(fit, 7, 8, 9, 5);
		assertEquals("前后密码不一致", text(fit, R.id.tv_login_error_tip));
		assertFalse(fit.isFinishing());
		assertEquals("1,2,3,6", gesture(COURIER));
	}

	@Test
	public void terminalLoginFromTheHomeTile() throws Exception {
		login(COURIER, PASSWORD);
		MainActivity main = launch(MainActivity.class);
		// The first press leads to setting a gesture; the second press, with one stored, opens
		// gesture login.
		main.findViewById(R.id.quick_login).performClick();
		FitGestureActivity fit = follow(FitGestureActivity.class);
		draw(fit, 1, 2, 3, 6);
		draw(fit, 1, 2, 3, 6);
		fit.findViewById(R.id.ok).performClick();

		main.findViewById(R.id.quick_login).performClick();
		LoginGestureActivity gesture = follow(LoginGestureActivity.class);
		// Supplies the image the scanner decodes: a login code naming terminal fs01 and a live
		// code.
		scanImage(BarcodeFormat.QR_CODE, "http://post.parcelbox.example/scan/login?terminalID=fs01&aliveCode=A7K2Q9");
		// The correct gesture opens the capture screen, which ends in a success dialog; its button
		// finishes the screen.
		draw(gesture, 1, 2, 3, 6);
		LoginCaptureActivity capture = follow(LoginCaptureActivity.class);
		Dialog done = shownDialog(ScanAlertDialog.class);
		assertEquals("登录成功", ((TextView) done.findViewById(R.id.contentView)).getText().toString());
		done.findViewById(R.id.mBtn).performClick();
		assertTrue(capture.isFinishing());
	}

	@Test
	public void gestureFaultsAndABadCodeThenRescan() throws Exception {
		login(COURIER, PASSWORD);
		LoginGestureActivity gesture = launch(LoginGestureActivity.class);
		// Gesture login with nothing stored finishes at once, toasts, and opens the setting screen
		// with type 1.
		assertTrue(gesture.isFinishing());
		assertEquals("请先设置手势密码", toast());
		assertEquals(1, follow(FitGestureActivity.class).getIntent().getIntExtra("type", -1));

		pref().putString("GESTURE_PWD", "{\"" + COURIER + "\":\"1,2,3,6\"}");
		gesture = launch(LoginGestureActivity.class);
		draw(gesture, 1, 2);
		// Login accepts three points, one fewer than setting requires.
		assertEquals("请至少绘制三个点", text(gesture, R.id.tv_login_error_tip));
		draw(gesture, 1, 2, 3, 5);
		assertEquals("手势密码错误，请重新绘制", text(gesture, R.id.tv_login_error_tip));
		assertFalse(gesture.isFinishing());

		// The server rejects this live code, so the capture screen shows the invalid-code toast.
		scanImage(BarcodeFormat.QR_CODE, "http://post.parcelbox.example/scan/login?terminalID=fs01&aliveCode=B3M8X1");
		draw(gesture, 1, 2, 3, 6);
		follow(LoginCaptureActivity.class);
		waitUntil(() -> "二维码无效".equals(toast()));
		// Two seconds later the scanner looks again.
		scanImage(BarcodeFormat.QR_CODE, "http://post.parcelbox.example/scan/login?terminalID=fs01&aliveCode=A7K2Q9");
		// After 2 s the rescan reads the accepted code and the result dialog appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		shownDialog(ScanAlertDialog.class);
	}

	@Test
	public void anOpaqueCodeIsAnInvalidCode() throws Exception {
		login(COURIER, PASSWORD);
		// An opaque mailto URI has no query part to read; it ends in the same invalid-code toast
		// as a rejected code.
		scanImage(BarcodeFormat.QR_CODE, "mailto:someone@example.com");
		launch(LoginCaptureActivity.class);
		waitUntil(() -> "二维码无效".equals(toast()));
	}

	@Test
	public void shareToWeChatFriendsAndMoments() {
		MainActivity main = settingsTab();
		int[] buttons = {R.id.wechart, R.id.friends};
		String[] platforms = {Wechat.NAME, WechatMoments.NAME};
		for (int i = 0; i < 2; i++) {
			// Clears toasts each round so the wait needs this round's success toast, not the
			// previous one's.
			ShadowToast.reset();
			main.findViewById(R.id.share).performClick();
			Dialog share = ShadowDialog.getLatestDialog();
			assertTrue(share.isShowing());
			share.findViewById(buttons[i]).performClick();
			waitUntil(() -> "分享成功".equals(toast()));
			assertFalse(share.isShowing());
			// Reads back the parameters ShareSDK holds for the platform: the same title, link,
			// type and image for both.
			Map<String, Object> sent = ShareSDK.getPlatform(platforms[i]).getShareParams().toMap();
			assertEquals("想要更懒一点？蜂投来帮您", sent.get("title"));
			assertEquals("http://download.example/download/beeboxCourierApp-info.html", sent.get("url"));
			assertEquals(4, sent.get("shareType"));
			assertNotNull(sent.get("imageData"));
		}
	}

	@Test
	public void helpPagesComeFromTheServer() {
		settingsTab().findViewById(R.id.question).performClick();
		QuestionActivity question = follow(QuestionActivity.class);
		int[] rows = {R.id.contrabandLy, R.id.queryTimeLy, R.id.queryCostLy, R.id.serviceRangeLy, R.id.anotherQuestionLy};
		String[] pages = {"禁运物品", "时效查询", "运费查询", "服务范围", "常见问题"};
		for (int i = 0; i < rows.length; i++) {
			question.findViewById(rows[i]).performClick();
			WebView web = follow(WebActivity.class).findViewById(R.id.web_content);
			// The page arrives from the server and is loaded as data, so wait for loadData; its
			// heading names the page.
			waitUntil(() -> shadowOf(web).getLastLoadData() != null);
			assertTrue(shadowOf(web).getLastLoadData().data.contains("<h3>" + pages[i] + "</h3>"));
		}
	}

	@Test
	public void withoutAnAnswerTheAssetPageLoads() throws Exception {
		// A socket bound and closed at once leaves a port nothing listens on, so every proxied
		// request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		QuestionActivity question = launch(QuestionActivity.class);
		question.findViewById(R.id.queryCostLy).performClick();
		WebActivity activity = follow(WebActivity.class);
		WebView web = activity.findViewById(R.id.web_content);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// On failure the cost page falls back to the bundled asset, the title still comes from the
		// string resource, and the loading dialog is dismissed.
		assertEquals("file:///android_asset/posthtml_cost.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(activity.getString(R.string.query_cost_text), activity.titleView.getText().toString());
		assertFalse(activity.loading.isShowing());
	}

	@Test
	public void agreementPages() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		// From login, the right button opens registration, whose agreement link opens the
		// registration agreement.
		login.rightBtn.performClick();
		follow(CourierRegistorActivity.class).findViewById(R.id.qiyue).performClick();
		agreement("蜂投用户注册协议", "posthtml_qiyue_register.html");

		login(COURIER, PASSWORD);
		// The rent tile opens booking, whose agreement link opens the booking agreement.
		launch(MainActivity.class).findViewById(R.id.index_rent_rbtn).performClick();
		follow(BookBeeboxActivity.class).findViewById(R.id.qiyue).performClick();
		agreement("蜜蜂箱格口预约协议", "posthtml_qiyue.html");
	}

	private static void agreement(String title, String asset) throws Exception {
		WebActivity activity = follow(WebActivity.class);
		WebView web = activity.findViewById(R.id.web_content);
		assertEquals(title, activity.titleView.getText().toString());
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getJavaScriptEnabled());
		// AssetManager.open throws if the asset is missing, so this also proves the file is
		// bundled.
		activity.getAssets().open(asset).close();
	}

	@Test
	public void gestureRowAsksForLoginFirst() {
		// Logged out, the gesture row goes to login, and a successful login continues straight to
		// setting the gesture.
		settingsTab().findViewById(R.id.setGesture).performClick();
		assertEquals("请先登陆", toast());
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(COURIER);
		((EditText) login.findViewById(R.id.user_passwd)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		FitGestureActivity fit = follow(FitGestureActivity.class);
		assertEquals("设置手势密码", fit.titleView.getText().toString());
	}
}
