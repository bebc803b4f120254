// Stand-in for the Baidu Push SDK (a service that commands devices): the receiver the app extends.
// It turns the service's bind broadcast (the only one PushManager sends) into onBind.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ERROR_CODE = "error_code";
	static final String APP_ID = "app_id";
	static final String USER_ID = "user_id";
	static final String CHANNEL_ID = "channel_id";
	static final String REQUEST_ID = "request_id";

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Every broadcast becomes onBind, unlike the real receiver's several callbacks.
		onBind(context, intent.getIntExtra(ERROR_CODE, -1), intent.getStringExtra(APP_ID),
				intent.getStringExtra(USER_ID), intent.getStringExtra(CHANNEL_ID), intent.getStringExtra(REQUEST_ID));
	}

	/** The service bound this device: errorCode 0 on success, with the channel id to push to. */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);
}
