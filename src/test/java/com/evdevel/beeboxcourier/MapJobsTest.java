/*
 * Drives the app's map screens in Robolectric: the nearby locker and service lists with their
 * distance filter and text search, the Baidu map markers and info windows, a place's detail and
 * follow button, picking a place for the send screen, and navigation with its day/night style.
 * Each test starts from the splash or a login, then follows the activities the app starts and
 * waits on lists, labels or toasts that fill asynchronously. The location fix is cached in
 * AMapUtil's static instance, which is cleared before every test so each screen has to obtain a
 * fresh one. The beebox.latitude and beebox.longitude system properties set by some tests are
 * cleared after each test. The finished list records completed request paths so andWaitFor can
 * wait for one particular server call.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.evdevel.beeboxcourier.activity.SpashActivity;
import com.evdevel.beeboxcourier.activity.book.BeeboxServiceDetailActivity;
import com.evdevel.beeboxcourier.activity.extend.BeeboxMapShowActivity;
import com.evdevel.beeboxcourier.activity.extend.BNavigatorActivity;
import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.activity.index.mail.BeeboxSenderActivity;
import com.evdevel.beeboxcourier.activity.index.mail.ServiceDetailTwoActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.tool.AMapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Nearby lockers and service points, a place's detail, and navigation to it. */
public class MapJobsTest extends AppTestCase {

	/**
	 * Paths only (no host or query) of requests the shared queue has finished, appended by
	 * listeners that the follow tests register. JUnit builds a new instance for each test method,
	 * so each test starts with an empty list.
	 */
	private final List<String> finished = new ArrayList<>();

	/**
	 * Clears the cached location before every test so no fix carries over from an earlier test in
	 * the same JVM.
	 */
	@Before
	public void freshLocation() {
		resetLocation();
	}

	/**
	 * Removes any coordinates a test set, so later tests do not see a forced position.
	 */
	@After
	public void clearFix() {
		System.clearProperty("beebox.latitude");
		System.clearProperty("beebox.longitude");
	}

	/**
	 * A logged-out tap must go through login first. After that the list is checked under the
	 * default and a wider radius, then under text search, the list/map toggle and a marker's info
	 * window, ending on the counts in the locker detail.
	 */
	@Test
	public void surroundTileListsNearbyLockersByDistanceAndOpensOneFromItsMarker() {
		MainActivity main = start();
		main.findViewById(R.id.index_surround_rbtn).performClick();
		// Logged out, the tile only shows the login prompt and opens LoginActivity; after a
		// successful login the map screen opens without another tap.
		assertEquals("请先登陆", toast());
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(COURIER);
		((EditText) login.findViewById(R.id.user_passwd)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		MapShowActivity map = follow(MapShowActivity.class);
		assertEquals("周边蜜蜂箱", map.titleView.getText().toString());
		// Rows arrive only after the fix and the server answer, so wait on the count instead of
		// asserting straight away.
		waitUntil(() -> rows(map).size() == 2);
		assertEquals(Arrays.asList("福田中心蜜蜂箱", "市民中心蜜蜂箱（维护中）"), rows(map));
		assertEquals(3, baiduMap(map).getMarkers().size()); // the courier and two lockers

		TextView distance = map.findViewById(R.id.distance);
		distance.performClick();
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.base_list_dialog_list);
		// Position 2 in the distance dialog widens the radius: the label changes and a farther
		// locker is appended as the fourth row. In the send test, position 1 gives three rows.
		choices.performItemClick(null, 2, 2);
		waitUntil(() -> rows(map).size() == 4);
		assertEquals("2000m以内", distance.getText().toString());
		assertEquals("会展中心蜜蜂箱", rows(map).get(3));

		EditText search = map.findViewById(R.id.search_edt);
		// The filter runs on the loaded rows with no wait, and the markers follow it: one matching
		// locker plus one other marker gives 2.
		search.setText("福华三路");
		assertEquals(Arrays.asList("会展中心蜜蜂箱"), rows(map));
		assertEquals(2, baiduMap(map).getMarkers().size());
		// A query with no match empties the list and toasts rather than keeping the previous rows.
		search.setText("南山");
		assertEquals("没有查询到蜜蜂箱哦", toast());
		assertTrue(rows(map).isEmpty());
		// This query keeps the locker whose marker, at index 1, is clicked below.
		search.setText("华强北");

		// The right button toggles list and map, and its label names the view it will switch to
		// next.
		map.rightBtn.performClick();
		assertEquals("地图", map.rightBtn.getText().toString());
		assertTrue(map.findViewById(R.id.list_view).isShown());
		map.rightBtn.performClick();
		assertTrue(map.findViewById(R.id.mapViewLy).isShown());
		Marker marker = baiduMap(map).getMarkers().get(1);
		marker.click();
		assertTrue(texts(baiduMap(map).getInfoWindow().getView()).containsAll(Arrays.asList("华强北蜜蜂箱", "广东省深圳市福田区华强北路1002号")));
		// A map click, even on the marker's own position, closes the info window; the next marker
		// click reopens it.
		baiduMap(map).performMapClick(marker.getPosition());
		assertNull(baiduMap(map).getInfoWindow());
		marker.click();
		// The detail opens from a click on the info window's view, not from the marker itself.
		baiduMap(map).getInfoWindow().getView().performClick();
		ServiceDetailTwoActivity detail = follow(ServiceDetailTwoActivity.class);
		// The counts come from the server after the screen opens, so wait for one of them before
		// comparing all six texts.
		waitUntil(() -> text(detail, R.id.minTv).equals("5个"));
		assertEquals(Arrays.asList("华强北蜜蜂箱", "地址：广东省深圳市福田区华强北路1002号", "1个", "0个", "2个", "5个"),
				Arrays.asList(text(detail, R.id.name), text(detail, R.id.address), text(detail, R.id.superTv),
						text(detail, R.id.bigTv), text(detail, R.id.midTv), text(detail, R.id.minTv)));
	}

