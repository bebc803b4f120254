/*
 * Builds the mail order screen: it fills a sender and a recipient slot, collects an item name and
 * remarks, and hands them with the incoming code to BeeboxSenderActivity. On start, two server
 * requests each take the first preferred contact of their list as a default. Tapping a slot opens
 * ContactListActivity, and the contact it returns replaces that slot through onActivityResult. The
 * sender and recipient fields are the state shared by these paths, and the submit check reads both
 * of them.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.index.SenderDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailActivity extends BasicActivity implements
		View.OnClickListener {
	
	private Resources res;
	/**
	 * These request codes tell onActivityResult which slot a returned contact belongs to. They are
	 * separate from the RequestCode extra (1 or 2) that is sent to the list screen.
	 */
	private final int senderRequestCode = 1000;
	private final int addresseeRequestCode = 2000;

	@ViewInject(id = R.id.beeboxBtn)
	private Button beeboxBtn;
	
	@ViewInject(id = R.id.agentBtn)
	private Button agentBtn;

	@ViewInject(id = R.id.addresseeBtn)
	private RelativeLayout addresseeBtn;

	@ViewInject(id = R.id.senderBtn)
	private RelativeLayout senderBtn;

	@ViewInject(id = R.id.senderHintTv)
	private TextView senderHintTv;

	@ViewInject(id = R.id.senderInfoLy)
	private LinearLayout senderInfoLy;

	@ViewInject(id = R.id.senderContactName)
	private TextView senderContactName;

	@ViewInject(id = R.id.senderContactPhone)
	private TextView senderContactPhone;

	@ViewInject(id = R.id.senderContactAddress)
	private TextView senderContactAddress;

	@ViewInject(id = R.id.addresseeHintTv)
	private TextView addresseeHintTv;
	
	@ViewInject(id = R.id.addresseeInfoLy)
	private LinearLayout addresseeInfoLy;

	@ViewInject(id = R.id.addresseeContactName)
	private TextView addresseeContactName;

	@ViewInject(id = R.id.addresseeContactPhone)
	private TextView addresseeContactPhone;

	@ViewInject(id = R.id.addresseeContactAddress)
	private TextView addresseeContactAddress;

	@ViewInject(id = R.id.sustenanceEt)
	private EditText sustenanceEt;

	@ViewInject(id = R.id.remarksEt)
	private EditText remarksEt;

	/**
	 * Both start null. Each is set by a preferred default or by a pick from the list, and the
	 * submit button will not go on while either one is null.
	 */
	private SenderDto sender;
	private SenderDto recipient;
	
	/**
	 * Holds the code received under the "id" extra, for example the slip scanned in
	 * SendCaptureActivity. It stays null when the activity is opened without extras, and it is
	 * forwarded unchanged on submit.
	 */
	private String preCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_layout);
		res = getResources();
		initTitleBar("");
		{
			initActivity();
		}
	}

	private void initActivity() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			preCode = bundle.getString("id");
		}
		senderBtn.setOnClickListener(MailActivity.this);
		addresseeBtn.setOnClickListener(MailActivity.this);
		beeboxBtn.setOnClickListener(MailActivity.this);
		agentBtn.setOnClickListener(MailActivity.this);
		// The two requests go out back to back without waiting for each other. Each listener fills
		// only its own slot, so it does not matter which response arrives first.
		loadSenderList();
		loadRecipientList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled pick leaves the previous
		// contact and its display untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == senderRequestCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					sender = (SenderDto) bundle.getSerializable("SenderDto");
					if (sender != null) {
						if(senderHintTv.getVisibility()==View.VISIBLE){
							// INVISIBLE, not GONE, keeps the hint's space in the layout. After the
							// first fill the hint is no longer VISIBLE, so this swap happens only
							// once.
							senderHintTv.setVisibility(View.INVISIBLE);
							senderInfoLy.setVisibility(View.VISIBLE);
						}
						senderContactName.setText(sender.username);
						senderContactPhone.setText(sender.phone);
						// Region and address are joined with no separator: region "X District" and
						// address "12 Y Road" display as "X District12 Y Road".
						senderContactAddress.setText(sender.region + sender.address);
					}
				}
			} else if(requestCode == addresseeRequestCode){
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					recipient = (SenderDto) bundle.getSerializable("SenderDto");
					if (recipient != null) {
						if(addresseeHintTv.getVisibility()==View.VISIBLE){
							addresseeHintTv.setVisibility(View.INVISIBLE);
							addresseeInfoLy.setVisibility(View.VISIBLE);
						}
						addresseeContactName.setText(recipient.username);
						addresseeContactPhone.setText(recipient.phone);
						addresseeContactAddress.setText(recipient.region + recipient.address);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.senderBtn:
			Bundle bundle1 = new Bundle();
			// RequestCode tells ContactListActivity which list this is (1 for sender, 2 for
			// recipient). The current choice is passed as selectedDto only when one exists.
			bundle1.putInt("RequestCode", 1);
			if(sender!=null){
				bundle1.putSerializable("selectedDto", sender);
			}
			bundle1.putString("title", res.getString(R.string.sender_list_text));
			startForResult(bundle1, senderRequestCode,
					ContactListActivity.class);
			break;
		case R.id.addresseeBtn:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("RequestCode", 2);
			if(recipient!=null){
				bundle2.putSerializable("selectedDto", recipient);
			}
			bundle2.putString("title", res.getString(R.string.recipient_list_text));
			startForResult(bundle2, addresseeRequestCode,
					ContactListActivity.class);
			break;
		case R.id.beeboxBtn:
			// The checks run in order: both contacts first, then a non-blank trimmed item name.
			// The first check that fails shows a toast and stays on this screen.
			if(sender == null || recipient == null){
				showToast("请填写寄件人和收件人");
				break;
			}
			if(CheckUtil.isNull(sustenanceEt.getText().toString().trim())){
				showToast("请填写寄递物品名称");
				break;
			}
			Bundle bundle3 = new Bundle();
			// The ids come from the chosen contact objects, not from the text on screen. The
			// remarks may be empty, since only the item name is required.
			bundle3.putString("id", preCode);
			bundle3.putString("sid", sender.id);
			bundle3.putString("rid", recipient.id);
			bundle3.putString("name", sustenanceEt.getText().toString().trim());
			bundle3.putString("note", remarksEt.getText().toString().trim());
			startActivity(bundle3, BeeboxSenderActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void loadSenderList(){
		Map<String, Object> params = new HashMap<>();
		loading.show();
		addSecRequest(params, ContantsUtil.LIST_SEND_USER, new Response.Listener<JsonResult>() {
			
			@Override
			public void onResponse(JsonResult response) {
				MailActivity.this.loading.dismiss();
				// A status that is not OK only shows a toast, and the sender slot keeps whatever
				// it already held.
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					List<SenderDto> datas = result.get(new TypeToken<List<SenderDto>>() {
					});
					// the first preferred contact becomes the default sender
					for(SenderDto dto : datas){
						// If no contact is preferred, sender keeps its current value. If one is
						// preferred, it replaces any sender the user picked before this response
						// arrived.
						if(dto.preferred){
							sender = dto;
							break;
						}
					}
					if(sender != null){
						if(senderHintTv.getVisibility()==View.VISIBLE){
							senderHintTv.setVisibility(View.INVISIBLE);
							senderInfoLy.setVisibility(View.VISIBLE);
						}
						senderContactName.setText(sender.username);
						senderContactPhone.setText(sender.phone);
						senderContactAddress.setText(sender.region + sender.address);
					}
				}else{
					showToast("请求失败，请检查网络链接");
				}
			}
		});
	}

	private void loadRecipientList(){
		Map<String, Object> params = new HashMap<>();
		loading.show();
		addSecRequest(params, ContantsUtil.LIST_RECIPIENT_USER, new Response.Listener<JsonResult>() {
			
			@Override
			public void onResponse(JsonResult response) {
				MailActivity.this.loading.dismiss();
				// The recipient is handled the same way as the sender: a failed status only shows
				// a toast, and the slot is left as it was.
				CommentResult result = response.get(CommentResult.class);
				if(result.checkStatusOk()){
					List<SenderDto> datas = result.get(new TypeToken<List<SenderDto>>() {
					});
					// the first preferred contact becomes the default recipient
					for(SenderDto dto : datas){
						// A preferred contact overrides a recipient already picked from the list,
						// and with none preferred the slot stays as it was.
						if(dto.preferred){
							recipient = dto;
							break;
						}
					}
					if(recipient != null){
						if(addresseeHintTv.getVisibility()==View.VISIBLE){
							addresseeHintTv.setVisibility(View.INVISIBLE);
							addresseeInfoLy.setVisibility(View.VISIBLE);
						}
						addresseeContactName.setText(recipient.username);
						addresseeContactPhone.setText(recipient.phone);
						addresseeContactAddress.setText(recipient.region + recipient.address);
					}
				}else{
					showToast("请求失败，请检查网络链接");
				}
			}
		});
	}
}
