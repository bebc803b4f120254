/*
 * Shows an about screen with a back title bar and the app's version name; the back button closes
 * the activity and the title bar's right button is hidden.
 */
package com.evdevel.beeboxcourier.activity.set;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.utils.SystemUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

public class AboutActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id=R.id.versionTv)
	private TextView versionTv;
	private Resources res;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		res = getResources();
		initBackTitle("关于我们");
		initActivity();
	}

	private void initActivity() {
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);
		// The version_text resource is a format string whose placeholder receives the version name
		// from SystemUtil.
		versionTv.setText(String.format(res.getString(R.string.version_text), SystemUtil.getVersionName(context)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button has this listener, so this is the only case handled.
		case R.id.titlebar_backBtn:
			finish();
			break;
		}
	}
}
