/*
 * Courier "me" page that shows either a logged-out layout with register and login buttons or a
 * logged-in layout with the bound phone and the account's verification state.
 * ContantsUtil.userPhone decides which layout is shown. The view fields and res are static, so the
 * static loginView and unLoginView can redraw the most recently built page from other screens.
 * loginView first draws from the cached ContantsUtil.VAILD_STATUS_TEXT, then checkStatus asks the
 * server and draws again. Server codes map 0 to pending, 1 to verified and 2 to rejected. Logout
 * clears both the ContantsUtil session fields and the stored preferences.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.VaildStatusDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CourierCenterFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Static so the static view methods can reach it; it holds the views of the last fragment that
	 * created its view, and it stays null until the first onCreateView.
	 */
	@ViewInject(id = R.id.un_login)
	private static RelativeLayout unLogin ;
	
	@ViewInject(id = R.id.registor)
	private Button regBtn ;
	@ViewInject(id = R.id.login)
	private Button loginBtn;
	
	@ViewInject(id = R.id.login_already)
	private static LinearLayout loginLayout ;
	@ViewInject(id = R.id.user_bind_phone_tv)
	private static TextView userBindTv ;

	@ViewInject(id = R.id.update_password)
	private RelativeLayout updatePasswd ;
	@ViewInject(id = R.id.my_post)
	private RelativeLayout myPost ;
	@ViewInject(id = R.id.my_integral)
	private RelativeLayout myIntegral ;
	
	@ViewInject(id = R.id.exit_login)
	private Button exitLogin ;
	private Preference preference ;
	
	@ViewInject(id = R.id.un_profile)
	private static LinearLayout unProfile ;
	@ViewInject(id = R.id.has_profile)
	private static LinearLayout hasProfile ;
	@ViewInject(id = R.id.account_state_btn)
	private static Button accountStateBtn ;
	@ViewInject(id = R.id.account_state_tv)
	private static TextView accountStateTv ;
	
	private boolean oncreate = false ;

	/**
	 * Set in onCreate and read by the static methods; the string lookups there rely on it already
	 * being set.
	 */
	private static Resources res ;
	
	public static CourierCenterFragment getInstance() {
		return new CourierCenterFragment();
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
		View view = inflater.inflate(R.layout.fragment_courier_layout, container, false);
		fieldView(view);
		// initView dereferences every annotated view field, so it has to run after fieldView has
		// had the chance to fill them from view.
		initView(view);
		return view;
	}

	private void initView(View view) {
		updatePasswd.setOnClickListener(this);
		myIntegral.setOnClickListener(this);
		myPost.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);		
		exitLogin.setOnClickListener(this);
		// The listener makes the text clickable; loginView and checkStatus then turn that off in
		// the pending and verified states, so clicks work only when rejected.
		accountStateTv.setOnClickListener(this);
		// A null or empty phone counts as logged out.
		if(CheckUtil.isNull(ContantsUtil.userPhone)){
			unLoginView();
		}else{//已登录
			loginView() ;
		}
	}
	
	/**
	 * Safe to call before any view exists: it then skips the redraw but still runs checkStatus,
	 * which refreshes the cached status. A VAILD_STATUS_TEXT that matches none of the three
	 * strings (for example null) leaves the status area as it was.
	 */
	public static void loginView() {
		if(unLogin != null){
			unLogin.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			userBindTv.setText(res.getString(R.string.user_bind) + ContantsUtil.userPhone);
			accountStateBtn.setText(ContantsUtil.VAILD_STATUS_TEXT);
			if(CheckUtil.checkEquels(ContantsUtil.VAILD_STATUS_TEXT, "待审核")){
				unProfile.setVisibility(View.VISIBLE);
				hasProfile.setVisibility(View.GONE);
				accountStateTv.setClickable(false);
				accountStateTv.setText(res.getString(R.string.valid_status_wait));
				accountStateBtn.setBackgroundResource(R.drawable.button_bg_blue);
			}else if(CheckUtil.checkEquels(ContantsUtil.VAILD_STATUS_TEXT, "未通过")){
				unProfile.setVisibility(View.VISIBLE);
				hasProfile.setVisibility(View.GONE);
				accountStateTv.setClickable(true);
				accountStateTv.setText(getClickableSpan());
				accountStateTv.setMovementMethod(LinkMovementMethod.getInstance());
				accountStateBtn.setBackgroundResource(R.drawable.button_bg_red);
			}else if(CheckUtil.checkEquels(ContantsUtil.VAILD_STATUS_TEXT, "已实名验证")){
				unProfile.setVisibility(View.GONE);
				hasProfile.setVisibility(View.VISIBLE);
				accountStateTv.setClickable(false);
				accountStateTv.setText(res.getString(R.string.valid_status_success));
				accountStateBtn.setBackgroundResource(R.drawable.button_bg_orange);
			}
		}
		// The cached text may be stale, so the server answer redraws the page again once it
		// arrives.
		checkStatus();
	}

	public static void unLoginView() {
		// As in loginView, a null unLogin means no view has been built yet (the me tab was never
		// opened, e.g. forgetting the gesture from the settings tab): there is nothing to update.
		if(unLogin == null){
			return;
		}
		// Resets the bind label to its bare prefix, without the phone number that loginView
		// appended.
		userBindTv.setText(res.getString(R.string.user_bind));
		unLogin.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
		case R.id.registor :
			// isUserApp decides which of the two registration screens opens.
			if(context.isUserApp()){
				context.startActivity(null, RegistorActivity.class);
			}else{
				context.startActivity(null, CourierRegistorActivity.class);
			}
			break ;
		case R.id.account_state_tv:
			Bundle bundle = new Bundle() ;
			bundle.putBoolean("FirstProfile", false);
			context.startActivity(bundle, CourierRegistorAuthenticationActivity.class);
			break;
		case R.id.update_password :
			context.startActivity(null, UpdatePasswdActivity.class);
			break ;
		case R.id.my_integral :
			// VAILD_STATUS becomes true only when checkStatus receives status 1, and it is reset
			// on logout, so integral and statistics stay locked until the account is verified.
			if(!ContantsUtil.VAILD_STATUS){
				context.showToast(res.getString(R.string.account_not_vaild_text));
			}else{
				context.startActivity(null, IntegralActivity.class);
			}
			break ;
		case R.id.my_post :
			if(!ContantsUtil.VAILD_STATUS){
				context.showToast(res.getString(R.string.account_not_vaild_text));
			}else{
				startActivity(null, StatisticsActivity.class);
			}
			break ;
		case R.id.exit_login :
			// Runs first, while sessionId and the security keys still hold the logged-in values
			// that are cleared below.
			logout() ;
			// Saves the phone under GESTURE_ID_FLAG before the next line nulls it; swapping the
			// two lines would store null.
			preference.putString("GESTURE_ID_FLAG", ContantsUtil.userPhone);
			ContantsUtil.userPhone = null ;
			preference.remove("user_phone");
			preference.remove("session_id");
			preference.remove("key_id");
			ContantsUtil.securiteKey = null ;
			ContantsUtil.securiteStr = null ;
			ContantsUtil.sessionId = null ;
			ContantsUtil.VAILD_STATUS = false ;
			ContantsUtil.VAILD_STATUS_TEXT = null ;
			unLoginView();
			break ;
		case R.id.login :
			context.startActivity(null, LoginActivity.class);
			break ;
					
		}
	}
	
	/**
	 * The reply is not acted on, so local logout goes ahead whatever the server answers.
	 */
	private void logout() {
		Map<String, Object> params = new HashMap<String, Object>();
		context.addSecRequest(params, ContantsUtil.LOGOUT, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					
				}
			}
		});
	}
	
	private static void checkStatus(){
		// With no phone there is no account to query, so no request is sent.
		if(!CheckUtil.isNull(ContantsUtil.userPhone)){
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("phone", ContantsUtil.userPhone);
			context.addSecRequest(params, ContantsUtil.CHECK_STATUS, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult response) {
					CommentResult result = response.get(CommentResult.class);
					if(result.checkStatusOk()){
						VaildStatusDto vaildDto = result.get(VaildStatusDto.class);
						// Codes outside 0 to 2 leave VAILD_STATUS_TEXT as it was; VAILD_STATUS is
						// only ever set to true here, never back to false.
						if(vaildDto.status == 1){
							ContantsUtil.VAILD_STATUS = true ;
							ContantsUtil.VAILD_STATUS_TEXT = "已实名验证";
						}else if(vaildDto.status == 0){
							ContantsUtil.VAILD_STATUS_TEXT= "待审核";
						}else if(vaildDto.status == 2){
							ContantsUtil.VAILD_STATUS_TEXT = "未通过" ;
						}
						// The cached status is updated even when no view exists; the redraw
						// happens only when one does.
						if(unLogin != null){
							unLogin.setVisibility(View.GONE);
							loginLayout.setVisibility(View.VISIBLE);
							userBindTv.setText(res.getString(R.string.user_bind) + ContantsUtil.userPhone);
							accountStateBtn.setText(ContantsUtil.VAILD_STATUS_TEXT);
							System.out.println("response.checkStatus() =" + ContantsUtil.VAILD_STATUS_TEXT);
							if(vaildDto.status == 0){
								unProfile.setVisibility(View.VISIBLE);
								hasProfile.setVisibility(View.GONE);
								accountStateTv.setClickable(false);
								accountStateTv.setText(res.getString(R.string.valid_status_wait));
								accountStateBtn.setBackgroundDrawable(res.getDrawable(R.drawable.button_bg_blue));
							}else if(vaildDto.status == 2){
								unProfile.setVisibility(View.VISIBLE);
								hasProfile.setVisibility(View.GONE);
								accountStateTv.setClickable(true);
								accountStateTv.setText(getClickableSpan());
								accountStateTv.setMovementMethod(LinkMovementMethod.getInstance());
								accountStateBtn.setBackgroundDrawable(res.getDrawable(R.drawable.button_bg_red));
							}else{
								unProfile.setVisibility(View.GONE);
								hasProfile.setVisibility(View.VISIBLE);
								accountStateTv.setClickable(false);
								accountStateTv.setText(res.getString(R.string.valid_status_success));
								accountStateBtn.setBackgroundDrawable(res.getDrawable(R.drawable.button_bg_orange));
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Builds the rejection text: the valid_status_lost string followed by a four-character link.
	 * The spans start at fixed offset 21, so they cover 21 to 25 only if that string is exactly 21
	 * characters long. If the whole text were shorter than 25, setSpan would throw
	 * IndexOutOfBoundsException.
	 */
	private static SpannableString getClickableSpan() {
		int lenght = 21;
		String linkStr = "重新提交" ;
		SpannableString spanStr = new SpannableString(res.getString(R.string.valid_status_lost) + linkStr);
		spanStr.setSpan(new UnderlineSpan(), lenght, lenght + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Clicking the link opens the same screen, with the same bundle, as a click on
		// accountStateTv itself.
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Bundle bundle = new Bundle() ;
				bundle.putBoolean("FirstProfile", false);
				context.startActivity(bundle, CourierRegistorAuthenticationActivity.class);
			}
			}
		// The clickable span only reacts to touches because the callers set LinkMovementMethod on
		// the TextView.
		; spanStr.setSpan(clickable, lenght, lenght + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		// The underline, click and colour spans share one range, so the link text looks like and
		// acts as a single link.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(res.getColor(R.color.main_color) ); 
		spanStr.setSpan(colorSpan, lenght, lenght + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr ;
	}
	
	private void get() {
		// The loading indicator is dismissed in the response listener, so it stays up until a
		// response is delivered.
		context.loading.show();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		context.addSecRequest(params, ContantsUtil.POSTMAN_GET, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				context.loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					
				}
			}
		});
	}
	
	
	/**
	 * Shows a hint toast, then opens courier registration with the current phone and the
	 * reVerification flag set to true.
	 */
	private void reVerification(){
		Bundle bundle = new Bundle() ;
		bundle.putString("userPhone", ContantsUtil.userPhone);
		bundle.putBoolean("reVerification", true);
		context.showToast(res.getString(R.string.re_verification_text));
		context.startActivity(bundle, CourierRegistorActivity.class);
	}
	

}
