package com.evdevel.beeboxcourier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;

import com.evdevel.beeboxcourier.utils.ContantsUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** Runs the app under Robolectric against the stand-in server, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() {
		int port = StandInServer.start();
		// Reset before each test so that one test's orders and accounts don't reach the next.
		StandInServer.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// These static fields hold the app's session and would carry over to the next test in the
		// same JVM. Clearing them makes each test start logged out.
		ContantsUtil.activityCls = null;
		ContantsUtil.securiteKey = null;
		ContantsUtil.securiteStr = null;
		ContantsUtil.sessionId = null;
		ContantsUtil.userPhone = null;
		ContantsUtil.userPassword = null;
		ContantsUtil.VAILD_STATUS = false;
		ContantsUtil.VAILD_STATUS_TEXT = null;
		ContantsUtil.hasOrderMessage = false;
		ContantsUtil.hasNormalMessage = false;
	}

	/** Idles the main looper until the condition holds: Volley answers on its own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// Counted in rounds of 20 ms: Robolectric's clock only moves with the looper.
		for (int round = 0; !condition.getAsBoolean(); round++) {
			// 1000 rounds of at least 20 ms give about 20 s of wall time before failing.
			if (round > 1000) {
				throw new AssertionError("timed out waiting");
			}
			// Idling runs the answers Volley has posted to the main thread. The sleep then gives
			// its network threads time to reply.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle after the condition holds, so work posted behind the answer also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every request the app has sent is answered and delivered. */
	public static void settle() {
		waitUntil(() -> {
			try {
				// Reads Volley's private set of requests in flight. A request stays in it until it
				// finishes, so an empty set means nothing is pending.
				Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
				field.setAccessible(true);
				Set<?> current = (Set<?>) field.get(BasicActivity.mRequestQueue);
				// Locked while read because Volley's threads add to the set and remove from it.
				synchronized (current) {
					return current.isEmpty();
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so it is showing when
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		// Each call takes one intent off Robolectric's list, so a second call returns the next
		// one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of the class and runs it with the intent it sent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i;
			// Drains started intents until one matches. Intents for other classes are dropped, so
			// a later follow can't find them.
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// Launched with the app's own intent so its extras arrive.
		return launch(cls, found[0]);
	}

	public static final String COURIER = "13800000001";
	public static final String USER = "13800000002";
	public static final String PASSWORD = "123456";

	/**
	 * Opens MainActivity, as the app's start does, then logs in through the app's own login screen and
	 * waits until the session is saved.
	 */
	public static LoginActivity login(String phone, String password) {
		launch(MainActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(phone);
		((EditText) login.findViewById(R.id.user_passwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Waits for both the saved phone and the closed loading dialog, so the login request has
		// fully finished.
		waitUntil(() -> phone.equals(ContantsUtil.userPhone) && !login.loading.isShowing());
		return login;
	}

	/** Writes the code as the PNG that the scanner stand-in reads (setting beebox.scan.image). */
	public static void scanImage(BarcodeFormat format, String content) throws Exception {
		// QR codes are written at 240x240, every other format as Code 128 at 480x120.
		BitMatrix m = format == BarcodeFormat.QR_CODE ? new QRCodeWriter().encode(content, format, 240, 240)
				: new Code128Writer().encode(content, format, 480, 120);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < m.getWidth() * m.getHeight(); i++) {
			// Set bits become black and clear bits white, in row order. With width 480, i = 500 is
			// column 20 of row 1.
			image.setRGB(i % m.getWidth(), i / m.getWidth(), m.get(i % m.getWidth(), i / m.getWidth()) ? 0 : 0xFFFFFF);
		}
		File file = File.createTempFile("scan", ".png");
		// Deleted only when the JVM exits, so the path stays readable while the property points at
		// it.
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		// The property stays set for later tests in this JVM. BookingJobsTest clears it after each
		// test.
		System.setProperty("beebox.scan.image", file.getPath());
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every visible text under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
