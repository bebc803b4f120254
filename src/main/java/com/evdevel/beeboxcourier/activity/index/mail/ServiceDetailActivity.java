/*
 * Shows one service point passed in under "service" and lets the user navigate to it, choose it
 * for the calling screen, or mark it as a favourite. Tapping the favourite button only flips its
 * label. The matching server request is sent when the screen is left by the use button, the
 * title-bar back button or the hardware back key, by comparing the label with isContains. The
 * static refresh flag is raised whenever such a request is sent. Which buttons appear depends on
 * the "fromMap" and "fromFav" extras, the service's state and isUserApp.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.BNavigatorActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BeeboxServiceDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.FavBeeboxDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceDetailActivity extends BasicActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.name)
	private TextView name;
	@ViewInject(id = R.id.address)
	private TextView address;
	@ViewInject(id = R.id.phone)
	private TextView phone;

	@ViewInject(id = R.id.use_btn)
	private Button userBtn;
	@ViewInject(id = R.id.map_btn)
	private Button mapBtn;
	@ViewInject(id = R.id.fav_btn)
	private Button favBtn;

	private ServiceDto service;
	private Resources res;
	private ColorStateList beeboxCsl;
	private ColorStateList dotCsl;
	/**
	 * Static, so it outlives this activity; it is set to true here and never cleared in this
	 * class.
	 */
	public static boolean refresh = false;
	private BeeboxServiceDto serviceInfo;
	/**
	 * Whether the server is taken to hold this service as a favourite; it is compared with the
	 * button label on exit to decide which request, if any, to send.
	 */
	private boolean isContains = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		res = getResources();
		beeboxCsl = res.getColorStateList(R.color.main_color);
		dotCsl = res.getColorStateList(R.color.dot_color);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			service = (ServiceDto) bundle.getSerializable("service");
			// From the map the use button is hidden, and the favourite button too for a service
			// that is not a beebox.
			if (bundle.getBoolean("fromMap", false)) {
				userBtn.setVisibility(View.GONE);

				if (!service.isBeebox) {
					favBtn.setVisibility(View.GONE);
				}
			}
			if (bundle.getBoolean("fromFav", false)) {
				userBtn.setVisibility(View.GONE);
			}
			String title = bundle.getString("title");
			// The incoming title only picks the name colour; the title bar always shows the fixed
			// text set next.
			if (CheckUtil.checkEquels(title,
					res.getString(R.string.bee_box_detail))) {
				name.setTextColor(beeboxCsl);
			} else {
				name.setTextColor(dotCsl);
			}
			title = "周边服务点";
			initTitleBar(title, false);
			initActivity();
		} else {
			// Without extras initActivity is not run, so no listeners are attached and the fields
			// stay unfilled.
			service = new ServiceDto();
		}
	}

	private void initActivity() {
		userBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
		favBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		name.setText(service.name);
		address.setText(String.format(
				res.getString(R.string.beebox_address), service.address));
		phone.setText(String.format(res.getString(R.string.beebox_phone),
				service.phone));

		// Starting from a favourite shows the cancel label and sets isContains, so leaving without
		// touching the button sends nothing.
		if (service.favorite) {
			favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
			favBtn.setText(res.getString(R.string.cancel_fav));
			isContains = true;
		}
		
		// A state of "0" marks the service unavailable; the use button still responds, but its
		// label is compared on click to block selection.
		if(CheckUtil.checkEquels("0", service.state)){
			userBtn.setText(res.getString(R.string.unuser_able));
			userBtn.setBackgroundResource(R.drawable.gray_btn_bg);
		}
		
		if(!isUserApp()){
			userBtn.setVisibility(View.GONE);
			favBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_btn:
			// Passes position element 1 before element 0.
			BNavigatorActivity.startBNavigator(context, service.name,
					service.position[1], service.position[0], serviceInfo);
			break;
		case R.id.use_btn:
			if(CheckUtil.checkEquels(userBtn.getText(), res.getString(R.string.unuser_able))){
				showToast("该箱暂不可用，请选择其它蜜蜂箱");
			}else{
				// Leaving this way sends the deferred favourite change as well.
				if (CheckUtil.checkEquels(favBtn.getText(),
						res.getString(R.string.cancel_fav))) {
					if (!isContains) {
						favBtn(service.id, "1");
						refresh = true;
					}
				} else {
					if (isContains) {
						favDelete(service.id, "1");
						refresh = true;
					}
				}
				// The chosen service goes back to the caller under the same "service" key it
				// arrived with.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("service", service);
				intent.putExtras(bundle);
				finishResult(intent);
			}
			break;
		case R.id.fav_btn:
			// Login is judged by a non-empty user phone; without it the label does not change.
			if (CheckUtil.isNull(ContantsUtil.userPhone)) {
				showToast("请先登录");
				return;
			}
			// Only the label and background change here; no request is made until the screen is
			// left.
			if (CheckUtil.checkEquels(favBtn.getText(),
					res.getString(R.string.fav))) {
				favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
				favBtn.setText(res.getString(R.string.cancel_fav));
			} else {
				favBtn.setBackgroundResource(R.drawable.button_bg);
				favBtn.setText(res.getString(R.string.fav));
			}
			break;
		case R.id.titlebar_backBtn:
			// This is the same pending-favourite resolution as the use button and onBackPressed,
			// and the three copies must stay in step. For example, if the screen opens as a
			// favourite (isContains true) and the button is tapped once, the label reads fav, so
			// favDelete runs. If it is tapped twice, the label reads the cancel text again and
			// nothing is sent.
			if (CheckUtil.checkEquels(favBtn.getText(),
					res.getString(R.string.cancel_fav))) {
				if (!isContains) {
					favBtn(service.id, "1");
					refresh = true;
				}
			} else {
				if (isContains) {
					favDelete(service.id, "1");
					refresh = true;
				}
			}

			// Closes with finish rather than finishResult, unlike the use button, so no service is
			// returned.
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (CheckUtil.checkEquels(favBtn.getText(),
				res.getString(R.string.cancel_fav))) {
			if (!isContains) {
				favBtn(service.id, "1");
				refresh = true;
			}
		} else {
			if (isContains) {
				favDelete(service.id, "1");
				refresh = true;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Sends oid and type to the favourite-save endpoint; no loading dialog is shown, the caller
	 * finishes right after the call, and only a failure is reported, by toast.
	 */
	private void favBtn(String oid, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);
		params.put("type", type);
		addSecRequest(params, ContantsUtil.FAV_SAVE,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult json) {
						CommentResult result = json.get(CommentResult.class);
						if (!result.checkStatusOk()) {
							showToast("收藏失败");
						}
					}
				});
	}

	/**
	 * Counterpart of favBtn for the favourite-delete endpoint, with the same parameters.
	 */
	private void favDelete(String oid, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("oid", oid);
		addSecRequest(params, ContantsUtil.FAV_DEL,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult json) {
						CommentResult result = json.get(CommentResult.class);
						if (!result.checkStatusOk()) {
							showToast("取消失败");
						}
					}
				});
	}

	/**
	 * Fetches the favourite list of the given type and marks this service as a favourite when an
	 * entry's object id equals service.id. It stops at the first match and skips entries with no
	 * object.
	 */
	private void favList(String type) {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		addSecRequest(params, ContantsUtil.FAV_LIST,
				new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult json) {
						loading.dismiss();
						CommentResult result = json.get(CommentResult.class);
						if (result.checkStatusOk()) {
							List<FavBeeboxDto> data = result
									.get(new TypeToken<ArrayList<FavBeeboxDto>>() {
									});
							for (FavBeeboxDto fav : data) {
								if (fav.object != null) {
									if (CheckUtil.checkEquels(fav.object._id,
											service.id)) {
										favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
										favBtn.setText(res
												.getString(R.string.has_fav));
										isContains = true;
										break;
									}
								}
							}
						}
					}
				});
	}

}
