/*
 * Shows one service point from the "service" extra, with its name, address and phone. A SEARCH_BOX
 * request fills in the count for each box size. The favourite button only changes its own text
 * while the screen is open. When the user leaves by the title back button, the right title button
 * or the system back key, the text is compared with isContains to decide whether to send a save
 * request, a delete request or nothing, and the static refresh flag is set whenever a request is
 * sent. The right title button also returns the service to the caller.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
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
import com.evdevel.beeboxcourier.dto.beebox.BeeboxDto;
import com.evdevel.beeboxcourier.dto.beebox.BoxDto;
import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeeboxServiceDetailActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id=R.id.name)
	private TextView name;
	@ViewInject(id=R.id.phone)
	private TextView phone;
	@ViewInject(id=R.id.address)
	private TextView address;
	@ViewInject(id=R.id.bigTv)
	private TextView bigTv;
	@ViewInject(id=R.id.midTv)
	private TextView midTv;
	@ViewInject(id=R.id.minTv)
	private TextView minTv;
	@ViewInject(id=R.id.superTv)
	private TextView superTv;
	@ViewInject(id=R.id.use_btn)
	private Button userBtn;
	@ViewInject(id=R.id.map_btn)
	private Button mapBtn;
	@ViewInject(id=R.id.map_btn_two)
	private Button mapBtnTwo;
	@ViewInject(id=R.id.fav_btn)
	private Button favBtn;

	private ServiceDto service;
	private BeeboxServiceDto serviceInfo;

	private Resources res;
	private ColorStateList beeboxCsl;
	private ColorStateList dotCsl;
	
	private boolean isContains = false;
	/**
	 * %1$s is filled with a box count. Both parts are colored, so Html.fromHtml renders them as
	 * styled text.
	 */
	private String html = "<html><body><font color=\"#e39409\">%1$s</font><font color=\"#939393\">个</font></body></html>";

	/**
	 * Static and never reset here. It is set to true each time a favourite save or delete is sent
	 * on exit.
	 */
	public static boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail_two);
		res = getResources();
		beeboxCsl = res.getColorStateList(R.color.main_color);
		dotCsl = res.getColorStateList(R.color.dot_color);
		Bundle bundle = getIntent().getExtras();
		// Without extras, service is an empty ServiceDto and initActivity is skipped, so no click
		// listeners or texts are set.
		if(bundle!=null){
			service = (ServiceDto) bundle.getSerializable("service");
			boolean fromMap = bundle.getBoolean("fromMap", false);
			if(fromMap){
				userBtn.setVisibility(View.GONE);
				if(!service.isBeebox){
					favBtn.setVisibility(View.GONE);
				}
			}
			boolean fromFav = bundle.getBoolean("fromFav", false);
			if(fromFav){
				userBtn.setVisibility(View.GONE);
			}

			String title = bundle.getString("title");
			// If the title matches the bee_box_detail string, the name uses main_color; any other
			// title, including null, uses dot_color.
			if(CheckUtil.checkEquels(title,res.getString(R.string.bee_box_detail))){
				name.setTextColor(beeboxCsl);
			}else{
				name.setTextColor(dotCsl);
			}
			initTitleBar("选择");
			initActivity();
		}else{
			service = new ServiceDto();
		}
	}

	private void initActivity(){
		userBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
		favBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		mapBtnTwo.setOnClickListener(this);
		
		name.setText(service.name);
		address.setText(String.format(res.getString(R.string.beebox_address), service.address));
		phone.setText(String.format(res.getString(R.string.beebox_phone), service.phone));
		// isContains records the favourite state at entry. The exit handlers compare it with the
		// button text to find what changed.
		if(service.favorite){
			favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
			favBtn.setText(res.getString(R.string.cancel_fav));
			isContains = true;
		}
		// A state of "0" marks the point unusable. The use button's click handler detects this by
		// its text, not by the state field.
		if(CheckUtil.checkEquels("0", service.state)){
			userBtn.setText(res.getString(R.string.unuser_able));
			userBtn.setBackgroundResource(R.drawable.gray_btn_bg);
		}
		if(!isUserApp()){
			userBtn.setVisibility(View.GONE);
			favBtn.setVisibility(View.GONE);
		}

		// Each count shows "0" until searchBox's response replaces it. Sizes the response lacks
		// stay at "0".
		superTv.setText(Html.fromHtml(String.format(html, "0")));
		bigTv.setText(Html.fromHtml(String.format(html, "0")));
		midTv.setText(Html.fromHtml(String.format(html, "0")));
		minTv.setText(Html.fromHtml(String.format(html, "0")));
		searchBox(service.id);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.map_btn:
			// position[1] is passed before position[0]; both map buttons start navigation the same
			// way.
			BNavigatorActivity.startBNavigator(context, service.name, service.position[1], service.position[0], serviceInfo);
			break;
		case R.id.use_btn:
			if(CheckUtil.checkEquels(userBtn.getText(), res.getString(R.string.unuser_able))){
				showToast("该箱暂不可用，请选择其它蜜蜂箱");
				break;
			}
			break;
		case R.id.fav_btn:
			if(CheckUtil.isNull(ContantsUtil.userPhone)){
				showToast("请先登录");
				break;
			}
			// Only flips the label and background. No request is made until the screen is left, so
			// tapping twice leaves nothing to send.
			if(CheckUtil.checkEquels(favBtn.getText(), res.getString(R.string.fav))){
				favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
				favBtn.setText(res.getString(R.string.cancel_fav));
			}else{
				favBtn.setBackgroundResource(R.drawable.button_bg);
				favBtn.setText(res.getString(R.string.fav));
			}
			break;
		case R.id.map_btn_two:
			BNavigatorActivity.startBNavigator(context, service.name, service.position[1], service.position[0], serviceInfo);
			
			break;
		case R.id.titlebar_backBtn:
			// Sends a save when the label reads cancel_fav but the item was not a favourite at
			// entry, and a delete when the label reads fav but it was. For example, favourite at
			// entry and toggled once gives the fav label with isContains true, so a delete is
			// sent.
			if(CheckUtil.checkEquels(favBtn.getText(),res.getString(R.string.cancel_fav))){
				if(!isContains){
					favBtn(service.id,"1");
					refresh=true;
				}
			}else{
				if(isContains){
					favDelete(service.id,"1");
					refresh=true;
				}
			}
			finish();
			break;
		case R.id.titlebar_rightBtn:
			if(CheckUtil.checkEquels(favBtn.getText(),res.getString(R.string.cancel_fav))){
				if(!isContains){
					favBtn(service.id,"1");
					refresh=true;
				}
			}else{
				if(isContains){
					favDelete(service.id,"1");
					refresh=true;
				}
			}
			// The caller gets back the same service object it passed in.
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("service", service);
			intent.putExtras(bundle);
			finishResult(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The same exit check as the title buttons, so the system back key also saves the
		// favourite change.
		if(CheckUtil.checkEquels(favBtn.getText(),res.getString(R.string.cancel_fav))){
			if(!isContains){
				favBtn(service.id,"1");
				refresh=true;
			}
		}else{
			if(isContains){
				favDelete(service.id,"1");
				refresh=true;
			}
		}
		super.onBackPressed();
	}

	//收藏
	private void favBtn(String oid,String type){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);
		params.put("type", type);
		addSecRequest(params, ContantsUtil.FAV_SAVE, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				CommentResult result  = response.get(CommentResult.class);
				if(!result.checkStatusOk()){
					if(!CheckUtil.isNull(result.message)){
						showToast(result.message);
						return;
					}
					showToast("收藏失败");
				}
			}
		});
	}

	//取消收藏
	private void favDelete(String oid,String type){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("oid", oid);
		addSecRequest(params, ContantsUtil.FAV_DEL, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(!result.checkStatusOk()){
					if(!CheckUtil.isNull(result.message)){
						showToast(result.message);
						return;
					}
					showToast("取消失败");
				}
			}
		});
	}
	/**
	 * Loads the user's favourites of the given type. If any entry's object._id matches service.id,
	 * it sets the has_fav label and isContains, stopping at the first match.
	 */
	private void favList(String type){
		loading.show();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("type", type);
		addSecRequest(params, ContantsUtil.FAV_LIST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					List<FavBeeboxDto> list = response.get(new TypeToken<ArrayList<FavBeeboxDto>>(){});
					for (FavBeeboxDto fav : list) {
						if(fav.object!=null&&CheckUtil.checkEquels(fav.object._id, service.id)){
							favBtn.setBackgroundResource(R.drawable.gray_btn_bg);
							favBtn.setText(res.getString(R.string.has_fav));
							isContains = true;
							return;
						}
					}
				}
			}
		});
	}


	/**
	 * Takes only the first BeeboxDto in the result. Each box whose kind is one of the four size
	 * labels updates the matching count; other kinds are ignored, and a later box of the same kind
	 * overwrites an earlier one.
	 */
	private void searchBox(String oid){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("id", oid);
		addSecRequest(params, ContantsUtil.SEARCH_BOX, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					List<BeeboxDto> beeboxDtoList = result.get(new TypeToken<ArrayList<BeeboxDto>>(){});
					if(beeboxDtoList!=null&&beeboxDtoList.size()>0){
						BeeboxDto beeboxDto = beeboxDtoList.get(0);
						for (BoxDto dto : beeboxDto.boxes) {
							if(CheckUtil.checkEquels(dto.kind, "大")){
								bigTv.setText(Html.fromHtml(String.format(html, dto.boxNum+"")));
							}else if(CheckUtil.checkEquels(dto.kind, "中")){
								midTv.setText(Html.fromHtml(String.format(html, dto.boxNum+"")));
							}else if(CheckUtil.checkEquels(dto.kind, "小")){
								minTv.setText(Html.fromHtml(String.format(html, dto.boxNum+"")));
							}else if(CheckUtil.checkEquels(dto.kind, "超大")){
								superTv.setText(Html.fromHtml(String.format(html, dto.boxNum+"")));
							}
						}
					}
				}
			}
		});
	}
}
