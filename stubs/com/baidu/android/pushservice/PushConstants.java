// Stand-in for the Baidu Push SDK (a service that commands devices): its constants that the app and
// the stand-in use.
package com.baidu.android.pushservice;

public class PushConstants {

	/** startWork's login type: the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;

	/** The broadcast that carries the service's answers to the app's receiver. */
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
}
