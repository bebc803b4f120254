package com.evdevel.beeboxcourier.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.evdevel.beeboxcourier.tool.Preference;

/**
 * Baidu push: keeps the channel id that binding hands over as "BAIDUID", which login, register and
 * reset send to the server as the account's messageId.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// Only a bind with errorCode 0 overwrites BAIDUID. After a failed bind the last stored id
		// stays.
		if (errorCode == 0) {
			Preference.instance(context).putString("BAIDUID", channelId);
		}
	}
}
