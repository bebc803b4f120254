package com.evdevel.beeboxcourier.dialog;

import android.content.Context;

/**
 * ScanAlertDialog with its text given to the constructor; ToastDialog.CallBack is the inherited
 * ScanAlertDialog.CallBack.
 */
public class ToastDialog extends ScanAlertDialog {

    public ToastDialog(Context context, String message) {
        super(context);
        // The message is set after the superclass constructor has finished.
        setContentText(message);
    }
}
