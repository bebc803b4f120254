/*
 * Checks app start-up under Robolectric. The splash screen must hand over to MainActivity about
 * two seconds after launch. A location result that arrives after that point must not start
 * MainActivity a second time. The "page" extra must choose the visible tab both on first creation
 * and on a later new intent.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.evdevel.beeboxcourier.activity.SpashActivity;
import com.evdevel.beeboxcourier.tool.AMapUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestCase {

	@Test
	public void splashOpensMainActivityOnItsHomeTab() {
		SpashActivity splash = launch(SpashActivity.class);
		// Idling 1900 ms and then 200 more brackets the hand-over: the splash must still be open
		// at 1900 ms and finishing by 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		MainActivity main = follow(MainActivity.class);
		assertTrue(texts(main.findViewById(R.id.main_content)).contains("待取邮件"));
		assertTrue(texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("首页", "消息", "我的", "设置")));
	}

	@Test
	public void aFixAfterTheTwoSecondsOpensMainActivityOnce() {
		ActivityController<SpashActivity> controller = Robolectric.buildActivity(SpashActivity.class).create();
		// The fix is held back (its delivery dropped) and handed over once the two seconds are past.
		AMapUtil.getInstance().stopLocation();
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		AMapUtil.getInstance().onReceiveLocation(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// nextStarted drains every started intent, so a second MainActivity start caused by the
		// late location result would make mains 2.
		int mains = 0;
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			mains += i.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
		}
		assertEquals(1, mains);
	}

	@Test
	public void pageExtraChoosesTheTabAlsoOnANewIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		// Page 3 selects the fragment tagged tab2, and page 1 below selects tab0.
		assertTrue(shown(main, "tab2"));
		assertFalse(shown(main, "tab0"));
		controller.newIntent(new Intent(intent).putExtra("page", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main, "tab0"));
		assertFalse(shown(main, "tab2"));
	}

	/**
	 * A tab counts as shown only if its fragment exists, is added and is not hidden, so a tab
	 * hidden behind another one fails.
	 */
	private static boolean shown(MainActivity main, String tag) {
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isAdded() && !fragment.isHidden();
	}
}