	/**
	 * Extra 0 opens the screen in service mode listing outlets. The radios then switch between
	 * outlets and lockers on the same screen. A far position gives the two none-found toasts, and
	 * no fix at all gives the location failure toast.
	 */
	@Test
	public void serviceRadioListsOutletsOrLockersAndSaysWhenNoneIsNearOrThereIsNoFix() {
		start();
		MapShowActivity map = launch(MapShowActivity.class, mapIntent(0));
		assertEquals("周边服务", map.titleView.getText().toString());
		waitUntil(() -> rows(map).size() == 1);
		assertEquals("福田邮政服务网点", rows(map).get(0));
		// The locker radio reloads the same screen with lockers; it does not open a new activity.
		map.findViewById(R.id.beebox).performClick();
		waitUntil(() -> rows(map).size() == 2);
		assertEquals("福田中心蜜蜂箱", rows(map).get(0));

		// Moves the position to latitude 39.9, far from the places seeded near latitude 22.5. The
		// button then asks for a fix, and idling the main looper delivers it before the radios
		// reload.
		System.setProperty("beebox.latitude", "39.9042");
		System.setProperty("beebox.longitude", "116.4074");
		map.findViewById(R.id.getLocationBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.network).performClick();
		waitUntil(() -> rows(map).isEmpty());
		assertEquals("没有查询到网点哦", toast());
		map.findViewById(R.id.beebox).performClick();
		// The locker toast can come after the list is already empty, so the wait is on the toast
		// itself.
		waitUntil(() -> "没有查询到蜜蜂箱哦".equals(toast()));

		// With a latitude of "none" and the cache cleared, the new screen reports a location
		// failure and lists nothing.
		System.setProperty("beebox.latitude", "none");
		resetLocation();
		MapShowActivity noFix = launch(MapShowActivity.class, mapIntent(1));
		assertEquals("定位失败", toast());
		assertTrue(rows(noFix).isEmpty());
	}

