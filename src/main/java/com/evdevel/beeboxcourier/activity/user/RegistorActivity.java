/*
 * Registers a courier account by phone number, checked with an SMS captcha. The next_step button
 * requests a captcha, and a successful reply starts a 60-second TimeCount and stores the returned
 * CaptchaDto. The registor button checks the form locally, then runs a chain of requests in which
 * each callback starts the next: checkRegistered, then validateCaptcha, then doRegistor. A
 * successful registration saves the returned key and phone, binds the device, and then picks where
 * to go next from loginFlag or ContantsUtil.activityCls. Each failure cancels the timer, clears
 * the captcha field and re-enables next_step.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dialog.DialogLoading;
import com.evdevel.beeboxcourier.dialog.PageSelectDialog;
import com.evdevel.beeboxcourier.dto.CaptchaDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.KeyDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistorActivity extends BasicActivity implements View.OnClickListener {
	@ViewInject(id = R.id.user_name)
	private EditText userName;
	@ViewInject(id = R.id.captcha)
	private EditText captcha;
	@ViewInject(id = R.id.user_pwd)
	private EditText user_pwd;
	@ViewInject(id = R.id.again_pwd)
	private EditText again_pwd;
	@ViewInject(id = R.id.errorTips)
	private TextView errorTips;
	@ViewInject(id = R.id.registor)
	private Button registor;
	@ViewInject(id = R.id.next_step)
	private Button next_step;

	public String TAG = "RegistorActivity_TAG";
    private Resources res;
    /**
     * Stays null until a captcha is first sent successfully, and a new timer replaces it on each
     * later successful send.
     */
    private TimeCount timeCount;
    /**
     * Holds the salt from the SEND_CAPTCHA reply; validateCaptcha stops while it is null or its
     * salt is empty, and doRegistor sends the salt with the password.
     */
    private CaptchaDto captchaDto;
    private DialogLoading loading;
    /**
     * A value of 1 sends the user to MainActivity after registering; any other value, including
     * the default 0, takes the activityCls or dialog path instead.
     */
    private int loginFlag = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registor_layout);
		res = getResources();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// getInt gives 0 when the extras lack the key, so loginFlag keeps its default.
			loginFlag = extras.getInt("loginFlag");
		}
		loading = new DialogLoading(context);
		initBackTitle("注册");
		initActivity();
	}
    
	private PageSelectDialog dialog;
	private void initActivity() {
		dialog = new PageSelectDialog(context);
		backBtn.setOnClickListener(this);
		registor.setOnClickListener(this);
		next_step.setOnClickListener(this);

		// Confirming this prompt opens LoginActivity with the entered phone number already filled
		// in; cancelling does nothing.
		alert = new AlertDialog(context, "该用户已经被注册，是否直接登录");
		alert.setCallBack(new AlertDialog.CallBack() {
			@Override
			public void cancel() {
				
			}
			
			@Override
			public void callBack() {
				Bundle bundle = new Bundle();
				bundle.putString("phone", userName.getText()+"");
				startActivity(bundle, LoginActivity.class);
			}
		});
		
		rightBtn.setOnClickListener(this);
		rightBtn.setText("登陆");
		getKey();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.registor:
			registor();
			break;
		case R.id.next_step:
			getCaptcha();
			break;
		case R.id.titlebar_backBtn:
			finish();
			break;
		// The title bar's right button switches to the login screen and closes this one.
		case R.id.titlebar_rightBtn:
			startActivity(null, LoginActivity.class);
			finishSimple();
			break;
		default:
			break;
		}

	}
    
	/**
	 * The checks run in order and only the first failure is shown, so an empty phone is reported
	 * before a bad captcha or password; the network chain starts only when every check passes.
	 */
	private void registor() {
		if (CheckUtil.isNull(userName.getText())) {
			errorTips.setText("手机号码不能为空");
		} else if (!CheckUtil.checkNumber(userName.getText())) {
			errorTips.setText("请输入正确的手机号码");
		} else if (CheckUtil.isNull(captcha.getText())) {
			errorTips.setText("验证码不能为空");
		} else if (CheckUtil.isNull(user_pwd.getText()) || CheckUtil.isNull(again_pwd.getText())) {
			errorTips.setText("密码不能为空");
		} else if (!CheckUtil.checkLength(user_pwd.getText(), 5, 15)) {
			errorTips.setText("密码长度为5至15位");
		} else if (!CheckUtil.checkEquels(user_pwd.getText(), again_pwd.getText())) {
			errorTips.setText("两次输入的密码不相同");
		} else {
			loading.show();
			// The loading dialog stays up across checkRegistered, validateCaptcha and doRegistor,
			// and only the callback that ends the chain dismisses it.
			checkRegistered();
		}
	}
	
	private AlertDialog alert;
	/**
	 * Reached only from validateCaptcha's success callback, after the field checks have run again;
	 * the request carries the password, captcha and salt.
	 */
	private void doRegistor() {
		if (CheckUtil.isNull(userName.getText())) {
			errorTips.setText("手机号码不能为空");
		} else if (!CheckUtil.checkNumber(userName.getText())) {
			errorTips.setText("请输入正确的手机号码");
		} else if (CheckUtil.isNull(captcha.getText())) {
			errorTips.setText("验证码不能为空");
		} else if (CheckUtil.isNull(user_pwd.getText()) || CheckUtil.isNull(again_pwd.getText())) {
			errorTips.setText("请输入密码");
		} else if (!CheckUtil.checkEquels(user_pwd.getText(), again_pwd.getText())) {
			errorTips.setText("前后密码不一致");
		} else {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("password", user_pwd.getText().toString().trim());
			params.put("captcha", captcha.getText().toString().trim());
			// captchaDto is non-null here, because validateCaptcha calls this method only after
			// checking it.
			params.put("salt", captchaDto.salt);
			addSecRequest(params, ContantsUtil.REGISTER, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult jsonResult) {
					loading.dismiss();
					CommentResult response = jsonResult.get(CommentResult.class);
					if(response.checkStatusOk()){
						showToast("注册成功");
						KeyDto keyDto = response.get(KeyDto.class);
						saveKeyDto(keyDto);
						
						// The phone is kept both in the shared ContantsUtil field and in the
						// preference key user_phone, so other screens can read it.
						ContantsUtil.userPhone = userName.getText().toString().trim();
						preference.putString("user_phone", ContantsUtil.userPhone);
						
						bindDevice();
						if(loginFlag == 1){
							startActivity(null, MainActivity.class);
							finishSimple();
						}else{
							// With no loginFlag of 1, the screen resumes a pending activityCls if
							// one is set; otherwise it shows the page select dialog.
							UserCenterFragment.loginView();
							if(ContantsUtil.activityCls != null){
								startActivity(null,ContantsUtil.activityCls);
								finishSimple();
								// Clearing activityCls stops a later login from redirecting to the
								// same screen again.
								ContantsUtil.activityCls = null;
								
							}else{
								dialog.show();
							}
						}
					}else if (jsonResult.status == -1) {
						timeCount.cancel();
						captcha.setText("");
						errorTips.setText("验证码已失效");
						next_step.setClickable(true);
						next_step.setText(res.getString(R.string.check_passwd_toast));
					}else{
						timeCount.cancel();
						captcha.setText("");
						errorTips.setText("注册失败");
						next_step.setClickable(true);
						next_step.setText(res.getString(R.string.check_passwd_toast));
					}
				}
			});
		}
	}
	
	/**
	 * Needs a salt from an earlier getCaptcha. On success it hands off to doRegistor and leaves
	 * the loading dialog showing; on failure it dismisses the dialog and resets the captcha UI.
	 */
	private void validateCaptcha() {
		if (CheckUtil.isNull(captcha.getText())) {
			errorTips.setText("验证码不能为空");
		} else if (captchaDto != null && !CheckUtil.isNull(captchaDto.salt)) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("captcha", captcha.getText().toString().trim());
			params.put("salt", captchaDto.salt);
			params.put("phone", userName.getText().toString().trim());
			addSecRequest(params, ContantsUtil.VALIDATE_CAPTCHA, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult jsonResult) {
					CommentResult response = jsonResult.get(CommentResult.class);
					if(response.checkStatusOk()){
						doRegistor();
					}else{
						timeCount.cancel();
						loading.dismiss();
						captcha.setText("");
						errorTips.setText("验证短信验证码失败");
						next_step.setClickable(true);
						next_step.setText(res.getString(R.string.check_passwd_toast));
					}
					
				}
			});
		}else {
			loading.dismiss();
			errorTips.setText("请重新获取验证码");
		}
	}

	private void checkRegistered() {
		if (CheckUtil.isNull(userName.getText())) {
			errorTips.setText("手机号码不能为空");
		} else if (!CheckUtil.checkNumber(userName.getText())) {
			errorTips.setText("请输入正确的手机号码");
		} else {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("phone", userName.getText().toString().trim());
			addSecRequest(params, ContantsUtil.CHECK_REGISTERED, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult jsonResult) {
					CommentResult response = jsonResult.get(CommentResult.class);
					// an ok status means the phone number is already registered
					if(response.checkStatusOk()){
						loading.dismiss();
						// The timer can still be null here, because the captcha field may be typed
						// by hand without tapping next_step first.
						if (timeCount != null) {
							timeCount.cancel();
						}
						errorTips.setText("手机号已经注册");
						captcha.setText("");
						next_step.setClickable(true);
						next_step.setText(res.getString(R.string.check_passwd_toast));
					}else{
						validateCaptcha();
					}
				}
			});
		}
	}
	
	/**
	 * Sends only the phone number; the countdown starts in the callback, so the button stays
	 * clickable until the server answers.
	 */
	private void getCaptcha() {
		if (CheckUtil.isNull(userName.getText())) {
			errorTips.setText("手机号码不能为空");
		} else if (!CheckUtil.checkNumber(userName.getText())) {
			errorTips.setText("请输入正确的手机号码");
		} else {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("phone", userName.getText().toString().trim());
			addSecRequest(params, ContantsUtil.SEND_CAPTCHA, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult jsonResult) {
					CommentResult response = jsonResult.get(CommentResult.class);
					if(response.checkStatusOk()){
						// 1000 * 60 gives a 60,000 ms countdown with 1,000 ms ticks, so the button
						// shows about 60 seconds counting down to 1.
						timeCount = new TimeCount(1000 * 60, 1000);
						timeCount.start();
						captchaDto = response.get(CaptchaDto.class);
					} else {
						if (timeCount != null) {
							timeCount.cancel();
						}
						errorTips.setText("获取验证码失败");
						next_step.setClickable(true);
						next_step.setText(res.getString(R.string.check_passwd_toast));
					}
				}
			});
		}
	}
    
    /**
     * Sends the push id kept under the BAIDUID preference, with device set to "0"; the response is
     * read but nothing is done with it.
     */
    private void bindDevice(){
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", "0");
		params.put("messageId", Preference.instance(context).getString("BAIDUID"));
		addSecRequest(params, ContantsUtil.BAIDU_URL,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult jsonResult) {
						CommentResult response = jsonResult.get(CommentResult.class);
						if (response.checkStatusOk()) {

						}
					}
				});
    	
    }

	/**
	 * Drives the next_step button during the captcha wait. On each tick it disables the button and
	 * shows whole seconds left, so 42,500 ms left gives 42 by integer division and shows "42秒". On
	 * finish it re-enables the button with the retry text.
	 */
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            next_step.setText(res.getString(R.string.check_again_text));
            next_step.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            next_step.setClickable(false);
            next_step.setText( millisUntilFinished / 1000 + "秒");
        }
    }
}
