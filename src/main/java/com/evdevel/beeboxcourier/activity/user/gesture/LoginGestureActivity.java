/*
 * Unlocks the app by gesture: a drawing is compared with the current user's gesture stored in the
 * GESTURE_PWD preference, a JSON map keyed by ContantsUtil.userPhone, and a match opens
 * LoginCaptureActivity and closes this screen. With no stored gesture, onCreate sends the user to
 * FitGestureActivity in set mode and finishes. The title bar's right button clears the gesture and
 * login data and returns to LoginActivity.
 */
package com.evdevel.beeboxcourier.activity.user.gesture;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.user.CourierCenterFragment;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.LoginCaptureActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.imagepass.ImagePassWordView;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class LoginGestureActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id=R.id.fit_imagePassWordView)
	ImagePassWordView passWordView;
	@ViewInject(id=R.id.tv_login_error_tip)
	TextView errorTips;
	private Resources res;
	private String pwdlimit ="请至少绘制三个点";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored map is checked before the layout is set, and a null parse result is replaced
		// by an empty map, so a missing entry counts as no gesture.
		String gesturePwd = preference.getString("GESTURE_PWD");
		Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
		});
		
		if(keyMap==null){
			keyMap = new HashMap<String,String>();
		}
		String gesturePass = keyMap.get(ContantsUtil.userPhone);
		
		if(CheckUtil.isNull(gesturePass)){
			context.showToast("请先设置手势密码");
			Bundle bundle = new Bundle();
			// Passing type 1 makes FitGestureActivity skip its own mode check and start the
			// set-gesture flow.
			bundle.putInt("type", 1);
			context.startActivity(bundle,FitGestureActivity.class);
			LoginGestureActivity.this.finish();
		}
		setContentView(R.layout.activity_login_gesture);
		res = getResources();
		initTitleBar(res.getString(R.string.forget_gesture_passwd));
		initActivity();

	}
	
	private void initActivity(){
		passWordView.setPasswordMinLength(4);
		
		passWordView.setOnCompleteListener(new ImagePassWordView.OnCompleteListener(){

			@Override
			public void onGestureComplete(String password) {
				passWordView.clearPassword();
				// Drawings shorter than six characters show pwdlimit and are not compared.
				if (password.length()<6) {
					errorTips.setText(pwdlimit);
					errorTips.setVisibility(View.VISIBLE);
				}else{
					doGesture(password);
				}	
			}

			@Override
			public void onGestureStart() {
				errorTips.setVisibility(View.INVISIBLE);
			}});
		rightBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Reloads the map on each attempt, so a gesture saved elsewhere is seen at once; a wrong
	 * drawing only shows gesture_login_error, and the user can draw again.
	 */
	private void doGesture(String password){
		String gesturePwd = preference.getString("GESTURE_PWD");
		Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
		});
		if(keyMap==null){
			keyMap = new HashMap<String,String>();
		}
		String localGesture = keyMap.get(ContantsUtil.userPhone);
		if(CheckUtil.checkEquels(localGesture, password)){
			startActivity(null, LoginCaptureActivity.class);
			LoginGestureActivity.this.finish();
		}else{
			errorTips.setText(res.getString(R.string.gesture_login_error));
			errorTips.setVisibility(View.VISIBLE);
		}
	}
	
	private void deletePass() {
		String gesturePwd = preference.getString("GESTURE_PWD");
		Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
		});
		if(keyMap==null){
			keyMap = new HashMap<String,String>();
		}
		
		// 修改本地的手势密码
		keyMap.put(ContantsUtil.userPhone, "");
		gesturePwd = JsonUtil.toJson(keyMap);
		preference.putString("GESTURE_PWD", gesturePwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_rightBtn:
			// deletePass runs before userPhone is nulled, since it uses userPhone as the map key;
			// this logout also removes user_passsword along with the session keys.
			deletePass();
			ContantsUtil.userPhone = null;
			preference.remove("user_phone");
			preference.remove("user_passsword");
			preference.remove("session_id");
			preference.remove("key_id");
			ContantsUtil.securiteKey = null;
			ContantsUtil.securiteStr = null;
			ContantsUtil.sessionId = null;
			CourierCenterFragment.unLoginView();
			showToast("请重新登陆");
			startActivity(null, LoginActivity.class);
			LoginGestureActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
