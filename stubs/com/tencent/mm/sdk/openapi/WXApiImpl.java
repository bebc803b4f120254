// Stand-in for the WeChat SDK (a billing service): the IWXAPI behind WXAPIFactory. sendReq(PayReq)
// starts the app's <package>.wxapi.WXPayEntryActivity with the answer in the intent, as WeChat does
// after a payment; handleIntent turns that intent into a PayResp for the handler.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiImpl implements IWXAPI {

	static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	private final Context context;

	WXApiImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
		intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.takeNextPayPaid() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
		// Only a PayReq works here, and other requests throw ClassCastException; WeChat's sendReq
		// takes any request.
		intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
		handler.onResp(resp);
		return true;
	}
}
