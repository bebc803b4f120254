// Stand-in for the Baidu Push SDK (a service that commands devices): once started, it binds this
// device under a channel id of its own making and hands it, asynchronously on the main looper, to the
// app's PushMessageReceiver by the broadcast that the manifest declares for it. Nothing is pushed.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class PushManager {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void startWork(final Context context, int loginType, String apiKey) {
		// Random ids, loginType ignored; the real SDK's ids come from Baidu's server.
		final Intent bound = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.ERROR_CODE, 0)
				.putExtra(PushMessageReceiver.APP_ID, apiKey)
				.putExtra(PushMessageReceiver.USER_ID, String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE))
				.putExtra(PushMessageReceiver.CHANNEL_ID, String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE))
				.putExtra(PushMessageReceiver.REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(bound);
			}
		});
	}
}
