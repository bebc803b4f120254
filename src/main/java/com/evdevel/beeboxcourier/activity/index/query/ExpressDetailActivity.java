/*
 * Shows the details of one package. onCreate reads a title and a PackageInfoDto from the intent
 * extras and, only when that dto exists, asks FIND_BY_POST for a fresh copy by its id. The reply
 * replaces dto and has its events sorted; initActivity then fills the screen and favList sets up
 * the follow button. Each section becomes visible only when its data is present. The title-bar
 * right button follows or unfollows the package through FAV_SAVE and FAV_DEL, and its own text
 * serves as the current follow state.
 */
package com.evdevel.beeboxcourier.activity.index.query;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.index.query.adapter.ExpressDetailAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.FavPostDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.NListView;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressDetailActivity extends BasicActivity implements
		View.OnClickListener {

	private boolean isContain = false;

	/**
	 * Starts as the dto from the extras and is replaced by the server copy after a successful
	 * lookup; every display method reads from it.
	 */
	private PackageInfoDto dto;

	private ExpressDetailAdapter adapter;

	/**
	 * Static, so the value outlives this screen; it is set to true after a follow or unfollow
	 * succeeds and is not reset in this class.
	 */
	public static boolean refresh = false;

	private Resources res;

	@ViewInject(id = R.id.idTv)
	private TextView idTv;
	@ViewInject(id = R.id.idLy)
	private LinearLayout idLy;

	/**
	 * Each section has a line view and a layout. The display methods only switch them to visible,
	 * so a section without data keeps whatever visibility the layout gives it.
	 */
	@ViewInject(id = R.id.nameLine)
	private View nameLine;
	@ViewInject(id = R.id.nameLy)
	private LinearLayout nameLy;

	@ViewInject(id = R.id.senderName)
	private TextView senderName;
	@ViewInject(id = R.id.senderPhone)
	private TextView senderPhone;
	@ViewInject(id = R.id.sendLine)
	private View sendLine;
	@ViewInject(id = R.id.senderAddress)
	private TextView senderAddress;
	@ViewInject(id = R.id.sendLy)
	private LinearLayout sendLy;

	@ViewInject(id = R.id.addresseeLine)
	private View addresseeLine;
	@ViewInject(id = R.id.addresseeName)
	private TextView addresseeName;
	@ViewInject(id = R.id.addresseePhone)
	private TextView addresseePhone;
	@ViewInject(id = R.id.addresseeAddress)
	private TextView addresseeAddress;
	@ViewInject(id = R.id.addresseeLy)
	private LinearLayout addresseeLy;

	@ViewInject(id = R.id.nameTv)
	private TextView nameTv;

	@ViewInject(id = R.id.timeLine)
	private View timeLine;
	@ViewInject(id = R.id.timeLy)
	private LinearLayout timeLy;
	@ViewInject(id = R.id.timeTv)
	private TextView timeTv;

	@ViewInject(id = R.id.beeboxName)
	private TextView beeboxName;
	@ViewInject(id = R.id.beeboxAddress)
	private TextView beeboxAddress;
	@ViewInject(id = R.id.beeboxLy)
	private LinearLayout beeboxLy;
	@ViewInject(id = R.id.beeboxLine)
	private View beeboxLine;

	@ViewInject(id = R.id.noteTv)
	private TextView noteTv;
	@ViewInject(id = R.id.noteLy)
	private LinearLayout noteLy;
	@ViewInject(id = R.id.noteLine)
	private View noteLine;
	@ViewInject(id = R.id.stateTv)
	private TextView stateTv;
	@ViewInject(id = R.id.stateLy)
	private LinearLayout stateLy;
	@ViewInject(id = R.id.stateLine)
	private View stateLine;
	@ViewInject(id = R.id.stateListView)
	private NListView stateListView;
	@ViewInject(id = R.id.submitTimeTv)
	private TextView submitTimeTv;
	@ViewInject(id = R.id.submitLy)
	private LinearLayout submitLy;
	@ViewInject(id = R.id.submitLine)
	private View submitLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_express_detail_layout);
		res = getResources();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString("title");
			initTitleBar(title, false);
			// Only this object's id is used here; the screen is filled from the server reply,
			// which replaces dto.
			dto = (PackageInfoDto) extras.getSerializable("PackageInfoDto");
			if (dto != null) {
				findByPost(dto.id);
			}
		}
	}

	/**
	 * Runs only from a successful lookup reply. The click listeners are attached here, so this
	 * class handles no title-bar taps before that reply arrives.
	 */
	private void initActivity() {
		rightBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// Falls back to an empty model with an empty event list, so the display methods and the
		// adapter have something to read.
		if (dto == null) {
			dto = new PackageInfoDto();
			dto.events = new ArrayList<>();
		}
		displayID();
		displaySender();
		displayAddressee();
		displayName();
		displayTime();
		displayBeebox();
		// This call also shows the state section when there is no submit time.
		displaySubmitTime();
		displayNote();

		// The adapter gets the same list object as dto.events, which the lookup reply has already
		// sorted.
		adapter = new ExpressDetailAdapter(context, dto.events);
		stateListView.setAdapter(adapter);
		if (dto.state != null && CheckUtil.checkEquels(dto.state, "预约失败")) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_backBtn:
			finish();
			break;
		case R.id.titlebar_rightBtn:
			// The button text itself holds the follow state: while it reads the follow label, a
			// tap follows and switches the text to the cancel label. The text changes before the
			// server answers, and a failed reply changes it back.
			if (CheckUtil.checkEquels(rightBtn.getText(),
					res.getString(R.string.attention))) {
				rightBtn.setText(res.getString(R.string.cancel_attention_text));
				favSave(dto.id, "0");
			} else {
				rightBtn.setText(res.getString(R.string.attention));
				favDelete(dto.id, "0");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 关注快递信息
	 */
	private void favSave(String oid, String type) {
		// Sends the follow request with type '0', the same type that favList asks for. On success
		// only refresh is set. On failure the button goes back to the follow label, undoing the
		// change that onClick made.
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);
		params.put("type", type);
		addSecRequest(params, ContantsUtil.FAV_SAVE, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				loading.dismiss();
				CommentResult result = jsonResult.get(CommentResult.class);
				if (result.checkStatusOk()) {
					refresh = true;
				} else {
					rightBtn.setText(res.getString(R.string.attention));
					showToast("关注失败");
				}

			}
		});
	}

	/**
	 * 取消关注快递信息
	 */
	private void favDelete(String oid, String type) {
		// Mirrors favSave. On failure the button returns to the cancel label, so its text again
		// matches the server state.
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("oid", oid);
		addSecRequest(params, ContantsUtil.FAV_DEL, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				loading.dismiss();
				CommentResult result = jsonResult.get(CommentResult.class);
				if (result.checkStatusOk()) {
					refresh = true;
				} else {
					rightBtn.setText(res.getString(R.string.cancel_attention_text));
					showToast("删除失败");
				}
			}
		});
	}

	/**
	 * 查询关注快递列表
	 */
	private void favList() {
		// Loads the followed packages of type '0' to choose the button label. The button becomes
		// visible only in this reply. On a failed status the button is left as it was.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "0");
		addSecRequest(params, ContantsUtil.FAV_LIST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				CommentResult result = jsonResult.get(CommentResult.class);
				if (result.checkStatusOk()) {
					List<FavPostDto> dtos = result
							.get(new TypeToken<ArrayList<FavPostDto>>() {
							});
					if (dtos != null && dtos.size() > 0) {
						for (FavPostDto fav : dtos) {
							// The first entry whose object _id equals dto.id gives the cancel
							// label and ends the search. Entries with a null object are skipped;
							// no match, or an empty list, gives the follow label.
							if (fav.object != null
									&& CheckUtil.checkEquels(dto.id, fav.object._id)) {
								isContain = true;
								rightBtn.setVisibility(View.VISIBLE);
								rightBtn.setText(res
										.getString(R.string.cancel_attention_text));
								return;
							}
						}
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setText(res
								.getString(R.string.attention));
					} else {
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setText(res.getString(R.string.attention));
					}
				}
			}
		});
	}

	private void displayID() {
		if (!CheckUtil.isNull(dto.id)) {
			idLy.setVisibility(View.VISIBLE);
			idTv.setText(dto.id);
		}
	}

	/**
	 * The username alone decides whether the sender section appears; phone and address are set
	 * even when they are null.
	 */
	private void displaySender() {
		if (dto.sender == null || CheckUtil.isNull(dto.sender.username)) {
			return;
		} else {
			sendLine.setVisibility(View.VISIBLE);
			sendLy.setVisibility(View.VISIBLE);
			senderName.setText(dto.sender.username);
			senderPhone.setText(dto.sender.phone);
			senderAddress.setText(dto.sender.address);
		}
	}

	private void displayAddressee() {
		if (dto.recipient == null || CheckUtil.isNull(dto.recipient.username)) {
			return;
		} else {
			addresseeLine.setVisibility(View.VISIBLE);
			addresseeLy.setVisibility(View.VISIBLE);
			addresseeName.setText(dto.recipient.username);
			addresseePhone.setText(dto.recipient.phone);
			addresseeAddress.setText(dto.recipient.address);
		}
	}

	private void displayName() {
		if (CheckUtil.isNull(dto.name))
			return;
		else {
			nameLine.setVisibility(View.VISIBLE);
			nameLy.setVisibility(View.VISIBLE);
			nameTv.setText(dto.name);
		}
	}

	private void displayNote() {
		if (CheckUtil.isNull(dto.note)) {
			return;
		} else {
			noteLine.setVisibility(View.VISIBLE);
			noteLy.setVisibility(View.VISIBLE);
			noteTv.setText(dto.note);
		}
	}

	private void displayTime() {
		if (CheckUtil.isNull(dto.time)) {
			return;
		} else {
			timeLine.setVisibility(View.VISIBLE);
			timeLy.setVisibility(View.VISIBLE);
			timeTv.setText(dto.time);
		}
	}

	/**
	 * Shown whenever the nested dto exists, even if its name or address is null.
	 */
	private void displayBeebox() {
		if (dto.dto == null) {
			return;
		} else {
			beeboxLine.setVisibility(View.VISIBLE);
			beeboxLy.setVisibility(View.VISIBLE);
			beeboxName.setText(dto.dto.name);
			beeboxAddress.setText(dto.dto.address);
		}
	}

	private void displaySubmitTime() {
		// A missing postTime or the value '0' means there is no submit time, and the state section
		// is shown in its place. displayState is called only from here, so the submit and state
		// sections are never both made visible.
		if (CheckUtil.isNull(dto.postTime) || "0".equals(dto.postTime)) {
			displayState();
			return;
		} else {
			submitLine.setVisibility(View.VISIBLE);
			submitLy.setVisibility(View.VISIBLE);
			submitTimeTv.setText(formatDateTime(dto.postTime));
		}
	}

	private void displayState() {
		if (CheckUtil.isNull(dto.state)) {
			return;
		} else {
			stateLine.setVisibility(View.VISIBLE);
			stateLy.setVisibility(View.VISIBLE);
			stateTv.setText(dto.state);
		}
	}

	/**
	 * 根据订单id查询快递信息
	 */
	private void findByPost(String id) {
		// Loads the full package by id. On an ok status the reply replaces dto, and its events are
		// sorted by their natural ordering, or replaced with an empty list when absent, before
		// initActivity and favList run. On a failed status the loading view is dismissed and the
		// screen stays unfilled.
		loading.show();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		addSecRequest(param, ContantsUtil.FIND_BY_POST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				loading.dismiss();
				CommentResult result = jsonResult.get(CommentResult.class);
				if (result.checkStatusOk()) {
					dto = result.get(PackageInfoDto.class);
					if (dto.events != null) {
						Collections.sort(dto.events);
					}else{
						dto.events = new ArrayList<>();
					}
					initActivity();
					favList();
				}
			}
		});
	}

	/**
	 * Same flow as findByPost but against TICKET_GET. Exceptions raised while handling the reply
	 * are caught and printed rather than propagated.
	 */
	private void ticketGet(String id) {
		loading.show();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		addSecRequest(param, ContantsUtil.TICKET_GET, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult jsonResult) {
				loading.dismiss();
				CommentResult result = jsonResult.get(CommentResult.class);
				boolean checkStatusOk = result.checkStatusOk();
				try {
					if (checkStatusOk) {
						dto = result.get(PackageInfoDto.class);
						if (dto.events != null) {
							Collections.sort(dto.events);
						}else{
							dto.events = new ArrayList<>();
						}
						initActivity();
						favList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String formatDateTime(String milTime) {
		// postTime is read as milliseconds since the epoch and shown as yyyy-MM-dd HH:mm in the
		// device's default time zone. A non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long time = Long.valueOf(milTime);
		return sdf.format(new Date(time));
	}

}
