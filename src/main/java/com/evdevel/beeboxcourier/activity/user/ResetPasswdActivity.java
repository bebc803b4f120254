/*
 * Password recovery screen. The user first asks for a verification code for a phone number; a
 * successful reply stores the CaptchaDto and starts a 60-second resend countdown. Submitting runs
 * the local form checks, then validateCaptcha, then resetPasswd, and only then saveKeyDto,
 * bindDevice and checkStatus. captchaDto and timeCount carry state from the code request to the
 * later steps, so a reset can only go ahead after a code was fetched successfully. checkStatus
 * updates the global verification fields in ContantsUtil and then either opens a waiting activity
 * or shows the page-select dialog.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.PageSelectForResetPasswordDialog;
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

/**
 * 
 * 功能：找回密码 
 *
 */
public class ResetPasswdActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id = R.id.phone)
	private EditText phone;
	@ViewInject(id = R.id.new_pass)
	private EditText password;
	@ViewInject(id = R.id.pass_again)
	private EditText conpassword;
	@ViewInject(id = R.id.capton)
	private EditText capton;
	@ViewInject(id = R.id.errorTips)
	private TextView errorTips;

	@ViewInject(id = R.id.resetBtn)
	private Button resetBtn;
	@ViewInject(id = R.id.send_capton)
	private Button sendCode;
	private Resources res;
	/**
	 * Set only by a successful getCaptcha reply. Its salt is sent with both the validation request
	 * and the reset request.
	 */
	private CaptchaDto captchaDto;
	private PageSelectForResetPasswordDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwd);
		res = getResources();
		initBackTitle("找回密码");
		initActivity();
	}

	private void initActivity() {
		dialog = new PageSelectForResetPasswordDialog(context);
		
		backBtn.setOnClickListener(this);
		rightBtn.setText("登录");
		rightBtn.setOnClickListener(this);
		
		sendCode.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		
		getKey();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.send_capton:
				getCaptcha();
				break;
			case R.id.resetBtn:
				resetPwd();
				break;
			case R.id.titlebar_backBtn:
				finish();
				break;
			case R.id.titlebar_rightBtn:
				startActivity(null,LoginActivity.class);
				break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, each writing its message to
	 * errorTips. For example, "2345678901" can pass the number check and still fail the
	 * startsWith("1") check.
	 */
	private void resetPwd() {
		if (CheckUtil.isNull(phone.getText())) {
			errorTips.setText("手机号码不能为空");
			return;
		}
		if (!CheckUtil.checkNumber(phone.getText())) {
			errorTips.setText("请输入正确的手机号码");
			return;
		}
		if (!phone.getText().toString().trim().startsWith("1")) {
			errorTips.setText("请输入正确的手机号码");
			return;
		}
		if (CheckUtil.isNull(capton.getText())) {
			errorTips.setText("验证码不能为空");
			return;
		}
		if (CheckUtil.isNull(password.getText())) {
			errorTips.setText("密码不能为空");
			return;
		}
		if (!CheckUtil.checkLength(password.getText(), 5, 15)) {
			errorTips.setText("密码长度为5至15位");
			return;
		}
		if (!CheckUtil.checkEquels(password.getText(), conpassword.getText())) {
			errorTips.setText("前后密码不一致");
			return;
		}
		// Stops a submit made before getCaptcha succeeded; without this check validateCaptcha
		// would dereference a null captchaDto.
		if (captchaDto == null || CheckUtil.isNull(captchaDto.salt)) {
			errorTips.setText("请重新获取验证码");
			loading.dismiss();
			return;
		}
		
		// The spinner is dismissed when the validation reply arrives, whether it passed or failed.
		loading.show();
		//校验验证码是否正确
		validateCaptcha();
	}

	private void validateCaptcha() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("phone", phone.getText().toString().trim());
		params.put("captcha", capton.getText().toString().trim());
		params.put("salt", captchaDto.salt);
		
		addSecRequest(params, ContantsUtil.VALIDATE_CAPTCHA,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					// The reset request is sent only after the server accepts the code. A failed
					// validation only shows a toast and leaves every field as it is.
					resetPasswd();
				}else{
					showToast("验证失败");
				}
			}
		});
	}

	private void resetPasswd() {
		// The reset sends no phone, only the new password plus the same code and salt that were
		// validated. The phone is stored locally only after success.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("password", password.getText().toString().trim());
		params.put("captcha", capton.getText().toString().trim());
		params.put("salt", captchaDto.salt);
		
		addSecRequest(params, ContantsUtil.RESET_PASSWORD,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					showToast("重置密码成功");
					// On success the key is saved and the phone is stored globally and under
					// "user_phone". bindDevice and checkStatus are then both fired without waiting
					// on each other.
					KeyDto keyDto = result.get(KeyDto.class);
					saveKeyDto(keyDto);
					ContantsUtil.userPhone = phone.getText().toString().trim();
					preference.putString("user_phone", ContantsUtil.userPhone);
					bindDevice();
					checkStatus();
				}else{
					// Status -1 only shows a toast. Any other failure cancels the countdown,
					// clears the code and re-enables the send button so a new code can be
					// requested. timeCount is non-null here because the same reply that set
					// captchaDto also created it.
					if(response.status == -1)
						showToast("验证码已失效");
					else{
						showToast("重置密码失败");
						timeCount.cancel();
						capton.setText("");
						sendCode.setClickable(true);
						sendCode.setText(res.getString(R.string.check_passwd_toast));
					}
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void checkStatus() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("phone",ContantsUtil.userPhone);
		context.addSecRequest(params, ContantsUtil.CHECK_STATUS,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				// 认证状态在X-Status中：1已实名验证，0待审核，2未通过
				if(response.checkStatusOk()){
					ContantsUtil.VAILD_STATUS = true;
					ContantsUtil.VAILD_STATUS_TEXT = "已实名验证" ;
				}else{
					if(response.status == 0)
					ContantsUtil.VAILD_STATUS_TEXT = "待审核" ;
					else if(response.status == 2)
						ContantsUtil.VAILD_STATUS_TEXT = "未通过" ;
				}
				
				// Refreshes whichever center fragment matches the app type, through its static
				// loginView.
				if(isUserApp())
					UserCenterFragment.loginView();
				else
					CourierCenterFragment.loginView();
				
				// A non-null activityCls means another screen is waiting for login. A verified
				// account opens that screen and clears it; an unverified one finishes this screen
				// with a toast. With no waiting screen, the dialog is shown.
				if(ContantsUtil.activityCls != null){
					if(ContantsUtil.VAILD_STATUS){
						startActivity(null, ContantsUtil.activityCls);
						finishSimple();
						ContantsUtil.activityCls = null;
					}else{
						context.finish();
						context.showToast(res.getString(R.string.account_not_vaild_text));
					}
				}else{
					dialog.show();
				}
				 // Drops the stored gesture password when the phone recorded under
				 // "GESTURE_ID_FLAG" is not this phone.
				 if(!CheckUtil.checkEquels(ContantsUtil.userPhone, preference.getString("GESTURE_ID_FLAG")))
			 			preference.remove("GESTURE_PWD");
			}
		});
	}

	/**
	 * Clears any old code first, then applies the same three phone checks as resetPwd.
	 */
	private void getCaptcha() {
		capton.setText("");
		if (CheckUtil.isNull(phone.getText())) {
			errorTips.setText("手机号码不能为空");
			return;
		}
		if (!CheckUtil.checkNumber(phone.getText())) {
			errorTips.setText("请输入正确的手机号码");
			return;
		}
		if (!phone.getText().toString().trim().startsWith("1")) {
			errorTips.setText("请输入正确的手机号码");
			return;
		}
		
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("phone", phone.getText().toString().trim());
		
		addSecRequest(params, ContantsUtil.SEND_CAPTCHA,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					// 60000 ms in total with a tick every 1000 ms; for example, 45000 ms left
					// shows "45秒" on the button.
					timeCount = new TimeCount(60000, 1000);
					timeCount.start();
					captchaDto = result.get(CaptchaDto.class);
				}else{
					showToast("获取验证码失败");
					// A failure can arrive before any timer was ever created, hence the null
					// check.
					if(timeCount != null)
						timeCount.cancel();
					capton.setText("");
					sendCode.setClickable(true);
					sendCode.setText(res.getString(R.string.check_passwd_toast));
				}
			}
		});
	}

	// 继承CountDownTimer 实现验证码重发倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendCode.setText("重新验证");
			sendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			sendCode.setClickable(false);
			sendCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	private TimeCount timeCount;

	/**
	 * Registers the push message id stored under "BAIDUID" with device type "0". The reply is
	 * parsed but not acted on.
	 */
	private void bindDevice() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", "0");
		params.put("messageId", Preference.instance(context).getString("BAIDUID"));
		addSecRequest(params, ContantsUtil.BAIDU_URL,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
				}
			}
		});
	}
	
}
