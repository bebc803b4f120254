/*
 * Holds the WeChat app id used by both the receiver and the payment helper.
 */
package com.evdevel.beeboxcourier.pay.wechat;

public class Constants {

	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
