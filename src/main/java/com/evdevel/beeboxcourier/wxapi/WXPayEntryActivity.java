/*
 * Receives results from the WeChat SDK. onCreate and onNewIntent both pass the incoming intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. For pay responses,
 * errCode 0 opens the success screen, broadcasts the paySuccessed action and finishes. A
 * communication error or a user cancel opens the failure screen and finishes. Any other code, or
 * any non-pay response, leaves the activity open.
 */
package com.evdevel.beeboxcourier.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdevel.beeboxcourier.activity.book.BookBeeboxOrderPaySuccessActivity;
import com.evdevel.beeboxcourier.activity.book.PayFailActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BasicActivity implements IWXAPIEventHandler{
	public static boolean excharge = false;
	private IWXAPI api;
    public static String CALL_BACK;
    //微信充值类型
    public static  int KEY_WECHAT_TYPE = 1;
    //充值金额
    public static  String KEY_WECHAT_AMOUNT = "1";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns the latest delivery.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are acted on. Other response types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode==0){
				startActivity(null, BookBeeboxOrderPaySuccessActivity.class);
				Intent intent= new Intent();
				// Receivers registered for this action string learn that payment succeeded.
				intent.setAction(PAY_SUCCESSED);
				sendBroadcast(intent);
				finish();
			}else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
				startActivity(null, PayFailActivity.class);
				finish();
			}
			else if(resp.errCode== BaseResp.ErrCode.ERR_USER_CANCEL){
				startActivity(null, PayFailActivity.class);
				finish();
			}
		}
	}
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private static final String PAY_SUCCESSED= "com.evdevel.beeboxcourier.activity.online.paySuccessed";
}
