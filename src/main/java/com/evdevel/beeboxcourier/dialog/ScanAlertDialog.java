/*
 * Alert dialog with one text view and one button. A button tap runs the optional callback and then
 * dismisses the dialog. A touch outside also closes it but never runs the callback.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;

public class ScanAlertDialog extends Dialog {
    private CallBack callBack;
    private Button mBtn;
    private TextView contentView;

    public ScanAlertDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_scan_alert);
        setCanceledOnTouchOutside(true);
        initDialog();
    }

    private void initDialog() {
        mBtn = (Button) findViewById(R.id.mBtn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes the callback optional, and the dialog dismisses whether or
                // not one was set.
                if (callBack != null) callBack.callBack();
                dismiss();
            }
        });
        contentView = (TextView) findViewById(R.id.contentView);
    }

    /**
     * The text replaces the button's label from the layout; the view was already found in the
     * constructor.
     */
    public void setButtnText(String text) {
        mBtn.setText(text);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    /**
     * May be set or replaced at any time before the button is tapped, and the latest value is the
     * one used.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void callBack();
    }
}
