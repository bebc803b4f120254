/*
 * Scans a QR code, pulls an aliveCode value and a terminalID value out of the decoded text, and
 * posts them as code and id to the HIVE_OPEN endpoint. The parent capture activity calls decode
 * with each result. Each rejected scan shows a toast and restarts the preview after 2000 ms. The
 * server reply opens a shared dialog whose button restarts the preview.
 */
package com.evdevel.beeboxcourier.activity.index.open;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.dialog.ScanAlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.decode.DecodeFormatManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class OpenCaptureActivity extends CaptureActivity {

	@ViewInject(id = R.id.scan_text)
	private TextView content;

	/**
	 * One dialog serves both outcomes; each show method overwrites its button text, content text
	 * and callback before showing it.
	 */
	private ScanAlertDialog alertDialog;
	
	private Resources res;

	@Override
	public void decode(String result) {
		openBeeBox(result);
	}

	@Override
	public void initActivity() {
		setContentView(R.layout.activity_capture);
		res = getResources();
		initTitleBar(res.getString(R.string.qr_code_text), false);
		content.setText(res.getString(R.string.qr_scan_tips));
		alertDialog = new ScanAlertDialog(context);
		// Limits decoding to QR code formats.
		formatVector = new Vector<>();
		formatVector.addAll(DecodeFormatManager.QR_CODE_FORMATS);
	}

	/**
	 * 打开幸福蜂
	 */
	private void openBeeBox(String result) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// Example: for text ending in '?aliveCode=abc&terminalID=t1', index 1 is
			// 'abc&terminalID=t1'. Text without the key splits into one element, so index 1 throws
			// and the catch rejects the scan.
			String aliveCode = result.split("aliveCode=")[1];
			if(aliveCode == null){
				showToast("请扫描正确的二维码");
				handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
				return;
			}
			// Keeps what precedes the first '&', which is 'abc' in the example; an '&' right after
			// the key gives an empty value, rejected below.
			aliveCode = aliveCode.split("&")[0];
			if(aliveCode == null || "".equals(aliveCode)){
				showToast("请扫描正确的二维码");
				handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
				return;
			}
			// The value is not cut at '&', so the id is everything after the key, which is 't1' in
			// the example.
			String terminalID = result.split("terminalID=")[1];
			if(terminalID == null || "".equals(terminalID)){
				showToast("请扫描正确的二维码");
				handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
				return;
			}
			params.put("code", aliveCode);
			params.put("id", terminalID);
		} catch (Exception e) {
			showToast("请扫描正确的二维码");
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
			return;
		}
		// The loading view stays up until the listener dismisses it.
		loading.show();
		addSecRequest(params, ContantsUtil.HIVE_OPEN, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				loading.dismiss();
				CommentResult commenResult = jsonResult
						.get(CommentResult.class);
				if (commenResult.checkStatusOk()) {
					showSuccessDialog();
				}else{
					showFailDialog();
				}

			}
		});

	}

	private void showSuccessDialog() {
		alertDialog.setButtnText(res.getString(R.string.ok_str));
		alertDialog.setContentText(res.getString(R.string.beebox_open_success));
		// Scanning resumes only once the user presses the dialog button.
		alertDialog.setCallBack(new ScanAlertDialog.CallBack() {
			
			@Override
			public void callBack() {
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		});
		alertDialog.show();
	}

	private void showFailDialog() {
		alertDialog.setButtnText(res.getString(R.string.close_str));
		alertDialog.setContentText(res.getString(R.string.beebox_open_fail));
		alertDialog.setCallBack(new ScanAlertDialog.CallBack() {
			
			@Override
			public void callBack() {
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		});
		alertDialog.show();
	}

	/**
	 * Runs the same split steps as openBeeBox on the fixed string below rather than on codeUrl,
	 * and puts the parts into params as code and id.
	 */
	private void getAliveCode(String codeUrl, Map<String, Object> params) {
		String result = "http://wechat.courier.example/baokan/Ibox/Api/openbox/?aliveCode=ALIVE_CODE_PLACEHOLDER&terminalID=fs01";
		String aliveCode = result.split("aliveCode=")[1];
		aliveCode = aliveCode.split("&")[0];
		String terminalID = result.split("terminalID=")[1];
		params.put("code", aliveCode);
		params.put("id", terminalID);
	}
}
