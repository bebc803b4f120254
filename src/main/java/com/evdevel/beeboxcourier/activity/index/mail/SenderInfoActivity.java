/*
 * Edits one contact entry, either a sender or a recipient as chosen by the "RequestCode" extra,
 * and saves it to the server. initActivity reads the extras once. It prefills the form from a
 * SenderDto and decides between adding and updating. The title-bar save button then picks one of
 * four request methods from that add/update flag and the sender/recipient index. Region and
 * address can be typed, filled by a one-time device location fix, or filled from the result of
 * LocationSearchActivity. Each save validates the form, posts it with a loading dialog shown, and
 * finishes through finishResult only when the server reports success.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.BaiduPoiInfoDto;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.index.SenderDto;
import com.evdevel.beeboxcourier.tool.AMapUtil;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class SenderInfoActivity extends BasicActivity implements View.OnClickListener{

	@ViewInject(id=R.id.mailContactNameEdt) private EditText mailContactNameEdt;
	@ViewInject(id=R.id.mailContactPhoneEdt) private EditText mailContactPhoneEdt;
	@ViewInject(id=R.id.mailContactAddressEdt) private EditText mailContactAddressEdt;
	@ViewInject(id=R.id.mail_default_rbtn) private RadioButton mail_default_rbtn;
	@ViewInject(id=R.id.default_tips) private TextView default_tips;
	@ViewInject(id=R.id.locationDetailIB) private ImageButton locationDetailIB;
	@ViewInject(id=R.id.selectLocationIB) private ImageButton selectLocationIB;
	@ViewInject(id=R.id.mail_sender_location_tv) private EditText mail_sender_location_tv;
	
	private Resources res;
	/**
	 * Entry passed in under "SenderDto"; null when adding, and its id is what the update requests
	 * send.
	 */
	private SenderDto dto;
	/**
	 * 1 selects the sender requests and tip text, 2 the recipient ones; it stays 0 when the intent
	 * has no extras, and then the save button does nothing.
	 */
	private int index;
	
	/**
	 * Must match the check in onActivityResult, which ignores results carrying any other request
	 * code.
	 */
	private final int locationRequestCode = 3000;
	/**
	 * Decides between the save and update requests; it stays false without extras, which leads to
	 * no update call only because index is then 0.
	 */
	private boolean isAdd = false;
	/**
	 * Set after the first successful location fix so getAddress will not start locating again.
	 */
	private boolean getLocation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_sender_info_layout);
		res = getResources();
		initTitleBar("保存");
		initActivity();
	}

	private void initActivity() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// A missing entry means a new contact, so the fields stay empty and isAdd becomes
			// true.
			dto = (SenderDto) bundle.getSerializable("SenderDto");
			if(dto!=null){
				mailContactNameEdt.setText(dto.username);
				mailContactPhoneEdt.setText(dto.phone);
				mail_sender_location_tv.setText(dto.region);
				mailContactAddressEdt.setText(dto.address);
				// The default flag is kept in the button's selected state, not its checked state,
				// and that selected state is what every request sends as "preferred".
				mail_default_rbtn.setSelected(dto.preferred);
				isAdd = false;
			}else{
				isAdd = true;
			}
			// Read whether or not an entry was passed, so a new contact still knows whether it is
			// a sender or a recipient.
			index = bundle.getInt("RequestCode");
			if(index == 1){
				default_tips.setText(res.getString(R.string.mail_default_sender_text));
			}else if(index == 2){
				default_tips.setText(res.getString(R.string.mail_default_recipient_text));
			}
		}
		
		mail_default_rbtn.setOnClickListener(this);
		selectLocationIB.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		locationDetailIB.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selectLocationIB:
				getAddress();
				break;
			case R.id.locationDetailIB:
				startForResult(null, locationRequestCode, LocationSearchActivity.class);
				break;
			case R.id.mail_default_rbtn:
				// Toggled by hand because the value is read back from isSelected; tapping twice
				// restores the original choice.
				mail_default_rbtn.setSelected(!mail_default_rbtn.isSelected());
				break;
			case R.id.titlebar_backBtn:
				finishResult();
				break;
			case R.id.titlebar_rightBtn:
				// Four combinations: adding with index 1 or 2 posts a new entry, and editing with
				// 1 or 2 updates entry dto.id; any other index makes the tap do nothing.
				if(isAdd){
					if(index==1){
						//寄件人
						saveSenderData();
					}else if(index==2){
						//收件人
						saveRecipientData();
					}
				}else{
					if(index==1){
						//寄件人
						updateSenderData();
					}else if(index==2){
						//收件人
						updateRecipientData();
					}
				}
				
				break;
		}  
		
	}
	
	/**
	 * Routes the hardware back key the same way as the title-bar back button, without calling the
	 * superclass.
	 */
	@Override
	public void onBackPressed() {
		finishResult();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==locationRequestCode){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					BaiduPoiInfoDto poiInfo = (BaiduPoiInfoDto) bundle.getSerializable("BaiduPoiInfoDto");
					if(poiInfo!=null){
						// Region is built as city, a space, then district, so city "A" and
						// district "B" give "A B"; the POI address replaces the street field.
						mail_sender_location_tv.setText(poiInfo.city + " " + poiInfo.district);
						mailContactAddressEdt.setText(poiInfo.address);
					}
				}
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Checks run in order (name, phone present, phone format, address), and the first failure
	 * shows its toast and stops; the region field is not checked, so it may be sent empty.
	 */
	private void saveSenderData(){		
		if(CheckUtil.isNull(mailContactNameEdt.getText())){
			showToast("名称不能为空");
			return;
		}else if(CheckUtil.isNull(mailContactPhoneEdt.getText())){
			showToast("电话号码不能为空");
			return;
		}else if(!CheckUtil.checkNumber(mailContactPhoneEdt.getText())){
			showToast("请输入正确的手机号码");
			return;
		}else if(CheckUtil.isNull(mailContactAddressEdt.getText())){
			showToast("地址不能为空");
			return;
		}else{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("username", mailContactNameEdt.getText().toString());
			params.put("phone", mailContactPhoneEdt.getText().toString());
			params.put("region", mail_sender_location_tv.getText().toString());
			params.put("address", mailContactAddressEdt.getText().toString());
			// Sent as a Boolean, while the other fields are sent as strings.
			params.put("preferred", mail_default_rbtn.isSelected());
			loading.show();
			addSecRequest(params, ContantsUtil.SAVE_SEND_USER,  new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult json) {
					loading.dismiss();
					// The activity closes only on a success status; on failure the form stays
					// filled so the user can retry.
					CommentResult result = json.get(CommentResult.class);
					if(result.checkStatusOk()){
						finishResult();
					}else{
						showToast("添加失败，请重新再试");
					}
				}
			});
		}
	}
	
	/**
	 * Same checks and fields as saveSenderData, but posted to the recipient endpoint.
	 */
	private void saveRecipientData(){		
		if(CheckUtil.isNull(mailContactNameEdt.getText())){
			showToast("名称不能为空");
			return;
		}else if(CheckUtil.isNull(mailContactPhoneEdt.getText())){
			showToast("电话号码不能为空");
			return;
		}else if(!CheckUtil.checkNumber(mailContactPhoneEdt.getText())){
			showToast("请输入正确的手机号码");
			return;
		}else if(CheckUtil.isNull(mailContactAddressEdt.getText())){
			showToast("地址不能为空");
			return;
		}else{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("username", mailContactNameEdt.getText().toString());
			params.put("phone", mailContactPhoneEdt.getText().toString());
			params.put("region", mail_sender_location_tv.getText().toString());
			params.put("address", mailContactAddressEdt.getText().toString());
			params.put("preferred", mail_default_rbtn.isSelected());
			loading.show();
			addSecRequest(params, ContantsUtil.SAVE_RECIPIENT_USER,  new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult json) {
					loading.dismiss();
					CommentResult result = json.get(CommentResult.class);
					if(result.checkStatusOk()){
						finishResult();
					}else{
						showToast("添加失败，请重新再试");
					}
				}
			});
		}
	}
	
	/**
	 * 修改寄件人信息
	 */
	private void updateSenderData() {		
		// Uses the same validation as the add methods; the request also sends the id of the entry
		// passed in. It relies on dto being non-null, which holds whenever isAdd is false and
		// index is 1 or 2.
		if(CheckUtil.isNull(mailContactNameEdt.getText())){
			showToast("名称不能为空");
			return;
		}else if(CheckUtil.isNull(mailContactPhoneEdt.getText())){
			showToast("电话号码不能为空");
			return;
		}else if(!CheckUtil.checkNumber(mailContactPhoneEdt.getText())){
			showToast("请输入正确的手机号码");
			return;
		}else if(CheckUtil.isNull(mailContactAddressEdt.getText())){
			showToast("地址不能为空");
			return;
		}else{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("id", dto.id);
			params.put("username", mailContactNameEdt.getText().toString());
			params.put("phone", mailContactPhoneEdt.getText().toString());
			params.put("region", mail_sender_location_tv.getText().toString());
			params.put("address", mailContactAddressEdt.getText().toString());
			params.put("preferred", mail_default_rbtn.isSelected());
			loading.show();
			addSecRequest(params, ContantsUtil.UPDATE_SEND_USER,  new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult json) {
					loading.dismiss();
					CommentResult result = json.get(CommentResult.class);
					if(result.checkStatusOk()){
						finishResult();
					}else{
						showToast("添加失败，请重新再试");
					}
				}
			});
		}
	}
	
	/**
	 * Recipient counterpart of updateSenderData, sending dto.id with the edited fields to the
	 * recipient update endpoint.
	 */
	private void updateRecipientData(){		
		if(CheckUtil.isNull(mailContactNameEdt.getText())){
			showToast("名称不能为空");
			return;
		}else if(CheckUtil.isNull(mailContactPhoneEdt.getText())){
			showToast("电话号码不能为空");
			return;
		}else if(!CheckUtil.checkNumber(mailContactPhoneEdt.getText())){
			showToast("请输入正确的手机号码");
			return;
		}else if(CheckUtil.isNull(mailContactAddressEdt.getText())){
			showToast("地址不能为空");
			return;
		}else{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("id", dto.id);
			params.put("username", mailContactNameEdt.getText().toString());
			params.put("phone", mailContactPhoneEdt.getText().toString());
			params.put("region", mail_sender_location_tv.getText().toString());
			params.put("address", mailContactAddressEdt.getText().toString());
			params.put("preferred", mail_default_rbtn.isSelected());
			loading.show();
			addSecRequest(params, ContantsUtil.UPDATE_RECIPIENT_USER,  new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult json) {
					loading.dismiss();
					CommentResult result = json.get(CommentResult.class);
					if(result.checkStatusOk()){
						finishResult();
					}else{
						showToast("添加失败，请重新再试");
					}
				}
			});
		}
	}
	
	/**
	 * Does nothing once a fix has succeeded, so later taps keep whatever the user edited after the
	 * first fix.
	 */
	private void getAddress(){
		if(!getLocation){
			AMapUtil.getInstance().startLocation(context, new AMapUtil.CallBack() {
				
				@Override
				public void callBack(boolean state) {
					// Stops locating in the first callback so each tap yields a single result.
					AMapUtil.getInstance().stopLocation();
					// Success is judged by both coordinates being present, not by the state
					// argument; on success region gets the short place text and address gets the
					// street.
					if(AMapUtil.getInstance().getGeoLat()!=null&&AMapUtil.getInstance().getGeoLng()!=null){
						mail_sender_location_tv.setText(AMapUtil.getInstance().getSimple());
						mailContactAddressEdt.setText(AMapUtil.getInstance().getStreet());
						getLocation = true;
					}else{
						showToast("定位失败");
					}
				}
			});
		}
	}

}
