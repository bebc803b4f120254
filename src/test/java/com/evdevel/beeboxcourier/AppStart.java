package com.evdevel.beeboxcourier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdevel.beeboxcourier.activity.SpashActivity;

import org.junit.Test;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The README's start command: runs the app in Robolectric against the stand-in server, from the
 * launcher through the splash, and prints the screen that comes up.
 */
public class AppStart extends AppTestCase {

	@Test
	public void start() {
		System.out.println("stand-in server on 127.0.0.1:" + StandInServer.start());
		Activity splash = launch(SpashActivity.class);
		System.out.println("started " + splash.getClass().getSimpleName() + ": " + texts(splash.getWindow().getDecorView()));
		// Moves Robolectric's clock 2100 ms forward so work the splash posted with a delay runs
		// before follow looks for MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		MainActivity main = follow(MainActivity.class);
		// The condition already holds, so this only idles the looper once. What MainActivity
		// posted on start is then shown before its texts are read.
		waitUntil(() -> true);
		System.out.println("screen " + main.getClass().getSimpleName() + ": " + texts(main.getWindow().getDecorView()));
	}
}
