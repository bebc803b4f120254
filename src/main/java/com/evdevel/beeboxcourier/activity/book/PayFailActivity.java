/*
 * Shows the payment-failed result screen, whose single button only calls finish() to close it.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

public class PayFailActivity extends BasicActivity implements View.OnClickListener {

	@ViewInject(id=R.id.pay_again)
	private Button payAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar("支付结果", false);
		setContentView(R.layout.activity_pay_failed);
		initActivity();
	}

	private void initActivity() {
		payAgain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the pay_again button is handled, and it does not retry anything itself.
		switch (v.getId()) {
		case R.id.pay_again:
			finish();
			break;

		default:
			break;
		}
	}
}
