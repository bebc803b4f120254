package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;

/**
 * Confirmation dialog: the message with 确定 and 取消. Either button dismisses it first and then
 * reports to the callback; setCallBack replaces the callback, so one dialog can serve many rows.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
    private CallBack callBack;

    public AlertDialog(Context context, String message) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_alert_confirm);
        ((TextView) findViewById(R.id.alert_message)).setText(message);
        findViewById(R.id.alert_confirm).setOnClickListener(this);
        findViewById(R.id.alert_cancel).setOnClickListener(this);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog whatever the callback does, and it lets the callback
        // show this dialog again.
        dismiss();
        switch (v.getId()) {
            case R.id.alert_confirm:
                // Both buttons call callBack, so setCallBack must be given a listener before the
                // dialog is shown.
                callBack.callBack();
                break;
            case R.id.alert_cancel:
                callBack.cancel();
                break;
        }
    }

    /**
     * callBack runs on confirm and cancel runs on the cancel button. Neither runs when the dialog
     * is closed any other way.
     */
    public interface CallBack {
        void callBack();

        void cancel();
    }
}
