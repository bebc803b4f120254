package com.evdevel.beeboxcourier.activity.book;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker opened at year / 0-based month / day; a day past the month's end rolls over into the
 * next month. The optional bounds are millisecond times (0 = no bound). The pick is reported as
 * "year-month-day" with a 1-based month, not zero-padded, e.g. "2016-3-5".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private CallBack back;

	public static DatePickerFragment getInstance(int year, int month, int day) {
		return getInstance(year, month, day, 0, 0);
	}

	public static DatePickerFragment getInstance(int year, int month, int day, long minDate, long maxDate) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("year", year);
		bundle.putInt("month", month);
		bundle.putInt("day", day);
		bundle.putLong("minDate", minDate);
		bundle.putLong("maxDate", maxDate);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setBack(CallBack back) {
		this.back = back;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		Calendar calendar = Calendar.getInstance();
		// Calendar.set is lenient, so the picker gets normalised values. For example, (2016, 0,
		// 32) opens on 2016-02-01.
		calendar.set(bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("day"));
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		long minDate = bundle.getLong("minDate");
		long maxDate = bundle.getLong("maxDate");
		// The bound is taken from the start of its day: the picker holds its date at midnight, and a
		// minimum later on the same day makes the Holo calendar view throw.
		if (minDate != 0) dialog.getDatePicker().setMinDate(startOfDay(minDate));
		// Unlike the minimum, the maximum is used as given.
		if (maxDate != 0) dialog.getDatePicker().setMaxDate(maxDate);
		return dialog;
	}

	/**
	 * Start of the day in the default time zone. For example, 14:30:15.250 on a day becomes
	 * 00:00:00.000 on the same day.
	 */
	private static long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// setBack must have been called before the user picks. The month arrives 0-based, so
		// (2016, 2, 5) gives "2016-3-5".
		back.callBack(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	public interface CallBack {
		void callBack(String value);
	}
}
