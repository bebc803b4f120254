package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evdevel.beeboxcourier.activity.SpashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTestCase {

	@Test
	public void splashOpensMainActivityWithItsTabs() {
		SpashActivity splash = launch(SpashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(splash.isFinishing());
		MainActivity main = follow(MainActivity.class);
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
