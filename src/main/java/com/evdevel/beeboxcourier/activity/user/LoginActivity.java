/*
 * Runs the login screen: it checks the phone and password fields, sends them in a secured LOGIN
 * request and, on success, saves the returned key and the credentials and binds the device. With
 * loginFlag 1 it then opens MainActivity. Otherwise it refreshes the user or courier center
 * fragment and runs checkStatus. On an OK status, checkStatus either passes a pending target
 * screen (ContantsUtil.activityCls) to checkPermission or shows a page-selection dialog.
 * checkPermission matches the server's role ids against the target's simple name. The static
 * instance, ct and res are set in onCreate and are read later by the request callbacks.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxActivity;
import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.activity.index.waitting.WaittingMailActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.FitGestureActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.LoginGestureActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.PageSelectForLoginDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.KeyDto;
import com.evdevel.beeboxcourier.dto.PermissionDto;
import com.evdevel.beeboxcourier.dto.VaildStatusDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.RSAUtils;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BasicActivity implements View.OnClickListener{

	/**
	 * Points at the most recently created login screen; it is set in onCreate and never cleared in
	 * this class.
	 */
	public static BasicActivity instance;
	/**
	 * Static copy of the context; checkStatus sends its request through it.
	 */
	private static BasicActivity ct;
	/**
	 * Static copy of the resources; checkPermission reads its "account not valid" toast text from
	 * it.
	 */
	private static Resources res;

	@ViewInject(id = R.id.user_name)
	private EditText userName;

	@ViewInject(id = R.id.user_passwd)
	private EditText userPasswd;

	@ViewInject(id = R.id.login_btn)
	private Button loginBtn;

	@ViewInject(id = R.id.reset_btn)
	private TextView resetBtn;

	@ViewInject(id = R.id.errorTips)
	private TextView errorTips;

	private PageSelectForLoginDialog dialog;

	/**
	 * Stays 0 unless the launching intent carries loginFlag. With 1, the back button is hidden and
	 * a successful login goes straight to MainActivity instead of the status check. The value is
	 * also forwarded to the registration screens.
	 */
	private int loginFlag = 0;


	private Preference preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);

		preference = Preference.instance(context);

		res = getResources();
		ct = context;
		instance = this;
		initBackTitle("用户登录");

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Bundle.getInt returns 0 when the key is absent, so extras without loginFlag behave
			// like the default.
			loginFlag = bundle.getInt("loginFlag");
			if(loginFlag == 1){
				backBtn.setVisibility(View.GONE);
			}
		}

		initActivity();
	}

	private void initActivity(){

		// Built once here; checkStatus shows it when no target screen is pending.
		dialog = new PageSelectForLoginDialog(context);

		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("注册");
		rightBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);

		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit to the phone field, including a setText from code, empties the password
				// field, so a password is never submitted with a number typed after it.
				userPasswd.setText("");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_backBtn:
			finish();
			break;

		case R.id.titlebar_rightBtn:
			// Opens the user or the courier registration screen depending on isUserApp, passes
			// loginFlag on, and closes this screen.
			if(isUserApp()){
				Bundle bundle = new Bundle();
				bundle.putInt("loginFlag", loginFlag);
				startActivity(bundle, RegistorActivity.class);
			}else{
				Bundle bundle = new Bundle();
				bundle.putInt("loginFlag", loginFlag);
				startActivity(bundle, CourierRegistorActivity.class);
			}
			this.finishSimple();;
			break;

		case R.id.login_btn:
			author();
			break;
		// Password reset opens with no extras and likewise closes the login screen.
		case R.id.reset_btn:
			startActivity(null, ResetPasswdActivity.class);
			this.finishSimple();
			break;


		default:
			break;
		}

	}

	/**
	 * Checks run in order (empty phone, malformed number, empty password), and only the first
	 * failure is written to errorTips. When all pass, the trimmed phone and password go to LOGIN
	 * and the loading dialog stays up until the response arrives.
	 */
	private void author(){
		if (CheckUtil.isNull(userName.getText())) {
			errorTips.setText("手机号码不能为空");
		}else if(!CheckUtil.checkNumber(userName.getText())){
			errorTips.setText("请输入正确的手机号码");
		}else if (CheckUtil.isNull(userPasswd.getText())) {
			errorTips.setText("密码不能为空");
		}else{
			loading.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", userName.getText().toString().trim());
			params.put("password", userPasswd.getText().toString().trim());

			addSecRequest(params, ContantsUtil.LOGIN, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult response) {
					loading.dismiss();
					// A response with empty data gets the generic "login failed" toast without
					// looking at a status.
					if (!CheckUtil.isNull(response.data)) {
						CommentResult result = response.get(CommentResult.class);
						if (result.checkStatusOk()) {
							KeyDto keyDto = result.get(KeyDto.class);
							// The key is stored before bindDevice and checkStatus send their own
							// secured requests.
							saveKeyDto(keyDto);
							// The static userPhone set here is what checkStatus sends and what
							// startQuickLoginActivity uses to look up the gesture.
							ContantsUtil.userPhone = userName.getText().toString().trim();
							ContantsUtil.userPassword = userPasswd.getText().toString().trim();

							//保存手机号码和密码
							preference.putString("user_phone", ContantsUtil.userPhone);
							preference.putString("user_passsword", ContantsUtil.userPassword);
							// 绑定设备id
							bindDevice();
							// loginFlag 1 skips both the fragment refresh and the status check.
							if(loginFlag == 1){
								startActivity(null, MainActivity.class);
								finishSimple();
							}else{
								if(isUserApp()){
									UserCenterFragment.loginView();
								}else{
									CourierCenterFragment.loginView();
								}
								//进行认证检查
								checkStatus();
							}

						} else {
							// The server's message is preferred; an empty one falls back to "login
							// failed".
							if(CheckUtil.isNull(result.message)){
								showToast("登录失败");
							}else{
								showToast(result.message);
							}
						}
					} else {
						showToast("登录失败");
					}
				}
			});

		}
	}

	/**
	 * Sends only the stored phone. On a status that is not OK, the loading dialog is dismissed and
	 * nothing else happens.
	 */
	@SuppressLint("NewApi")
	private void checkStatus(){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("phone", ContantsUtil.userPhone);

		loading.show();
		ct.addSecRequest(params, ContantsUtil.CHECK_STATUS, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					//如果有跳转，则在跳转完成后将此activity finish
					if(ContantsUtil.activityCls != null){
						// The pending target is cleared right after use so a later login does not
						// reopen it, and this screen closes after the jump.
						checkPermission(result, ContantsUtil.activityCls);
						ContantsUtil.activityCls = null;
						finishSimple();
					}else{
						dialog.show();
					}
					// Example: if GESTURE_ID_FLAG holds a different phone than the one just logged
					// in, the stored GESTURE_PWD map is removed. The check runs whether or not a
					// target was pending.
					if(!CheckUtil.checkEquels(ContantsUtil.userPhone, preference.getString("GESTURE_ID_FLAG"))){
						preference.remove("GESTURE_PWD");
					}
				}
			}
		});
	}

	/**
	 * 权限验证
	 */
	protected void checkPermission(CommentResult result,Class<BasicActivity> activityCls) {

		// Set only when a role/screen pair matches; if it stays false, the "not valid" toast is
		// shown.
		boolean hasPermissonToStart = false;

		// The settings tab's gesture row needs a login only, no role; without a type the gesture
		// screen sets or resets as the stored gesture requires.
		if(CheckUtil.checkEquels(activityCls.getSimpleName(), "FitGestureActivity")){
			// FitGestureActivity opens without a type extra and without any status or role check.
			startActivity(null, FitGestureActivity.class);
			return;
		}
		if(result.checkStatusOk()){
			VaildStatusDto vaildDto = result.get(VaildStatusDto.class);
			if(!CheckUtil.isNull(vaildDto)){
				// Status 1 marks the account verified, then walks the permission list. The first
				// entry whose role id matches the target screen starts it and ends the loop.
				// Statuses 0 and 2 only set the status text and show the toast, and any other
				// value does nothing.
				if(vaildDto.status == 1){
					ContantsUtil.VAILD_STATUS = true;
					ContantsUtil.VAILD_STATUS_TEXT = "已实名验证";
					List<PermissionDto> list = vaildDto.data;
					for(PermissionDto dto : list){
						Log.e("LoginActivity", "dto.roleId = " + dto.roleId + "; activityCls = " + activityCls.getCanonicalName() + "; activityCls = " + activityCls.getSimpleName());
						if(CheckUtil.checkEquels(dto.roleId, "101") && CheckUtil.checkEquels(activityCls.getSimpleName(), "WaittingMailActivity")){
							startWaittingMailActivity();
							hasPermissonToStart = true;
							break;
						}
						if(CheckUtil.checkEquels(dto.roleId, "102") && CheckUtil.checkEquels(activityCls.getSimpleName(), "BookBeeboxActivity")){
							// Role 102 and role 107 both lead to BookBeeboxActivity, with index 0
							// and 1 respectively. If both are in the list, whichever comes first
							// decides the index.
							startRentBeeboxActivity(0);
							hasPermissonToStart = true;
							break;
						}
						if(CheckUtil.checkEquels(dto.roleId, "103") && CheckUtil.checkEquels(activityCls.getSimpleName(), "LoginGestureActivity")){
							startQuickLoginActivity();
							hasPermissonToStart = true;
							break;
						}
						if(CheckUtil.checkEquels(dto.roleId, "104") && CheckUtil.checkEquels(activityCls.getSimpleName(), "StatisticsActivity")){
							startSatisticsActivity();
							hasPermissonToStart = true;
							break;
						}
						if(CheckUtil.checkEquels(dto.roleId, "105") && CheckUtil.checkEquels(activityCls.getSimpleName(), "IntegralActivity")){
							startIntegralActivity();
							hasPermissonToStart = true;
							break;
						}
						if(CheckUtil.checkEquels(dto.roleId, "106") && CheckUtil.checkEquels(activityCls.getSimpleName(), "MapShowActivity")){
							startSurroundActivity();
							hasPermissonToStart = true;
							break;
						}
						if(CheckUtil.checkEquels(dto.roleId, "107") && CheckUtil.checkEquels(activityCls.getSimpleName(), "BookBeeboxActivity")){
							startRentBeeboxActivity(1);
							hasPermissonToStart = true;
							break;
						}
					}
					if(!hasPermissonToStart){
						context.showToast(res.getString(R.string.account_not_vaild_text));
					}
				} else if(vaildDto.status == 0){
					ContantsUtil.VAILD_STATUS_TEXT = "待审核";
					context.showToast(res.getString(R.string.account_not_vaild_text));
				}else if(vaildDto.status == 2){
					ContantsUtil.VAILD_STATUS_TEXT = "未通过";
					context.showToast(res.getString(R.string.account_not_vaild_text));
				}
			}
		}
	}

	/**
	 * 周边
	 */
	protected  void startSurroundActivity(){
		Bundle mapBundle = new Bundle();
		// The map screen receives BEEBOX_GPS under the "activity" key.
		mapBundle.putInt("activity", ContantsUtil.BEEBOX_GPS);
		startActivity(mapBundle,MapShowActivity.class);
	}

	/**
	 * 使用积分跳转
	 */
	protected  void startIntegralActivity() {
		startActivity(null,IntegralActivity.class);
	}

	/**
	 * 统计
	 */
	protected  void startSatisticsActivity() {
		startActivity(null,StatisticsActivity.class);
	}

	/**
	 * 手势登录，未设置手势时先跳转到设置页
	 */
	protected void startQuickLoginActivity() {
		// GESTURE_PWD holds a JSON map from phone number to gesture. A null parse result becomes
		// an empty map, so the lookup below yields null instead of throwing.
		String gesturePwd = preference.getString( "GESTURE_PWD");
		Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>(){});
		if(keyMap == null){
			keyMap = new HashMap<String, String>();
		}
		String userGesturePwd = keyMap.get(ContantsUtil.userPhone);

		// With no gesture for the current phone, the user is sent to set one (type 1). Otherwise
		// the gesture login screen opens.
		if(CheckUtil.isNull(userGesturePwd)){
			context.showToast("请先设置手势密码");
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			context.startActivity(bundle, FitGestureActivity.class);
		}else{
			//如果已经设置手势，跳转到手势登录页
			context.startActivity(null,LoginGestureActivity.class);
		}
	}

	/**
	 * Opens the booking screen with an "index" extra: checkPermission passes 0 for role 102 and 1
	 * for role 107.
	 */
	protected void startRentBeeboxActivity(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		startActivity(bundle,BookBeeboxActivity.class);
	}

	protected void startWaittingMailActivity() {
		startActivity(null,WaittingMailActivity.class);
	}

	/**
	 * 绑定设备
	 */
	private void bindDevice() {
		// Sends device "0" with the BAIDUID value stored in preferences. The response is parsed
		// but nothing is done with it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", "0");
		params.put("messageId", Preference.instance(context).getString("BAIDUID"));

		addSecRequest(params, ContantsUtil.BAIDU_URL, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {
				}
			}
		});
	}

	private void encode(){
		// Generates a fresh RSA key pair and turns the private exponent and public modulus into
		// hex strings. It encrypts the trimmed password with the modulus, logs the result, and
		// hands both keys to decode.
		Map<String, BigInteger> keys = RSAUtils.generateKey();
		String privateKey = keys.get("privateExponent").toString(16);
		String publicKey = keys.get("publicModulus").toString(16);

		byte[] enByte = RSAUtils.encrypt(userPasswd.getText().toString().trim(), publicKey);
		String encode = RSAUtils.getString(enByte);
		showLogError(encode);

		decode(enByte, publicKey, privateKey);
	}

	private void decode(byte[] enByte, String publicKey, String privateKey){
		String encrypted = RSAUtils.getString(enByte);
		showLogError(encrypted);

		byte[] deByte = null;
		try {
			// If decryption throws, deByte stays null and that null is still passed to getString
			// and logged.
			deByte = RSAUtils.decrypt(enByte, publicKey, privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String decode = RSAUtils.getString(deByte);
		showLogError(decode);
	}
}
