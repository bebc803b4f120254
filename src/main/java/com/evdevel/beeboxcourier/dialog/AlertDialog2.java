package com.evdevel.beeboxcourier.dialog;

import android.content.Context;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;

/**
 * Information dialog: AlertDialog's message and two buttons, the confirming one labelled 关闭.
 */
public class AlertDialog2 extends AlertDialog {

    public AlertDialog2(Context context, String message) {
        // Only the label changes, so 关闭 still calls CallBack.callBack().
        super(context, message);
        ((TextView) findViewById(R.id.alert_confirm)).setText("关闭");
    }

    public interface CallBack2 extends CallBack {
    }
}