	/**
	 * A follow tap is refused without login. Once logged in, flipping the label and leaving the
	 * screen, by system back or the back button, sends the matching delete or save request.
	 * Reopening the detail shows the server's new state.
	 */
	@Test
	public void followAndUnfollowNeedLoginAndAreSentOnLeaving() {
		start();
		// Lets andWaitFor see when the follow or unfollow request has been answered.
		BasicActivity.mRequestQueue.addRequestFinishedListener(r -> finished.add(Uri.parse(r.getUrl()).getPath()));
		ServiceDetailTwoActivity detail = detailOfFirstRow();
		// Logged out, the tap only toasts; the label keeps its unfollowed text.
		detail.findViewById(R.id.fav_btn).performClick();
		assertEquals("请先登录", toast());
		assertEquals("收藏", text(detail, R.id.fav_btn));

		login(USER, PASSWORD); // follows 福田中心蜜蜂箱 already
		ServiceDetailTwoActivity followed = detailOfFirstRow();
		waitUntil(() -> text(followed, R.id.fav_btn).equals("取消收藏"));
		// The label flips at once, but the delete request is only observed once the screen is left
		// below.
		followed.findViewById(R.id.fav_btn).performClick();
		assertEquals("收藏", text(followed, R.id.fav_btn));
		andWaitFor("/favorite/delete", followed::onBackPressed);
		ServiceDetailTwoActivity unfollowed = detailOfFirstRow();
		// Wait for the detail's loading dialog to close so the label shows the server's state
		// rather than its initial text.
		waitUntil(() -> !unfollowed.loading.isShowing());
		assertEquals("收藏", text(unfollowed, R.id.fav_btn));
		unfollowed.findViewById(R.id.fav_btn).performClick();
		// Leaving through the title back button also sends the pending change, this time a save.
		andWaitFor("/favorite/save", unfollowed.backBtn::performClick);
		ServiceDetailTwoActivity again = detailOfFirstRow();
		waitUntil(() -> text(again, R.id.fav_btn).equals("取消收藏"));
	}

	@Test
	public void lockerDetailSendsTheFollowWhenItsPlaceIsChosen() {
		login(USER, PASSWORD);
		BasicActivity.mRequestQueue.addRequestFinishedListener(r -> finished.add(Uri.parse(r.getUrl()).getPath()));
		ServiceDto locker = new ServiceDto();
		locker.id = "fs02";
		locker.name = "华强北蜜蜂箱";
		BeeboxServiceDetailActivity detail = launch(BeeboxServiceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BeeboxServiceDetailActivity.class).putExtra("service", locker));
		// The follow tap alone is not checked; the save request is awaited on the right button,
		// which also finishes the screen.
		detail.findViewById(R.id.fav_btn).performClick();
		andWaitFor("/favorite/save", detail.rightBtn::performClick);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void mapScreensLoadOnceTheFirstFixArrives() {
		login(COURIER, PASSWORD);
		ListView lockers = launch(BeeboxMapShowActivity.class).findViewById(R.id.list);
		waitUntil(() -> lockers.getAdapter().getCount() == 2);
		resetLocation();
		MapShowActivity near = launch(MapShowActivity.class, mapIntent(1));
		waitUntil(() -> rows(near).size() == 2);
	}

	@Test
	public void mapScreensPassTheirPauseResumeAndEndToTheMap() {
		start();
		// Each map screen must forward pause, resume and destroy to its MapView; the view's own
		// flags are checked after each lifecycle step.
		for (Class<? extends Activity> cls : Arrays.asList(BeeboxMapShowActivity.class, MapShowActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls,
					new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("activity", 1)).setup();
			MapView view = c.get().findViewById(R.id.bmapView);
			c.pause();
			assertTrue(view.isPaused());
			c.resume();
			assertFalse(view.isPaused());
			// Drains pending main-thread work before the activity is paused, stopped and
			// destroyed.
			settle();
			c.pause().stop().destroy();
			assertTrue(view.isDestroyed());
		}
	}

