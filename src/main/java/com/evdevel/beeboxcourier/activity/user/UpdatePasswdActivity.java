/*
 * Change-password screen for a logged-in user: updatePwd validates the old, new and confirmation
 * fields, then doUpdatePasswd sends the old and new passwords. Success closes the screen, and
 * failure shows the server's message or a default text.
 */
package com.evdevel.beeboxcourier.activity.user;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 功能：修改密码 
 *
 */
public class UpdatePasswdActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id = R.id.old_user_passwd)
	private EditText old_user_passwd;
	@ViewInject(id = R.id.new_user_passwd)
	private EditText new_user_passwd;
	@ViewInject(id = R.id.confir_password)
	private EditText conpassword;
	@ViewInject(id = R.id.errorTips)
	private TextView errorTips;

	@ViewInject(id = R.id.submit)
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_passwd);
		initTitleBar("");
		initActivity();
	}

	private void initActivity() {
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.submit:
				updatePwd();
				break;
		}
	}

	/**
	 * The checks stop at the first failure: any field empty, then the new password's length, then
	 * new equal to old, then confirmation mismatch. For example, old "abc12" and new "abc12" is
	 * rejected with "新旧密码不能一致". Only the new password's length is checked.
	 */
	private void updatePwd() {
		if (CheckUtil.isNull(old_user_passwd.getText())
				||CheckUtil.isNull(new_user_passwd.getText())||CheckUtil.isNull(conpassword.getText())) {
			errorTips.setText("密码不能为空");
			return;
		}
		if (!CheckUtil.checkLength(new_user_passwd.getText(), 5, 15)) {
			errorTips.setText("密码长度为5至15位");
			return;
		}
		if (CheckUtil.checkEquels(old_user_passwd.getText(),new_user_passwd.getText())) {
			errorTips.setText("新旧密码不能一致");
			return;
		}
		if (!CheckUtil.checkEquels(new_user_passwd.getText(), conpassword.getText())) {
			errorTips.setText("前后密码不一致");
			return;
		}
		
		doUpdatePasswd();
	}

	private void doUpdatePasswd() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Values are trimmed here, while the local checks ran on the untrimmed field text.
		params.put("oldPassword", old_user_passwd.getText().toString().trim());
		params.put("newPassword", new_user_passwd.getText().toString().trim());
		
		// The spinner is dismissed first thing in the reply handler, on both outcomes.
		loading.show();
		addSecRequest(params, ContantsUtil.UPDATE_PASSWORD,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					finish();
					showToast("修改密码成功");
				}else{
					// The server's message is preferred; the fixed text is used only when the
					// message is empty.
					if(!CheckUtil.isNull(result.message))
						errorTips.setText(result.message);
					else
						errorTips.setText("修改密码失败");
				}
			}
		});
	}

}
