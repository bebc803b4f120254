/*
 * Settings screen as a fragment, where each row click leads to checkUpdate, another screen, the
 * share dialog or the gesture-lock flow. Update state is cached in Preference under UPDATE_STATUS
 * and UPDATE_URL: initView shows a label from the flag, checkUpdate either reuses the stored URL
 * or asks the server and records the answer, and confirming the update dialog clears the flag
 * before opening the URL. The gesture row reads a JSON map of gesture passwords keyed by
 * ContantsUtil.userPhone to choose the mode FitGestureActivity opens in.
 */
package com.evdevel.beeboxcourier.activity.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.question.QuestionActivity;
import com.evdevel.beeboxcourier.activity.share.ShareDialog;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.FitGestureActivity;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.Issue;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.SystemUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class SetFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.update_value)
	private TextView updateValue;
	@ViewInject(id = R.id.get_version)
	private RelativeLayout checkUpdate;
	@ViewInject(id=R.id.about)
	private RelativeLayout aboutApp;
	private AlertDialog dialog; 
	@ViewInject(id=R.id.setTime)
	private RelativeLayout setTime;
	@ViewInject(id=R.id.setGesture)
	private RelativeLayout setGesture;
	@ViewInject(id=R.id.share)
	private RelativeLayout share;
	@ViewInject(id=R.id.question)
	private RelativeLayout question;
	private ShareDialog shareDialog;
	private Preference preference ;
	private boolean oncreate = false;
	/**
	 * Returns a new fragment on every call.
	 */
	public static SetFragment getInstance() {
		return new SetFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = Preference.instance(context);
		shareDialog = new ShareDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_layout, container,
				false);
		// initView calls setOnClickListener on the ViewInject fields, so it has to come after
		// fieldView has been given the inflated view.
		fieldView(view);
		initView(view);
		return view;
	}

	private void initView(View view) {
		backBtn = (ImageButton) view.findViewById(R.id.titlebar_backBtn);
		titleView = (TextView) view.findViewById(R.id.titlebar_tv);
		checkUpdate.setOnClickListener(this);
		aboutApp.setOnClickListener(this);
		setTime.setOnClickListener(this);
		setGesture.setOnClickListener(this);
		share.setOnClickListener(this);
		question.setOnClickListener(this);
		// The label reflects only the cached flag; no server check happens when the view is built.
		boolean hashUpdate = preference.getBoolean("UPDATE_STATUS", false);
		if(hashUpdate){
			updateValue.setText("有新版本");
		}else{
			updateValue.setText("已经是最新版本");
		}
		// The expiry-time row is made visible only here, when isUserApp returns false.
		if(!context.isUserApp()){
			showOutdateTime();
		}
	}
	/**
	 * 检查版本
	 */
	private void checkUpdate(){
		// With the flag already true the stored UPDATE_URL is offered again without a request;
		// otherwise the server is asked with type "1" and the current version from SystemUtil.
		boolean hashUpdate = preference.getBoolean("UPDATE_STATUS", false);
		if(hashUpdate){
			String url = preference.getString("UPDATE_URL");
			showUpdateDialog(url);
		}else{
			context.loading.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", "1");
			params.put("number", SystemUtil.getVesion(context));
			context.addSecRequest(params, ContantsUtil.UPDATE_CHECK_URL, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult response) {
					// Dismissed first so the loading indicator closes on every branch below.
					context.loading.dismiss();
					CommentResult result = response.get(CommentResult.class);
					if (result.checkStatusOk()) {
						// Non-null content means an update exists: its link is stored and the flag
						// set, so the next tap skips the request; null content clears the flag.
						if (result.content != null) {
							Issue issue = result.get(Issue.class);
							preference.putString("UPDATE_URL", issue.link);
							showUpdateDialog(issue.link);
							preference.putBoolean("UPDATE_STATUS", true);
						} else {
							showTip("已是最新版本");
							preference.putBoolean("UPDATE_STATUS", false);
						}
					} else {
						// Falls back to a generic failure text when the server sends no message.
						if(CheckUtil.isNull(result.message)){
							showTip("检查更新失败");
						}else{
							showTip(result.message);
						}
					}
				}
			});
		}
	}
	/***
	 * 显示更新对话框
	 * 
	 */
	private void showUpdateDialog(final String url) {
		dialog = new AlertDialog(context, "有新版本，您确定要更新吗?");
		dialog.setCallBack(new AlertDialog.CallBack() {

			@Override
			public void callBack() {
				// Clearing the flag before opening the URL makes the next check query the server
				// again; cancelling keeps the flag and the stored URL.
				preference.putBoolean("UPDATE_STATUS", false);
				Uri uri = Uri.parse(url);
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(downloadIntent);
			}

			@Override
			public void cancel() {

			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_version:
			checkUpdate();
			break;
		case R.id.setTime:
			startActivity(null, SetTimeActivity.class);
			break;
		case R.id.setGesture:
			// With no userPhone set, FitGestureActivity is stored in ContantsUtil.activityCls
			// before the login screen opens.
			if(CheckUtil.isNull(ContantsUtil.userPhone)){
				ContantsUtil.activityCls = FitGestureActivity.class;
				context.showToast("请先登陆");
				context.startActivity(null, LoginActivity.class);
			}else{
				Bundle bundle = new Bundle();
				String gesturePwd = preference.getString("GESTURE_PWD");
				// GESTURE_PWD holds a JSON object mapping each phone number to its gesture
				// password.
				Map<String, String> keyMap = JsonUtil.fromJson(gesturePwd, new TypeToken<HashMap<String, String>>() {
				});
				// A null result, such as when nothing is stored, becomes an empty map so the
				// lookup below yields null and leads to the set-up branch.
				if(keyMap == null){
					keyMap = new HashMap<String, String>();
				}
				String userGesturePwd = keyMap.get(ContantsUtil.userPhone);
				if(CheckUtil.isNull(userGesturePwd)){
					context.showToast("请先设置手势密码");
					// Type 1 goes with the prompt to set a gesture password; type 2 is sent when
					// this phone already has one.
					bundle.putInt("type", 1);
					context.startActivity(bundle, FitGestureActivity.class);
				}else{
					bundle.putInt("type", 2);
					context.startActivity(bundle, FitGestureActivity.class);
				}
			}
			break;
		case R.id.question:
			startActivity(null, QuestionActivity.class);
			break;
		case R.id.share:
			shareDialog.show();
			break;
		case R.id.about:
			startActivity(null, AboutActivity.class);
			break;
		}
	}
	private void showOutdateTime(){
		setTime.setVisibility(View.VISIBLE);
	}
}
