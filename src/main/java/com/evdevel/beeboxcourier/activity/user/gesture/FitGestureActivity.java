/*
 * Runs a multi-step gesture-password screen for the current user in one of two modes. Mode 1 draws
 * a new gesture and confirms it, then saves it when OK is pressed; mode 2 checks the stored
 * gesture, takes a new one and confirms it, then saves and closes. The mode comes from the
 * intent's "type" extra or, if that is absent, from whether a gesture is stored. Gestures live in
 * one preference, GESTURE_PWD, as a JSON map from ContantsUtil.userPhone to the gesture string;
 * checkPwd reads it, and resetPass and deletePass rewrite it. The title bar's right button clears
 * the gesture and login state and opens login.
 */
package com.evdevel.beeboxcourier.activity.user.gesture;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.user.CourierCenterFragment;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.imagepass.ImagePassWordView;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class FitGestureActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id = R.id.tv_fit_gestures_step)
	TextView gestureStep;
	@ViewInject(id=R.id.fit_imagePassWordView)
	ImagePassWordView passWordView;
	@ViewInject(id=R.id.reset)
	Button reset;
	@ViewInject(id=R.id.ok)
	Button ok;
	@ViewInject(id=R.id.tv_login_error_tip)
	TextView errorTip;
	@ViewInject(id=R.id.btnLy)
	LinearLayout btnLy;
	
	/**
	 * Moves forward as the user draws: mode 1 uses 1 and 2, while mode 2 goes from 1 to 3 and
	 * reaches 4 after saving.
	 */
	private int step=1;//第几步
	private int type = -1;//模式：1设置手势密码，2重置手势密码
	/**
	 * newPassword is the drawing that gets saved, the confirming drawing in mode 1 or the step-2
	 * drawing in mode 2; oldPassword is the first mode-1 drawing or the verified current gesture
	 * in mode 2.
	 */
	private String newPassword;
	private String oldPassword; //新密码和旧密码
	private Resources res;
	// 提示语
	private String step1="第一步：请绘制您的登录手势";
	private String step2="第二步：请绘制您的新手势密码";
	private String step3="第三步：请再一次绘制\n您上一步绘制的新手势密码";
	private String setStep1 = "第一步：请绘制您的新手势密码";
	private String setStep2 = "第二步：请再一次绘制\n您上一步绘制的新手势密码";
	private String pwdlimit = "请至少绘制四个点";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_layout);
		res=getResources();
		initTitleBar(res.getString(R.string.forget_gesture_passwd));
		initActivity();
		//获取传递过来的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("type",-1);
		}
		// With no explicit mode, storage decides: if CheckUtil.isNull treats this user's entry as
		// missing, the mode is set (1), otherwise reset (2).
		if (type == -1) {
			// 获取本地手势密码
			String gesturePwd = preference.getString("GESTURE_PWD");
			Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
			});
			// If fromJson yields null, an empty map stands in, so the lookup returns null instead
			// of throwing.
			if(keyMap==null){
				keyMap = new HashMap<String,String>();
			}
			String key = keyMap.get(ContantsUtil.userPhone);
			if(CheckUtil.isNull(key)){
				type = 1;//设置手势密码
			}else{
				type = 2;//重置手势密码
			}
		}
		// A type other than 1 or 2 leaves the labels as initTitleBar and the layout set them.
		if (type == 1) {
			gestureStep.setText(setStep1);
			titleView.setText(res.getString(R.string.set_gesture));
		}else if(type==2){
			gestureStep.setText(step1);
			titleView.setText(res.getString(R.string.reset_gesture));
		}
			
	}
	
	private void initActivity() {
		passWordView.setPasswordMinLength(4);
		passWordView.setOnCompleteListener(new ImagePassWordView.OnCompleteListener() {
			@Override
			public void onGestureComplete(String password) {
				// The pattern is wiped before any check, so each branch below only updates labels
				// and state.
				passWordView.clearPassword();
				// Gesture strings shorter than six characters are rejected in every mode without
				// changing step.
				if (password.length() < 6) {
					errorTip.setText(pwdlimit);
					errorTip.setVisibility(View.VISIBLE);
				} else if(type==1) {
					/**
					 * 设置手势密码
					 */
					if(step==1){
						gestureStep.setText(setStep2);
						oldPassword=password;
						step++;
					}else if(step==2){
						// Example: draw A, then A again, and the labels clear so OK saves A; draw
						// A then B, and the label shows the mismatch text so OK does nothing. Step
						// stays 2, so each later drawing is again compared with A.
						btnLy.setVisibility(View.VISIBLE);
						newPassword=password;
						if(CheckUtil.checkEquels(newPassword,oldPassword)){
							ok.setTextColor(res.getColor(R.color.redraw_color));
							gestureStep.setText("");
							errorTip.setVisibility(View.INVISIBLE);
						}else{
							ok.setTextColor(res.getColor(R.color.draw_ok_color));
							passWordView.markError();
							gestureStep.setText("前后密码不一致");
							errorTip.setVisibility(View.INVISIBLE);
						}
					}
				}else if(type==2){
					if(step==1){
						// The first reset step checks the drawing against the stored gesture, and
						// on failure step stays 1.
						if(!checkPwd(password)){
							passWordView.markError();
							errorTip.setText("与原密码不一致");
							errorTip.setVisibility(View.VISIBLE);
						}else{
							gestureStep.setText(step2);
							oldPassword=password;
							step++;
						}
					}else if(step==2){
						gestureStep.setText(step3);
						newPassword=password;
						step++;
					}else if(step==3){
						// Confirmation compares against the step-2 drawing, and only a match saves
						// it and closes the screen.
						if(newPassword.equals(password)){
							step++;
							errorTip.setVisibility(View.INVISIBLE);
							resetPass(newPassword);
							FitGestureActivity.this.finish();
						}else{
							passWordView.markError();
							errorTip.setText("前后密码不一致");
							errorTip.setVisibility(View.VISIBLE);
						}
					}
					
				}

			}

			@Override
			public void onGestureStart() {
				errorTip.setVisibility(View.INVISIBLE);
			}
		});
		rightBtn.setOnClickListener(this);
		reset.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	/**
	 * Compares a drawing with the stored gesture for userPhone; with no stored map or entry, the
	 * result depends on how CheckUtil.checkEquels treats null.
	 */
	private boolean checkPwd(String oldPassword) {
		String gesturePwd = preference.getString("GESTURE_PWD");
		Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
		});
		if(keyMap==null){
			keyMap = new HashMap<String,String>();
		}
		String oldPwd = keyMap.get(ContantsUtil.userPhone);
		return CheckUtil.checkEquels(oldPassword,oldPwd);
		
	}
	
	/**
	 * Reads the whole map, replaces only this user's entry and writes it back, so other users'
	 * gestures are kept.
	 */
	private void resetPass(String new_sign) {
		// 修改本地的手势密码
		String gesturePwd = preference.getString("GESTURE_PWD");
		Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
		});
		if(keyMap==null){
			keyMap = new HashMap<String,String>();
		}
		keyMap.put(ContantsUtil.userPhone, new_sign);
		gesturePwd = JsonUtil.toJson(keyMap);
		preference.putString("GESTURE_PWD", gesturePwd);
	}

	// 清空当前用户的本地手势密码
	private void deletePass() {
		// Keeps this user's key but sets its value to an empty string.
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
			case R.id.reset://重画
				// Redraw acts only in mode 1: it steps back to the first drawing and hides the
				// buttons.
				if(type==1){
					passWordView.clearPassword();
					step--;
					btnLy.setVisibility(View.INVISIBLE);
					gestureStep.setText(setStep1);
				}
				break;
			case R.id.ok:
				// The step label doubles as the match flag, so OK saves newPassword only in mode 1
				// and only when the label isn't showing the mismatch text.
				if(type==1&&!CheckUtil.checkEquels(gestureStep.getText().toString(), "前后密码不一致")){
					 resetPass(newPassword);
					 FitGestureActivity.this.finish();
				}
				break;
			case R.id.titlebar_rightBtn:
				// deletePass must run while userPhone still names the user, since that is its map
				// key; the stored and in-memory session data are cleared afterwards, then login
				// opens.
				deletePass();

				ContantsUtil.userPhone = null;
				preference.remove("user_phone");
				preference.remove("session_id");
				preference.remove("key_id");
				ContantsUtil.securiteKey = null;
				ContantsUtil.securiteStr = null;
				ContantsUtil.sessionId = null;
				CourierCenterFragment.unLoginView();
				showToast("请重新登陆");
				startActivity(null, LoginActivity.class);
				FitGestureActivity.this.finish();
				break;
			default:
				break;
		}
	}
 	
}
