package com.evdevel.beeboxcourier.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.tool.AMapUtil;

/**
 * Splash screen that opens the main screen once the 2-second message has arrived and, with the
 * network up, the location callback too, whichever comes last.
 */
public class SpashActivity extends BasicActivity{
	private volatile boolean isLocation = false;
	private volatile boolean messageState = false;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// With the network up, the main screen waits for the location; its callback opens it.
			if (isLocation || !isNetworkAvailable()) {
				toMainActivity();
			} else {
				messageState = true;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isUserApp()){
			setContentView(R.layout.activity_start_layout);
		}else{
			setContentView(R.layout.activity_start_two_layout);
		}
		getActionBar().hide();
		initLocation();
	}
	
	private void initLocation(){
		if(!isNetworkAvailable()){
			if(messageState){
				handler.removeMessages(1);
				toMainActivity();
			}else{
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}else{
			AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {
				@Override
				public void callBack(boolean state) {
					if(messageState){
						handler.removeMessages(1);
						toMainActivity();
					}else{
						isLocation = true;
					}
				}
			});
			// The timer runs alongside the location request. If the fix arrives first, isLocation
			// lets the timer open the main screen.
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}
	
	private void toMainActivity(){
		startActivity(null, MainActivity.class);
		finishSimple();
	}
	
	/**
	 * Back does nothing, so the splash cannot be left before the main screen opens.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// At destroy, not stop: sent to the background, the splash still waits for the fix that opens the main screen.
		AMapUtil.getInstance().stopLocation();
	}

}
