/*
 * User center screen that switches between a logged-out layout and a logged-in layout with the
 * account's verification state. The views and resources live in static fields, so the static
 * loginView and unLoginView can refresh the screen from other screens, for example after a
 * password reset. initView picks the layout from ContantsUtil.userPhone: no phone shows the
 * logged-out view, otherwise checkStatus queries the server and then calls loginView. Logging out
 * clears the in-memory and stored credentials, switches the view, then notifies the server.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.mail.ContactListActivity;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 功能：用户中心
 *
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener{
	@ViewInject(id = R.id.fav_terminal)
	private RelativeLayout favTerminal;
	@ViewInject(id = R.id.registor)
	private Button regBtn;
	@ViewInject(id = R.id.recipient_manager)
	private RelativeLayout recipient_manager;
	@ViewInject(id = R.id.sender_manager)
	private RelativeLayout sender_manager;
	@ViewInject(id = R.id.update_password)
	private RelativeLayout updatePasswd;
	@ViewInject(id = R.id.login)
	private Button loginBtn;
	@ViewInject(id = R.id.login_already)
	private LinearLayout loginLayout;
	@ViewInject(id = R.id.exit_login)
	private Button exitLogin;
	/**
	 * Static so the static view methods can reach them without an instance.
	 */
	@ViewInject(id = R.id.un_login)
	private static RelativeLayout unLogin;
	@ViewInject(id = R.id.un_profile)
	private static LinearLayout unProfile;
	@ViewInject(id = R.id.has_profile)
	private static LinearLayout hasProfile;
	@ViewInject(id = R.id.login_already)
	private static LinearLayout login_already;
	@ViewInject(id = R.id.user_profile_status_tv)
	private static TextView profileStatusTv;
	@ViewInject(id = R.id.user_bind_phone_tv)
	private static TextView userBindTv;
	@ViewInject(id = R.id.user_profile_status_btn)
	private static Button profileStatusBtn;
	private boolean oncreate = false;
	private Preference preference;
	/**
	 * Set in onCreate. loginView and unLoginView read it, so they need a fragment to have been
	 * created first.
	 */
	private static Resources res;
	/**
	 * 寄件人列表的请求Code
	 */
	private final int senderRequestCode = 1000;
	/**
	 * 收件人列表的请求Code
	 */
	private final int addresseeRequestCode = 2000;
	
	/**
	 * Returns a new fragment on every call.
	 */
	public static UserCenterFragment getInstance(){
		return new UserCenterFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = Preference.instance(context);
		res = getActivity().getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_layout, container,
				false);
		fieldView(view);
		initView(view);
		return view;
	}

	private void initView(View view) {
		updatePasswd.setOnClickListener(this);
    	sender_manager.setOnClickListener(this);
    	recipient_manager.setOnClickListener(this);
    	favTerminal.setOnClickListener(this);
    	regBtn.setOnClickListener(this);
    	loginBtn.setOnClickListener(this);
    	exitLogin.setOnClickListener(this);
    	
    	// Decides the first layout shown: no stored phone means logged out, otherwise the server
    	// check finishes by calling loginView.
    	if(CheckUtil.isNull(ContantsUtil.userPhone))
    		unLoginView();
    	else
    		checkStatus();
		}


	@SuppressLint("NewApi")
	public static void loginView() {
		// Does nothing until the views have been set, so calls made before the fragment exists are
		// ignored.
		if(unLogin != null){
			unLogin.setVisibility(View.GONE);
			login_already.setVisibility(View.VISIBLE);
			// A full-width space separates the label from the phone number.
			userBindTv.setText(res.getString(R.string.user_bind)+"　"+ContantsUtil.userPhone);
			
			// Unverified accounts get the pending-review panel and an orange button; verified ones
			// get the profile panel and a red button.
			if(!ContantsUtil.VAILD_STATUS){
				unProfile.setVisibility(View.VISIBLE);
				hasProfile.setVisibility(View.GONE);
				profileStatusTv.setText(profileStatusTv.getText()+res.getString(R.string.audit_text));
				profileStatusBtn.setText(res.getString(R.string.audit_text));
				profileStatusBtn.setBackground(res.getDrawable(R.drawable.button_bg_orange));
			}
			else{
				unProfile.setVisibility(View.GONE);
				hasProfile.setVisibility(View.VISIBLE);
				profileStatusTv.setText(profileStatusTv.getText()+res.getString(R.string.has_verified_text));
				profileStatusBtn.setText(res.getString(R.string.has_verified_text));
				profileStatusBtn.setBackground(res.getDrawable(R.drawable.button_bg_red));
			}
				
		}
	}
	
	public static void unLoginView() {
		if(unLogin != null){
			userBindTv.setText(res.getString(R.string.user_bind));
			unLogin.setVisibility(View.VISIBLE);
			login_already.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.registor:
				context.startActivity(null,RegistorActivity.class);
				break;
			case R.id.update_password:
				context.startActivity(null, UpdatePasswdActivity.class);
				break;
			case R.id.exit_login:
				// Clears every session field in memory and the stored phone, password, session and
				// key entries before switching to the logged-out view and calling the server
				// logout.
				ContantsUtil.userPhone = null;
				ContantsUtil.userPassword = null;
				preference.remove("user_phone");
				preference.remove("user_passsword");
				preference.remove("session_id");
				preference.remove("key_id");
				ContantsUtil.securiteKey = null;
				ContantsUtil.securiteStr = null;
				ContantsUtil.sessionId = null;
				ContantsUtil.VAILD_STATUS = false;
				unLoginView();
				logout();
				break;
			case R.id.login:
				context.startActivity(null, LoginActivity.class);
				break;
			case R.id.sender_manager:{
				// The "RequestCode" extra (1 for senders, 2 for recipients) is separate from the
				// result request codes 1000 and 2000 used to start the list.
				Bundle bundle = new Bundle();
				bundle.putInt("RequestCode", 1);
				bundle.putBoolean("itemClick", true);
				bundle.putBoolean("ManagerIn", true);
				bundle.putString("title", res.getString(R.string.sender_list_text));
				context.startForResult(bundle,senderRequestCode, ContactListActivity.class);
				break;
			}
			case R.id.recipient_manager:{
				Bundle bundle = new Bundle();
				bundle.putInt("RequestCode", 2);
				bundle.putBoolean("itemClick", true);
				bundle.putBoolean("ManagerIn", true);
				bundle.putString("title", res.getString(R.string.recipient_list_text));
				context.startForResult(bundle,addresseeRequestCode, ContactListActivity.class);
				break;
			}
			case R.id.fav_terminal:
				context.startActivity(null, FavManagerActivity.class);
				break;
		}
	}
	
	/**
	 * Sends an empty parameter map; the reply is parsed but not acted on.
	 */
	private void logout(){
		Map<String, Object> params = new HashMap<String, Object>();
		
		context.addSecRequest(params, ContantsUtil.LOGOUT,  new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					
				}
			}
		});
	}
	/**
	 * Only a successful reply sets VAILD_STATUS to true. loginView runs whatever the result, so a
	 * failed check shows the logged-in layout with the flag unchanged.
	 */
	private void checkStatus() {
		if(!CheckUtil.isNull(ContantsUtil.userPhone)){
			context.loading.show();
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("phone", ContantsUtil.userPhone);
			context.addSecRequest(params, ContantsUtil.CHECK_STATUS,  new Response.Listener<JsonResult>() {
	
				@Override
				public void onResponse(JsonResult response) {
					context.loading.dismiss();
					CommentResult result = response.get(CommentResult.class);
					if(result.checkStatusOk()){
						ContantsUtil.VAILD_STATUS = true;
					}
					
					UserCenterFragment.loginView();
				}
			});
		}
	}

}
