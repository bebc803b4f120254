package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;

import java.util.Calendar;

/**
 * Date picker dialog up to the last day of maxYear. OK reports year, 1-based month and day; the
 * dialog closes when the callback returns true.
 */
public class DayDialog extends Dialog implements View.OnClickListener {
    private CallBack callBack;
    private DatePicker datePicker;

    public DayDialog(Context context, String title, int maxYear) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_day_picker);
        ((TextView) findViewById(R.id.day_dialog_title)).setText(title);
        datePicker = (DatePicker) findViewById(R.id.day_dialog_picker);
        // Only the date is set and the time of day stays at now. The last day of maxYear can still
        // be chosen.
        Calendar max = Calendar.getInstance();
        max.set(maxYear, Calendar.DECEMBER, 31);
        datePicker.setMaxDate(max.getTimeInMillis());
        findViewById(R.id.day_dialog_ok).setOnClickListener(this);
        findViewById(R.id.day_dialog_cancel).setOnClickListener(this);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_dialog_ok:
                // Commits a value typed into a spinner field before it is read.
                datePicker.clearFocus();
                // getMonth is 0-based, so January is reported as 1. A callback that returns false
                // keeps the dialog open, e.g. to reject a date and let the user choose again.
                if (callBack.callBack(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth())) {
                    dismiss();
                }
                break;
            // Cancel closes the dialog without calling back.
            case R.id.day_dialog_cancel:
                dismiss();
                break;
        }
    }

    public interface CallBack {
        boolean callBack(int year, int month, int day);
    }
}
