/*
 * Loads the contact list for one side of a mailing, sender or recipient, from the server and lets
 * the caller pick, edit, add or delete entries. index chooses between the sender and recipient
 * endpoints for both listing and deletion, and any value other than 1 uses the recipient ones.
 * Every server reply is applied to dtos, the adapter's own list, and is followed by
 * notifyDataSetChanged and an update of the empty-list text. Adding and editing share one request
 * code, so a RESULT_OK from either reloads the whole list.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.mail.adapter.ContactListAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.index.SenderDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sender ("RequestCode" 1) or recipient (2) contacts. Picking mode returns the tapped contact as
 * "SenderDto" with RESULT_OK; with "ManagerIn" a tap opens SenderInfoActivity to edit it instead.
 * "添加" opens SenderInfoActivity to add one, a long press deletes one after confirmation, and the
 * list reloads whenever SenderInfoActivity returns RESULT_OK.
 */
public class ContactListActivity extends BasicActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	@ViewInject(id = R.id.contact_list)
	private ListView listView;
	@ViewInject(id = R.id.contact_empty_tv)
	private TextView emptyTv;

	/**
	 * The same list instance the adapter shows. It is cleared and refilled in place, never
	 * replaced.
	 */
	private List<SenderDto> dtos;
	private ContactListAdapter adapter;
	private AlertDialog deleteDialog;

	/** 1 sender, 2 recipient. */
	private int index;
	/**
	 * The caller's current choice, matched to rows by id after each load.
	 */
	private SenderDto selectedDto;
	private boolean managerIn;

	/**
	 * Used for both adding and editing a contact, so onActivityResult treats the two alike.
	 */
	private final int infoRequestCode = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list_layout);
		initTitleBar("添加");
		initActivity();
		loadList();
	}

	private void initActivity() {
		Bundle bundle = getIntent().getExtras();
		// A missing extra reads as 0, which selects the recipient endpoints.
		index = bundle.getInt("RequestCode");
		selectedDto = (SenderDto) bundle.getSerializable("selectedDto");
		managerIn = bundle.getBoolean("ManagerIn");
		titleView.setText(bundle.getString("title"));
		rightBtn.setOnClickListener(this);

		dtos = new ArrayList<>();
		adapter = new ContactListAdapter(context, dtos);
		// The row arrow marks rows that open for editing.
		adapter.setShowIv(bundle.getBoolean("itemClick"));
		listView.setAdapter(adapter);
		// Single choice mode is what lets loadList mark the selected contact as checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		deleteDialog = new AlertDialog(context, "确定删除该联系人吗？");
	}

	private void loadList() {
		loading.show();
		String url = index == 1 ? ContantsUtil.LIST_SEND_USER : ContantsUtil.LIST_RECIPIENT_USER;
		addSecRequest(new HashMap<String, Object>(), url, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				// Cleared before the status check, so a failed load leaves an empty list with the
				// empty text showing.
				dtos.clear();
				if (result.checkStatusOk()) {
					List<SenderDto> list = result.get(new TypeToken<ArrayList<SenderDto>>() {
					});
					if (list != null) dtos.addAll(list);
				} else {
					showToast(CheckUtil.isNull(result.message) ? "获取失败" : result.message);
				}
				adapter.notifyDataSetChanged();
				emptyTv.setVisibility(dtos.size() == 0 ? View.VISIBLE : View.GONE);
				// The caller's current choice is shown checked.
				listView.clearChoices();
				if (selectedDto != null) {
					for (int i = 0; i < dtos.size(); i++) {
						if (CheckUtil.checkEquels(dtos.get(i).id, selectedDto.id)) {
							listView.setItemChecked(i, true);
							break;
						}
					}
				}
			}
		});
	}

	private void deleteContact(final SenderDto dto) {
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", dto.id);
		String url = index == 1 ? ContantsUtil.DELETE_SEND_USER : ContantsUtil.DELETE_RECIPIENT_USER;
		addSecRequest(params, url, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {
					// Once the server confirms the delete, the row is removed locally instead of
					// reloading the list.
					dtos.remove(dto);
					adapter.notifyDataSetChanged();
					emptyTv.setVisibility(dtos.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					showToast(CheckUtil.isNull(result.message) ? "删除失败" : result.message);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SenderDto dto = dtos.get(position);
		// In manager mode a tap edits the contact; otherwise the contact is returned to the caller
		// and this screen closes.
		if (managerIn) {
			Bundle bundle = new Bundle();
			bundle.putInt("RequestCode", index);
			bundle.putSerializable("SenderDto", dto);
			// Editing passes the contact along, while adding in onClick passes only the side.
			startForResult(bundle, infoRequestCode, SenderInfoActivity.class);
		} else {
			Intent intent = new Intent();
			intent.putExtra("SenderDto", dto);
			finishResult(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final SenderDto dto = dtos.get(position);
		// The callback is replaced on every long press, so the shared dialog deletes the row
		// pressed last.
		deleteDialog.setCallBack(new AlertDialog.CallBack() {
			@Override
			public void callBack() {
				deleteContact(dto);
			}

			@Override
			public void cancel() {
			}
		});
		deleteDialog.show();
		// Returning true consumes the long press so no item click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's "添加" button is listened to.
		Bundle bundle = new Bundle();
		bundle.putInt("RequestCode", index);
		startForResult(bundle, infoRequestCode, SenderInfoActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == infoRequestCode && resultCode == Activity.RESULT_OK) {
			loadList();
		}
	}
}
