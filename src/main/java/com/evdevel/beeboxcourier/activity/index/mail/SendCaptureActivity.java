/*
 * Scans one-dimensional barcodes as prepaid slips and checks each one with the server before a
 * mail order starts. A code of acceptable length is sent to CHECK_TICKET. On success MailActivity
 * opens with the code as "id" and this screen finishes. Otherwise a dialog appears, and its
 * callback restarts the camera preview for another try.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.dialog.ToastDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.decode.DecodeFormatManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SendCaptureActivity extends CaptureActivity {
	
	@ViewInject(id = R.id.scan_text)
	private TextView content;
	
	private ToastDialog dialog;
	
	@Override
	public void decode(final String result) {
		// only codes of 10 to 18 characters are accepted as prepaid slips
		if(result.length()<10||result.length()>18){
			showToast("扫描错误，请重新对准条形码");
			// A read of the wrong length, such as 9 or 19 characters, restarts scanning after a
			// 2000 ms pause and never contacts the server.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
			return;
		}
		
		Map<String, Object> params = new HashMap<>();
		params.put("id", result);
		loading.show();
		addSecRequest(params, ContantsUtil.CHECK_TICKET, new Response.Listener<JsonResult>() {
			
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult commenResult = response.get(CommentResult.class);
				if(commenResult.checkStatusOk()){
					Bundle bundle = new Bundle();
					bundle.putString("id", result);
					startActivity(bundle, MailActivity.class);
					// Finishing takes the scanner off the back stack, so leaving MailActivity does
					// not return here.
					finish();
				}else{
					dialog.show();
				}
			}
		});
	}
	
	@Override
	public void initActivity() {
		setContentView(R.layout.activity_capture_one);
		initTitleBar(getResources().getString(R.string.scan_pre),false);
		content.setText(getResources().getString(R.string.scan_pre_content));
		formatVector = new Vector<>();
		// Only one-dimensional formats are decoded, so QR codes are not read.
		formatVector.addAll(DecodeFormatManager.ONE_D_FORMATS);
		dialog = new ToastDialog(SendCaptureActivity.this, "预付单无效，请使用其他预付单");
		dialog.setCallBack(new ToastDialog.CallBack() {
			
			@Override
			public void callBack() {
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		});
	}
}
