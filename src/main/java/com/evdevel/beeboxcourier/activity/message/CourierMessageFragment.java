/*
 * Hosts the courier's message screen as two swipeable pages in a ViewPager, OrderMessageFragment
 * at index 0 and NormailMessageFragment at index 1, with a RadioGroup kept in step with the pager
 * in both directions. The child pages are built once in onCreate and handed to the pager in
 * onCreateView. The children call setOrderTips and setNormalTips, which read static flags in
 * ContantsUtil, to show or hide the new-message marker on each tab.
 */
package com.evdevel.beeboxcourier.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.message.adapter.MainPageAdapter;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CourierMessageFragment extends BaseFragment {
	@ViewInject(id = R.id.vPager)
	private ViewPager viewPager;
	@ViewInject(id = R.id.orderTipsIV)
	private ImageView orderTipsIV;
	@ViewInject(id = R.id.normalTipsIV)
	private ImageView normalTipsIV;
	@ViewInject(id = R.id.radio_group)
	private RadioGroup group;
	private MainActivity mainActivity;

	private List<Fragment> fragments;
	private MainPageAdapter adapter;

	public static CourierMessageFragment getInstance() {
		return new CourierMessageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		fragments = new ArrayList<Fragment>();
		// The adapter receives the list while it is still empty. Both pages are added next, and
		// the pager only gets the adapter later in onCreateView, so both pages exist by then.
		// Their order fixes the page indexes that both listeners below depend on.
		adapter = new MainPageAdapter(getChildFragmentManager(), fragments);
		fragments.add(OrderMessageFragment.getInstance());
		fragments.add(NormailMessageFragment.getInstance());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_courier_message_list, container, false);
		fieldView(view);
		initView(view);
		return view;
	}

	private void initView(View view) {

		viewPager.setAdapter(adapter);
		mainActivity.resetMessageLy();
		mainActivity.hideMessageLy();
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.order_message:
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.normal_message:
					viewPager.setCurrentItem(1, true);
					break;
				default:
					break;
				}

			}
		});
		// Calling group.check here fires the checked listener above, which asks for the page
		// already shown, so swipes and taps stay in step.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					group.check(R.id.order_message);
					break;
				case 1:
					group.check(R.id.normal_message);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		setNormalTips();
		setOrderTips();
	}

	/**
	 * INVISIBLE rather than GONE keeps the marker's space in the layout.
	 */
	public void setNormalTips() {
		if (ContantsUtil.hasNormalMessage) {
			normalTipsIV.setVisibility(View.VISIBLE);
		} else {
			normalTipsIV.setVisibility(View.INVISIBLE);
		}
	}

	public void setOrderTips() {
		if (ContantsUtil.hasOrderMessage) {
			orderTipsIV.setVisibility(View.VISIBLE);
		} else {
			orderTipsIV.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		mainActivity.resetMessageLy();
	}
}