	@Test
	public void mapPickInTheSendScreenHandsThePlaceBack() {
		login(USER, PASSWORD);
		Intent send = new Intent(RuntimeEnvironment.getApplication(), BeeboxSenderActivity.class)
				.putExtra("id", "8800000001").putExtra("sid", "1").putExtra("rid", "2").putExtra("name", "书").putExtra("note", "");
		BeeboxSenderActivity sender = launch(BeeboxSenderActivity.class, send);
		// The send screen first fills in a locker from the server. Waiting for it makes the later
		// replacement observable.
		waitUntil(() -> text(sender, R.id.beeboxNameTv).equals("福田中心蜜蜂箱"));
		sender.findViewById(R.id.selectLocationIB).performClick();
		MapShowActivity map = follow(MapShowActivity.class);
		waitUntil(() -> rows(map).size() == 2);
		map.findViewById(R.id.distance).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.base_list_dialog_list)).performItemClick(null, 1, 1);
		waitUntil(() -> rows(map).size() == 3);
		((ListView) map.findViewById(R.id.list)).performItemClick(null, 2, 2);
		ServiceDetailTwoActivity detail = follow(ServiceDetailTwoActivity.class);
		// The courier build hides the use button (isUserApp() is false); the user build shows it.
		detail.findViewById(R.id.use_btn).performClick();
		// Each finished screen's result is passed by hand to the screen below it: detail to map,
		// then map to sender, which then shows the picked locker.
		handBack(detail, map);
		handBack(map, sender);
		assertEquals("华强北蜜蜂箱", text(sender, R.id.beeboxNameTv));
		assertEquals("广东省深圳市福田区华强北路1002号", text(sender, R.id.beeboxAddressTv));
	}

	@Test
	public void navigationRunsToThePlaceAndFollowsDayAndNight() {
		start();
		ServiceDetailTwoActivity detail = detailOfFirstRow();
		detail.findViewById(R.id.map_btn).performClick();
		BNavigatorActivity nav = follow(BNavigatorActivity.class);
		// The destination label lists the place's name, latitude, longitude and address, one per
		// line.
		assertEquals("目的地：福田中心蜜蜂箱\n纬度：22.5445\n经度：114.0595\n地址：广东省深圳市福田区深南大道2008号",
				text(nav, R.id.bnav_destination_tv));
		BNavigator navigator = nav.getNavigator();
		assertEquals("福田中心蜜蜂箱", navigator.getDestName());
		assertTrue(navigator.isNavigating());
		assertTrue(navigator.isDay());
		// Navigation starts in day mode with map style 2.
		assertEquals(2, BNMapController.getInstance().getStyleMode());

		// With a first argument of 1, the second becomes the style and day mode ends. The call
		// with 0 below leaves the last night style, 5, in place and does not restore day mode.
		navigator.notifyDayNight(1, 3);
		assertFalse(navigator.isDay());
		assertEquals(3, BNMapController.getInstance().getStyleMode());
		navigator.notifyDayNight(1, 5);
		assertFalse(navigator.isDay());
		assertEquals(5, BNMapController.getInstance().getStyleMode());
		navigator.notifyDayNight(0, 2);
		assertFalse(navigator.isDay());
		assertEquals(5, BNMapController.getInstance().getStyleMode());

		// The second map button opens navigation to the same place.
		detail.findViewById(R.id.map_btn_two).performClick();
		assertEquals("福田中心蜜蜂箱", follow(BNavigatorActivity.class).getNavigator().getDestName());
	}

	/** The app's start: the splash gets the location fix and opens MainActivity. */
	private static MainActivity start() {
		launch(SpashActivity.class);
		// Advances the main looper 2.1 s so the splash's timed step runs and MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return follow(MainActivity.class);
	}

	/**
	 * Extra 0 opens service mode and 1 opens locker mode, as the tests above use them.
	 */
	private static Intent mapIntent(int activity) {
		return new Intent(RuntimeEnvironment.getApplication(), MapShowActivity.class).putExtra("activity", activity);
	}

	/** Opens the lockers map (activity=1) and its first row, as the list does. */
	private static ServiceDetailTwoActivity detailOfFirstRow() {
		MapShowActivity map = launch(MapShowActivity.class, mapIntent(1));
		// Any non-empty list is enough; row 0 is whichever locker the list shows first.
		waitUntil(() -> !rows(map).isEmpty());
		((ListView) map.findViewById(R.id.list)).performItemClick(null, 0, 0);
		return follow(ServiceDetailTwoActivity.class);
	}

	private static void handBack(Activity from, Activity to) {
		// The source must have finished itself after setting its result; otherwise there is
		// nothing to hand back.
		assertTrue(from.isFinishing());
		// Delivers the source's result code and data to the target, with the source's own intent
		// given as the request.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		waitUntil(() -> true);
	}

	private static List<String> rows(MapShowActivity map) {
		ListView list = map.findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		// Reads adapter items, not child views, so rows count even if they were never laid out.
		// Each item is a BeeboxServiceDto compared by terminalName.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BeeboxServiceDto) list.getAdapter().getItem(i)).terminalName);
		}
		return names;
	}

	private static BaiduMap baiduMap(MapShowActivity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A new process has no fix yet: the app's start gets the first one. */
	private static void resetLocation() {
		try {
			// The reflective write clears AMapUtil's cached static instance, the state the javadoc
			// above describes as a new process with no fix.
			Field instance = AMapUtil.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test at once instead of silently keeping a
			// stale fix.
			throw new AssertionError(e);
		}
	}

	/** Runs the action and waits until the app's request to the path has been answered. */
	private void andWaitFor(String path, Runnable action) {
		// Counting occurrences rather than checking presence lets the same path be awaited more
		// than once. With one /favorite/save already recorded, before is 1 and the wait ends at 2.
		int before = Collections.frequency(finished, path);
		action.run();
		waitUntil(() -> Collections.frequency(finished, path) > before);
	}
}
