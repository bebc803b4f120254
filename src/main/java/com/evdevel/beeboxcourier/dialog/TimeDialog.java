/*
 * Shows a titled time picker whose OK button hands the chosen hour and minute to a callback. The
 * callback's boolean decides whether the dialog closes, so a caller can reject a time and leave
 * the picker open for correction. Cancel only dismisses and never calls the callback.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdevel.beeboxcourier.R;

/**
 * 24-hour time picker dialog. OK reports hour and minute; the dialog closes when the callback
 * returns true.
 */
public class TimeDialog extends Dialog implements View.OnClickListener {
    private CallBack callBack;
    private TimePicker timePicker;

    public TimeDialog(Context context, String title) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_time_picker);
        ((TextView) findViewById(R.id.time_dialog_title)).setText(title);
        timePicker = (TimePicker) findViewById(R.id.time_dialog_picker);
        // This changes only the display; the hour read on OK is in the 0–23 range either way.
        timePicker.setIs24HourView(true);
        findViewById(R.id.time_dialog_ok).setOnClickListener(this);
        findViewById(R.id.time_dialog_cancel).setOnClickListener(this);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_dialog_ok:
                // Commits a value typed into a spinner field before it is read.
                timePicker.clearFocus();
                // The callback must be set before OK is tapped; a false result keeps the dialog
                // showing with the picked values.
                if (callBack.callBack(timePicker.getCurrentHour(), timePicker.getCurrentMinute())) {
                    dismiss();
                }
                break;
            case R.id.time_dialog_cancel:
                dismiss();
                break;
        }
    }

    public interface CallBack {
        boolean callBack(int hour, int minute);
    }
}
