/*
 * Shows two QueryListFragment pages in a ViewPager, kept in step with a two-button RadioGroup, and
 * filters the visible page by the text in a search box. Checking a radio button moves the pager,
 * and swiping a page checks the matching button. Each text change rewrites the checked page's
 * showList, using its dtos, and then notifies its adapter. The activity reads and writes the
 * fragments' public dtos, showList and adapter fields directly, and relies on the fragment's
 * onCreate having set them. An empty key restores the full list in onTextChanged, while a
 * non-empty key is filtered in afterTextChanged.
 */
package com.evdevel.beeboxcourier.activity.index.query;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.message.adapter.MainPageAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class QueryListActivity extends BasicActivity {

	@ViewInject(id = R.id.query_radio_group)
	private RadioGroup group;
	@ViewInject(id = R.id.queryViewPager)
	private ViewPager viewPager;
	@ViewInject(id = R.id.querySearchEdt)
	private EditText querySearchEdt;

	/**
	 * The same list is handed to MainPageAdapter, and its index order is the page index used by
	 * every listener below.
	 */
	private List<Fragment> fragments;
	private MainPageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_list_layout);
		initTitleBar("");
		initActivity();
	}

	private void initActivity() {
		fragments = new ArrayList<>();
		adapter = new MainPageAdapter(getSupportFragmentManager(), fragments);
		// Pages are added in this order so that index 0 is the sent list and index 1 is the
		// received list. The radio, page and search listeners all rely on this mapping. After a
		// re-creation the pager's pages are back already, under the tags the pager gave them.
		for (int i = 0; i < 2; i++) {
			Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.queryViewPager + ":" + i);
			// On a first launch findFragmentByTag returns null, so a new page is built with its
			// index as its argument.
			fragments.add(page != null ? page : QueryListFragment.getInstance(i));
		}
		viewPager.setAdapter(adapter);
		// 换radio的监听
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Animated page change; the onPageSelected that follows calls group.check on the
				// button that is already checked, and RadioGroup ignores that, so the two
				// listeners do not keep calling each other.
				switch (checkedId) {
				case R.id.send_out:
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.send_me:
					viewPager.setCurrentItem(1, true);
					break;
				}
			}
		});
		// 换页的监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Page indexes other than 0 and 1 leave the radio group as it is.
				switch (index) {
				case 0:
					group.check(R.id.send_out);
					break;
				case 1:
					group.check(R.id.send_me);
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// 为搜索框文本改变的监听
		querySearchEdt.addTextChangedListener(new TextWatcher() {
			// 搜索框正在改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the empty-key case is handled here, once CheckUtil.isNull reports the
				// trimmed text empty; the text is read from the box rather than from the
				// callback's arguments.
				String key = querySearchEdt.getText().toString().trim();
				// Only the page whose button is checked is touched, and the other page keeps
				// whatever showList it had.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.send_out:
					QueryListFragment fragment = (QueryListFragment)fragments.get(0);
					if(CheckUtil.isNull(key)) {
						fragment.showList.clear();
						fragment.showList.addAll(fragment.dtos);
						fragment.adapter.notifyDataSetChanged();
					}
					break;
				case R.id.send_me:
					QueryListFragment fragment1 = (QueryListFragment)fragments.get(1);
					if(CheckUtil.isNull(key)) {
						fragment1.showList.clear();
						fragment1.showList.addAll(fragment1.dtos);
						fragment1.adapter.notifyDataSetChanged();
					}
					break;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty keys are filtered here, after the edit is applied; each keystroke
				// searches the full dtos again rather than the previous result.
				String key = querySearchEdt.getText().toString().trim();
				switch (group.getCheckedRadioButtonId()) {
				case R.id.send_out:
					QueryListFragment fragment = (QueryListFragment)fragments.get(0);
					if(!CheckUtil.isNull(key)) {
						List<PackageInfoDto> newList = search(key, fragment.dtos);
						fragment.showList.clear();
						fragment.showList.addAll(newList);
						fragment.adapter.notifyDataSetChanged();
					}
					break;
				case R.id.send_me:
					QueryListFragment fragment1 = (QueryListFragment)fragments.get(1);
					if(!CheckUtil.isNull(key)) {
						List<PackageInfoDto> newList = search(key, fragment1.dtos);
						fragment1.showList.clear();
						fragment1.showList.addAll(newList);
						fragment1.adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		});
	}
	/**
	 * 通过快递单号、姓名或手机号码搜索
	 * @param key 搜索关键字
	 * @param dtos 源数据
	 * @return 搜索好的数据
	 */
	private List<PackageInfoDto> search(String key, List<PackageInfoDto> dtos) {
		// The result keeps the order of dtos and holds each dto at most once; matching is
		// case-sensitive substring matching through String.contains. Example: with key "138", a
		// dto whose id and sender phone both contain it is added by the id check, and the
		// name/phone check then skips it because newList already contains it.
		List<PackageInfoDto> newList = new ArrayList<>();
		for(PackageInfoDto dto: dtos) {
			// 搜索快递单号
			if(dto.id.contains(key)) {
				newList.add(dto);
			}
			// 搜索姓名和手机号码
			if((dto.sender != null && (!CheckUtil.isNull(dto.sender.username) && dto.sender.username.contains(key)
						|| dto.sender.phone != null && dto.sender.phone.contains(key))
				||	dto.recipient != null && (!CheckUtil.isNull(dto.recipient.username) && dto.recipient.username.contains(key)
						|| dto.recipient.phone != null && dto.recipient.phone.contains(key)))
				&& !newList.contains(dto)) {// 如果之前没有搜到，则搜索姓名和手机号码
				newList.add(dto);
			}
		}
		return newList;
	}
}
