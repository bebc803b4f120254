// Stand-in for the WeChat SDK (a billing service): makes IWXAPI handles. The stand-in WeChat is
// "installed" and answers every payment as UNPAID (user cancel, -2), unless a test called
// answerNextPayAsPaid() first: then the next payment alone is answered as paid (0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private static boolean nextPayPaid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		// appId ignored; WeChat's factory keeps it.
		return new WXApiImpl(context);
	}

	/** Test hook (never called by the app): the next payment is answered as paid. */
	public static synchronized void answerNextPayAsPaid() {
		nextPayPaid = true;
	}

	static synchronized boolean takeNextPayPaid() {
		boolean paid = nextPayPaid;
		nextPayPaid = false;
		return paid;
	}
}
