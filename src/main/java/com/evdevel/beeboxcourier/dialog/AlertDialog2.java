package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;

/**
 * Information dialog: the message with 关闭 and 取消. Either button dismisses it first and then
 * reports to the callback.
 */
public class AlertDialog2 extends Dialog implements View.OnClickListener {
    private CallBack2 callBack;

    public AlertDialog2(Context context, String message) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_alert_info);
        ((TextView) findViewById(R.id.alert2_message)).setText(message);
        findViewById(R.id.alert2_close).setOnClickListener(this);
        findViewById(R.id.alert2_cancel).setOnClickListener(this);
    }

    public void setCallBack(CallBack2 callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callBack == null) return;
        switch (v.getId()) {
            case R.id.alert2_close:
                callBack.callBack();
                break;
            case R.id.alert2_cancel:
                callBack.cancel();
                break;
        }
    }

    public interface CallBack2 {
        void cancel();

        void callBack();
    }
}
