/*
 * Turns the QR-code scanner into a scan-to-login screen. Each decoded string is read as a URI, and
 * its terminalID and aliveCode query parameters are sent in a secured HIVE_LOGIN request. A reply
 * with an OK status and code 1 shows a dialog whose button closes the scanner. Any other reply
 * shows a toast and restarts the camera preview after two seconds.
 */
package com.evdevel.beeboxcourier.activity.user;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.dialog.ScanAlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.decode.DecodeFormatManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LoginCaptureActivity extends CaptureActivity {
	@ViewInject(id = R.id.scan_text)
	private TextView content;

	private ScanAlertDialog alertDialog;

	private Resources res;
	
	@Override
	public void decode(String result) {
		// Every decoded result goes straight to the login request; nothing is checked first.
		hiveLogin(result);
	}

	@Override
	public void initActivity() {
		setContentView(R.layout.activity_capture);
		res = getResources();
		initTitleBar(res.getString(R.string.scan_login), false);
		content.setText(res.getString(R.string.login_scan_tips));

		alertDialog = new ScanAlertDialog(context);

		formatVector = new Vector<>();
		// Limits decoding to QR formats.
		formatVector.addAll(DecodeFormatManager.QR_CODE_FORMATS);

		alertDialog.setButtnText(res.getString(R.string.ok_str));
		alertDialog.setContentText(res.getString(R.string.scan_login_success));
		alertDialog.setCallBack(new ScanAlertDialog.CallBack() {
			@Override
			public void callBack() {
				// Closes the scanner once the user confirms the success dialog.
				finish();
			}
		});
	}

	/**
	 * 蜂箱登录
	 */
	private void hiveLogin(String url){
		Uri uri = Uri.parse(url);
		// An opaque code (mailto:, tel:) has no query; it goes out without the two values.
		String terminalID = uri.isHierarchical() ? uri.getQueryParameter("terminalID") : null;
		String aliveCode = uri.isHierarchical() ? uri.getQueryParameter("aliveCode") : null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("terminalID", terminalID);
		params.put("aliveCode", aliveCode);

		loading.show();
		addSecRequest(params, ContantsUtil.HIVE_LOGIN, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				Log.e("response", "response = " + response.toString());
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					// An OK status alone is not enough: any code other than 1 is treated as a
					// failed login.
					if(result.code == 1){
						alertDialog.show();
					}else{
						showToast("扫描登陆失败，请重试");
						handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
					}
				}else{
					if(CheckUtil.isNull(result.message)){
						showToast("扫描错误，请重新对准二维码");
					}else{
						showToast(result.message);
					}
					// Posting restart_preview after 2000 ms resumes scanning so the user can try
					// again.
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
				}
			}
		});
	}
}
