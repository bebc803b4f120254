/*
 * Takes the text decoded from a QR scan, reads its terminalID query parameter and, if one is
 * found, shows a confirmation dialog. Confirming the dialog sets result code 2, puts the ID in a
 * "terminalID" extra and finishes; otherwise the scan fails with a toast.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.dialog.ScanAlertDialog;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.decode.DecodeFormatManager;

import java.util.Vector;

public class BeeboxCaptureActivity extends CaptureActivity {
	private Resources res;
	@ViewInject(id=R.id.scan_text)
	private TextView content;
	private ScanAlertDialog alertDialog;
	private String terminalID = "";
	
	@Override
	public void decode(String result) {
		hiveScan(result);
	}

	@Override
	public void initActivity() {
		setContentView(R.layout.activity_beebox_capture);
		res = getResources();
		initTitleBar(res.getString(R.string.scan_beebox_title)
				,false);
		content.setText(res.getString(R.string.scan_beebox_content_tip));
		alertDialog = new ScanAlertDialog(context);
		// Decoding is limited to QR formats, so other barcode types are not passed to decode.
		formatVector = new Vector<>();
		formatVector.addAll(DecodeFormatManager.QR_CODE_FORMATS);
		alertDialog.setButtnText(res.getString(R.string.ok_str));
		alertDialog.setContentText(res.getString(R.string.scan_beebox_success));
		alertDialog.setCallBack(new com.evdevel.beeboxcourier.dialog.ScanAlertDialog.CallBack() {
			@Override
			public void callBack() {
				back();
				finish();
			}
		});
	}
	
	private void hiveScan(String url){
		Uri uri = Uri.parse(url);
		terminalID = uri.isHierarchical() ? uri.getQueryParameter("terminalID") : null;
		if(!CheckUtil.isNull(terminalID)){
			alertDialog.show();
		}else{
			BeeboxCaptureActivity.this.showToast("扫码失败，请再次尝试");
		}
	}

	
	private void back(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("terminalID", terminalID);
		intent.putExtras(bundle);
		// Result code 2 and the "terminalID" key are what the calling screen reads back.
		setResult(2, intent);
	}

}
