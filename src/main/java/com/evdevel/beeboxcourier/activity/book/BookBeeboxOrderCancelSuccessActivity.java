/*
 * Shows the result screen after an order is cancelled and offers three ways out. Booking again or
 * viewing orders both open BookBeeboxActivity, with an "index" extra of 0 or 1. The title-bar back
 * button and the system back key both go to toMain, which returns to MainActivity.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

/**
 * 取消订单后的页面
 */
public class BookBeeboxOrderCancelSuccessActivity extends BasicActivity
		implements View.OnClickListener {
	@ViewInject(id = R.id.bookAgainLy)
	private LinearLayout bookAgainLy;
	@ViewInject(id = R.id.queryMyOrderLy)
	private LinearLayout queryMyOrderLy;
	private final int RULE_RESULT = 3001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cancel_success_layout);
		initTitleBar("取消结果", false);
		initActivity();
	}

	private void initActivity() {
		backBtn.setOnClickListener(this);
		bookAgainLy.setOnClickListener(this);
		queryMyOrderLy.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		toMain();
	}

	/**
	 * Calls finish() first, which only schedules this screen's removal, so the intent below still
	 * starts. FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and drops the screens
	 * stacked above it.
	 */
	private void toMain() {
		finish();
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookAgainLy:
			Bundle bookAgainBundle = new Bundle();
			// Index 0 and 1 are the only values passed to BookBeeboxActivity here; the booking
			// screen reads them to choose what it shows first.
			bookAgainBundle.putInt("index", 0);
			startActivity(bookAgainBundle, BookBeeboxActivity.class);
			break;
		case R.id.queryMyOrderLy:
			Bundle queryOrderBundle = new Bundle();
			queryOrderBundle.putInt("index", 1);
			startActivity(queryOrderBundle, BookBeeboxActivity.class);
			break;
		// Leaves the same way as the system back key, since onBackPressed also calls toMain.
		case R.id.titlebar_backBtn:
			toMain();
			break;
		}

	}
}
