/*
 * Hosts two fragments in a pager the user cannot swipe, switched only through two radio tabs. A
 * tap on a tab first asks the server whether the courier's roles allow that page. A granted page
 * is switched to; otherwise the tab check is moved back. Back, by key or title button, finishes
 * and returns to MainActivity.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.message.adapter.MainPageAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.PermissionDto;
import com.evdevel.beeboxcourier.dto.VaildStatusDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.NoScrollViewPager;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookBeeboxActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id=R.id.radio_group)
	private RadioGroup tabGroup;
	@ViewInject(id=R.id.order_page_rb)
	private RadioButton orderPageRadioButton;
	@ViewInject(id=R.id.book_page_rb)
	private RadioButton rentPageRadioButton;
	@ViewInject(id=R.id.viewPager)
	private NoScrollViewPager viewPager;
	List<Fragment> fragments;
	MainPageAdapter adapter;
	private Resources res;
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_beebox_layout);
		initTitleBar("预约格口", false);
		res = getResources();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// getInt returns 0 when the key is absent, so the book page is the default.
			index = bundle.getInt("index");
		}
		fragments = new ArrayList<Fragment>();
		fragments.add(BookBeeboxFragment.getInstance(1));				//预约下箱
		fragments.add(QueryOrderFragment.getInstance(2));				//查询取件
		adapter = new MainPageAdapter(getSupportFragmentManager(), fragments);
		initActivity();
	}
	
	private void initActivity(){
		backBtn.setOnClickListener(this);
		viewPager.setAdapter(adapter);
		viewPager.setNoScroll(true);//设置是否支持滑动
		rentPageRadioButton.setOnClickListener(this);
		orderPageRadioButton.setOnClickListener(this);
		// Any index other than 0 checks the order tab, while the pager moves to index itself.
		if(index==0){
			tabGroup.check(R.id.book_page_rb);
		}else{
			tabGroup.check(R.id.order_page_rb);
		}
		viewPager.setCurrentItem(index, true);
	}
	
	/**
	 * 检查用户权限状态
	 */
	protected void checkStatus(final int currentIndex){	
		// With no logged-in phone, no request is sent and only the tab is reset to the page on
		// screen.
		if(!CheckUtil.isNull(ContantsUtil.userPhone)){
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("phone", ContantsUtil.userPhone);
			context.addSecRequest(params, ContantsUtil.CHECK_STATUS, new Response.Listener<JsonResult>() {
				@Override
				public void onResponse(JsonResult response) {
					Log.e("checkStatus :", response.toString());
					boolean hasPermissonToStart = false;
					CommentResult result = response.get(CommentResult.class);
					if(result.checkStatusOk()){
						VaildStatusDto vaildDto = result.get(VaildStatusDto.class);
						if(!CheckUtil.isNull(vaildDto)){
							// Status 1 stores a valid flag and a fixed status text, then looks for
							// a role allowing the requested page: "102" for page 0, "107" for page
							// 1. It stops at the first match.
							if(vaildDto.status==1){
								ContantsUtil.VAILD_STATUS=true;
								ContantsUtil.VAILD_STATUS_TEXT= "\u5bb8\u63d2\u7584\u935a\u5d89\u7359\u7487\ufffd";
								List<PermissionDto> list = vaildDto.data;
								for (PermissionDto dto : list) {
									if(CheckUtil.checkEquels(dto.roleId, "102") && currentIndex==0){
										// tabGroup.check fires checked-change events, not click
										// events, so setting tabs here does not re-enter
										// checkStatus.
										viewPager.setCurrentItem(0, true);
										hasPermissonToStart = true;
										return;
									}else if(CheckUtil.checkEquels(dto.roleId, "107") && currentIndex==1){
										viewPager.setCurrentItem(1,true);
										hasPermissonToStart = true;
										return;
									}
								}
								// Reached only when no role matched. The tab opposite the
								// requested one is checked; for example, tapping the book tab (0)
								// checks the order tab.
								if(!hasPermissonToStart){
									context.showToast(res.getString(R.string.account_not_vaild_text));
									if(currentIndex==0){
										tabGroup.check(R.id.order_page_rb);
									}else{
										tabGroup.check(R.id.book_page_rb);
									}
								}
								return;
							}else if(vaildDto.status==0){
								ContantsUtil.VAILD_STATUS_TEXT= "\u5bf0\u546d\ue178\u93cd\ufffd";
								context.showToast(res.getString(R.string.account_not_vaild_text));
							}else if(vaildDto.status==2){
								ContantsUtil.VAILD_STATUS_TEXT = "\u93c8\ue048\ufffd\u6c33\u7e43";
								context.showToast(res.getString(R.string.account_not_vaild_text));
							}
						}
					}
					// Not allowed: the tab goes back to the page still shown.
					tabGroup.check(viewPager.getCurrentItem()==0 ? R.id.book_page_rb : R.id.order_page_rb);
				}
			});
		}else{
			tabGroup.check(viewPager.getCurrentItem()==0 ? R.id.book_page_rb : R.id.order_page_rb);
		}
	}
	
	@Override
	public void onBackPressed() {
		toMain();
	}
	
	private void toMain(){
		// FLAG_ACTIVITY_CLEAR_TOP removes any screens above an existing MainActivity in the task,
		// so this screen is not left in the stack.
		finish();
		Intent intent = new Intent(context,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_page_rb:								//预约格口
			checkStatus(0);
			break;
		case R.id.order_page_rb:								//查询取件
			checkStatus(1);
			break;
		case R.id.titlebar_backBtn:
			toMain();
			break;
		}
	}
	
}
