/*
 * Registers a courier's phone number: the user requests an SMS captcha, types the captcha and the
 * password twice, and presses register. getCaptcha asks the server to send a code, starts a
 * one-minute countdown on the send button and stores the returned CaptchaDto, whose salt is used
 * later. Pressing register runs local checks in registor, then a chain of server calls:
 * checkStatus, then validateCaptcha, then doRegistor, which forwards a LoginDto to
 * CourierRegistorAuthenticationActivity. Each step starts only from the previous one's success
 * callback. The fields captchaDto and timeCount are shared by these callbacks, and failures are
 * reported in errorTips.
 */
package com.evdevel.beeboxcourier.activity.user;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dto.CaptchaDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.LoginDto;
import com.evdevel.beeboxcourier.dto.VaildStatusDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主要功能: 快递员注册，填写手机号、验证码和密码
 */
public class CourierRegistorActivity extends BasicActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The ViewInject fields name layout views by id; every handler below reads the phone, captcha
     * and both passwords from these views and writes its messages to errorTips.
     */
    @ViewInject(id = R.id.user_name)
    private EditText userName;
    @ViewInject(id = R.id.user_pwd)
    private EditText user_pwd;
    @ViewInject(id = R.id.again_pwd)
    private EditText again_pwd;
    @ViewInject(id = R.id.next_step)
    private Button next_step;
    @ViewInject(id = R.id.errorTips)
    private TextView errorTips;
    @ViewInject(id = R.id.captcha)
    private EditText captcha;
    @ViewInject(id = R.id.registor)
    private Button registor;
    @ViewInject(id = R.id.agree)
    private CheckBox agree;
    @ViewInject(id = R.id.qiyue)
    private TextView qiyue;
    private AlertDialog alert;
    /**
     * Countdown that drives the send-captcha button; it is replaced on each successful send and
     * cancelled in onDestroy so ticks stop touching the views once the activity ends.
     */
    private TimeCount timeCount;
    /**
     * Set from the SEND_CAPTCHA response; its salt is sent to captcha validation and copied into
     * the LoginDto, so validateCaptcha refuses to run until a captcha has been requested.
     */
    private CaptchaDto captchaDto;
    private Resources res;
    public String TAG = "CourierRegistorActivity_TAG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_registor_layout);
        res = getResources();
        initTitleBar("");
        initActivity();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When opened for re-verification, the phone comes from the extras and is locked, so
            // only the captcha and passwords are entered.
            if (bundle.getBoolean("reVerification", false)){
                String userPhone = bundle.getString("userPhone");
                userName.setText(userPhone);

                userName.setEnabled(false);

                captcha.requestFocus();
            }
        }
    }

    private void initActivity() {
        registor.setOnClickListener(this);
        next_step.setOnClickListener(this);
        qiyue.setOnClickListener(this);
        agree.setOnCheckedChangeListener(this);
        alert = new AlertDialog(context, "该用户已经被注册，是否直接登录");
        alert.setCallBack(new AlertDialog.CallBack() {
            @Override
            public void cancel() {
            }

            // Confirming opens LoginActivity with the typed phone passed under the key phone.
            @Override
            public void callBack() {
                Bundle bundle = new Bundle();
                bundle.putString("phone", userName.getText() + "");
                startActivity(bundle, LoginActivity.class);
            }
        });
        getKey();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registor:// 先验证手机号码
                registor();
                break;
            case R.id.next_step:// 获取验证码
                getCaptcha();
                break;
            // Opens the registration agreement in WebActivity with the title, URL and source page;
            // fromServer is set only when the URL is not a bundled android_asset page.
            case R.id.qiyue: {
                String url = ContantsUtil.QIYUE_REGISTER;
                Bundle bundle = new Bundle();
                bundle.putString("title", res.getString(R.string.register_qiyue_title));
                bundle.putString("content", url);
                bundle.putInt("from", ContantsUtil.REGISTER_PAGE);
                if (!url.contains("android_asset")) {
                    bundle.putBoolean("fromServer", true);
                }
                startActivity(bundle, WebActivity.class);

            }
            break;
        }

    }

    @Override
    protected void onResume() {
        // The captcha field is cleared each time the activity returns to the foreground, so a code
        // must be typed again after leaving the page.
        captcha.setText("");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Local checks run in order and stop at the first failure, leaving one message in errorTips:
     * the phone must be non-empty, pass checkNumber and start with 1; both password fields must be
     * filled, pass checkLength with bounds 5 and 15, and match. Only when every check passes does
     * the server chain start in checkStatus.
     */
    private void registor() {
        if (CheckUtil.isNull(userName.getText())) {
            errorTips.setText("手机号码不能为空");
        } else if (!CheckUtil.checkNumber(userName.getText())) {
            errorTips.setText("请输入正确的手机号码");
        } else if (!userName.getText().toString().trim().startsWith("1")) {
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
            checkStatus();
        }
    }

    /**
     * 执行注册
     */
    private void doRegistor() {
        if (CheckUtil.isNull(userName.getText())) {
            errorTips.setText("手机号码不能为空");
        } else if (!CheckUtil.checkNumber(userName.getText())) {
            errorTips.setText("请输入正确的手机号码");
        } else if (!userName.getText().toString().trim().startsWith("1")) {
            errorTips.setText("请输入正确的手机号码");
        } else if (CheckUtil.isNull(captcha.getText())) {
            errorTips.setText("验证码不能为空");
        } else if (CheckUtil.isNull(user_pwd.getText()) || CheckUtil.isNull(again_pwd.getText())) {
            errorTips.setText("请输入密码");
        } else if (!CheckUtil.checkEquels(user_pwd.getText(), again_pwd.getText())) {
            errorTips.setText("前后密码不一致");
        } else {
            // Reached from the success branch of validateCaptcha; it packs the trimmed phone,
            // captcha and password with the salt from the captcha request, and hands them on with
            // FirstProfile set to true.
            LoginDto loginDto = new LoginDto();
            loginDto.phone = userName.getText().toString().trim();
            loginDto.captcha = captcha.getText().toString().trim();
            loginDto.password = user_pwd.getText().toString().trim();
            loginDto.salt = captchaDto.salt;
            Bundle bundle = new Bundle();
            bundle.putBoolean("FirstProfile", true);
            bundle.putSerializable("LoginDto", loginDto);
            startActivity(bundle, CourierRegistorAuthenticationActivity.class);
        }
    }

    /**
     * 验证验证码
     */
    private void validateCaptcha() {
        if (CheckUtil.isNull(captcha.getText())) {
            errorTips.setText("验证码不能为空");
        } else if (captchaDto == null || CheckUtil.isNull(captchaDto.salt)) {
            errorTips.setText("请重新获取验证码");
        } else {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("captcha", captcha.getText().toString().trim());
            params.put("salt", captchaDto.salt);
            params.put("phone", userName.getText().toString().trim());
            addSecRequest(params, ContantsUtil.VALIDATE_CAPTCHA,
                    new Response.Listener<JsonResult>() {
                        @Override
                        public void onResponse(JsonResult jsonResult) {
                            CommentResult result = jsonResult.get(CommentResult.class);
                            if (result.checkStatusOk()) {
                                // 直接注册
                                doRegistor();
                            } else {
                                // On a rejected captcha the countdown is stopped, the captcha
                                // cleared and the send button re-enabled, so a fresh code can be
                                // requested at once; the server message is shown when one is
                                // given.
                                timeCount.cancel();
                                captcha.setText("");
                                if (CheckUtil.isNull(result.message)) {
                                    errorTips.setText("验证短信验证码失败");
                                } else {
                                    errorTips.setText(result.message);
                                }
                                next_step.setClickable(true);
                                next_step.setText(res.getString(R.string.check_passwd_toast));
                            }
                        }
                    });
        }
    }

    /**
     * 查询是否注册
     */
    private void checkRegistered() {
        if (CheckUtil.isNull(userName.getText())) {
            errorTips.setText("手机号码不能为空");
        } else if (!CheckUtil.checkNumber(userName.getText())) {
            errorTips.setText("请输入正确的手机号码");
        } else if (!userName.getText().toString().trim().startsWith("1")) {
            errorTips.setText("请输入正确的手机号码");
        } else {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("phone", userName.getText().toString().trim());
            addSecRequest(params, ContantsUtil.CHECK_REGISTERED,
                    new Response.Listener<JsonResult>() {
                        @Override
                        public void onResponse(JsonResult jsonResult) {
                            CommentResult result = jsonResult.get(CommentResult.class);
                            // A successful status from CHECK_REGISTERED means the phone is already
                            // taken, so the captcha flow is reset; any other result continues to
                            // checkStatus.
                            if (result.checkStatusOk()) {
                                timeCount.cancel();
                                errorTips.setText("手机号已经注册");
                                captcha.setText("");
                                next_step.setClickable(true);
                                next_step.setText(res.getString(R.string.check_passwd_toast));
                            } else
                                checkStatus();
                        }
                    });
        }
    }

    /**
     * The phone goes through the same three checks as in registor before SEND_CAPTCHA is asked to
     * send a code.
     */
    private void getCaptcha() {
        if (CheckUtil.isNull(userName.getText())) {
            errorTips.setText("手机号码不能为空");
        } else if (!CheckUtil.checkNumber(userName.getText())) {
            errorTips.setText("请输入正确的手机号码");
        } else if (!userName.getText().toString().trim().startsWith("1")) {
            errorTips.setText("请输入正确的手机号码");
        } else {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("phone", userName.getText().toString().trim());
            addSecRequest(params, ContantsUtil.SEND_CAPTCHA,
                    new Response.Listener<JsonResult>() {
                        @Override
                        public void onResponse(JsonResult jsonResult) {
                            CommentResult result = jsonResult.get(CommentResult.class);
                            if (result.checkStatusOk()) {
                                // Any running countdown is cancelled before a new one starts, so
                                // two timers never write to next_step; 60000 ms in 1000 ms steps
                                // gives one tick per second for a minute.
                                if (timeCount != null) {
                                    timeCount.cancel();
                                }
                                timeCount = new TimeCount(60000, 1000);//60秒，1秒
                                timeCount.start();
                                // Each successful send replaces captchaDto, so validation always
                                // uses the salt of the latest code.
                                captchaDto = result.get(CaptchaDto.class);
                            } else {
                                if (CheckUtil.isNull(result.message)) {
                                    errorTips.setText("获取验证码失败");
                                } else {
                                    errorTips.setText(result.message);
                                }
                            }
                        }
                    });
        }
    }

    private void checkStatus() {
        if (CheckUtil.isNull(userName.getText())) {
            errorTips.setText("手机号码不能为空");
        } else if (!CheckUtil.checkNumber(userName.getText())) {
            errorTips.setText("请输入正确的手机号码");
        } else if (!userName.getText().toString().trim().startsWith("1")) {
            errorTips.setText("请输入正确的手机号码");
        } else {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("phone", userName.getText().toString().trim());
            context.addSecRequest(params, ContantsUtil.CHECK_STATUS,
                    new Response.Listener<JsonResult>() {
                        @Override
                        public void onResponse(JsonResult jsonResult) {
                            CommentResult result = jsonResult.get(CommentResult.class);
                            if (result.checkStatusOk()) {
                                // Status 0, 1 and 2 all count as an existing account: the
                                // countdown stops and the captcha must be requested again. Status
                                // 4 is the only value that goes on to captcha validation, and any
                                // other status shows 注册失败.
                                VaildStatusDto vaildDto = result.get(VaildStatusDto.class);
                                if (vaildDto.status == 1 || vaildDto.status == 0 || vaildDto.status == 2) {
                                    if (timeCount != null) {
                                        timeCount.cancel();
                                    }
                                    errorTips.setText("该手机号已经注册");
                                    captcha.setText("");
                                    next_step.setClickable(true);
                                    next_step.setText(res.getString(R.string.check_passwd_toast));
                                } else if (vaildDto.status == 4) {
                                    // 验证验证码
                                    validateCaptcha();
                                } else {
                                    errorTips.setText("注册失败");
                                }
                            } else if (CheckUtil.isNull(result.message)) {
                                errorTips.setText("注册失败");
                            } else {
                                errorTips.setText(result.message);
                            }
                        }
                    });
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The register button responds only while the agreement box is checked; the yellow or gray
        // background shows which state it is in.
        if (isChecked) {
            registor.setBackgroundResource(R.drawable.background_textview_yellow);
            registor.setClickable(true);
        } else {
            registor.setBackgroundResource(R.drawable.background_textview_gray);
            registor.setClickable(false);
        }
    }

    /**
     * While counting, the send button is unclickable and shows whole seconds left (42500 ms shows
     * 42秒); when done it is re-enabled and labelled 重新验证.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            next_step.setText("重新验证");
            next_step.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            next_step.setClickable(false);
            next_step.setText(
                    millisUntilFinished / 1000 + "秒");
        }
    }
}
