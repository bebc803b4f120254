/*
 * Starts a WeChat payment from server-supplied order data. The constructor keeps the DTO and
 * creates one PayReq and one API handle; pay() copies the DTO fields into that request, then
 * registers the app id and sends it. Each pay() call rewrites the same request object before
 * sending.
 */
package com.evdevel.beeboxcourier.pay.wechat;

import android.app.Activity;
import android.util.Log;

import com.evdevel.beeboxcourier.dto.WechatPayDto;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatHelper {
	private static final String TAG = "WechatHelper";
	
	private Activity mActivity;
	
	private WechatPayDto dto;
	
	public WechatHelper(Activity context,WechatPayDto dto){
		this.mActivity=context;
		this.dto=dto;
		// Dereferences dto here, so a null DTO fails in the constructor.
		Log.e(TAG, dto.wxpackage);
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(context, null);
	}
	
	private PayReq req;
	private final IWXAPI msgApi;
	
	private void genPayReq() {
        req.prepayId = dto.prepayid;
        req.appId = Constants.APP_ID;
        req.partnerId = dto.partnerid;
        // The package value is this fixed literal; dto.wxpackage is only logged and never sent.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = dto.noncestr;
        req.timeStamp = dto.timestamp;
        req.sign = dto.sign;
    }
	
	private void sendPayReq() {

        // Registration happens right before every send, so pay() works without the broadcast
        // receiver having run.
        msgApi.registerApp(Constants.APP_ID);
        msgApi.sendReq(req);

    }
	
	public void pay(){
		
		genPayReq();
		sendPayReq();
	}

}
