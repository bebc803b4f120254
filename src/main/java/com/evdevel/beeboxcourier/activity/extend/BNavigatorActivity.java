package com.evdevel.beeboxcourier.activity.extend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

/**
 * 导航: runs the Baidu navigator to the point given to startBNavigator and shows the destination's
 * name, coordinates and (when known) address.
 */
public class BNavigatorActivity extends BasicActivity {

	@ViewInject(id = R.id.bnav_destination_tv)
	private TextView destinationTv;

	private BNavigator navigator;

	/**
	 * Opens navigation to name at (lat, lng); info is the service point, whose location is shown
	 * as the address.
	 */
	public static void startBNavigator(Context ctx, String name, double lat, double lng, BeeboxServiceDto info) {
		Intent intent = new Intent(ctx, BNavigatorActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		// info may be null. The screen then shows no address line.
		intent.putExtra("info", info);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bnavigator);
		initBackTitle("导航");

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		// Missing coordinates default to 0.
		double lat = intent.getDoubleExtra("lat", 0);
		double lng = intent.getDoubleExtra("lng", 0);
		BeeboxServiceDto info = (BeeboxServiceDto) intent.getSerializableExtra("info");

		navigator = new BNavigator();
		// Navigation starts as soon as the screen is created. onDestroy ends it.
		navigator.startNav(name, lat, lng);

		String text = "目的地：" + name + "\n纬度：" + lat + "\n经度：" + lng;
		if (info != null && info.location != null) {
			text += "\n地址：" + info.location;
		}
		destinationTv.setText(text);
	}

	@Override
	protected void onDestroy() {
		// quitNav runs before super.onDestroy, while the activity is still intact.
		navigator.quitNav();
		super.onDestroy();
	}

	public BNavigator getNavigator() {
		return navigator;
	}
}
