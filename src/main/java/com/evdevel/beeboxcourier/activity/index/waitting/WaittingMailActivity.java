/*
 * Shows two pages of the same mail fragment, one per mail state, in a pager kept in step with a
 * two-button radio group. Pressing a button scrolls the pager to its page, and swiping checks the
 * matching button.
 */
package com.evdevel.beeboxcourier.activity.index.waitting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.message.adapter.MainPageAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 待取邮件: page 0 lists mails stored for less than the OutdateTime limit, page 1 the overdue ones.
 * LoginActivity matches this class by its simple name, so the name must stay.
 */
public class WaittingMailActivity extends BasicActivity {

	@ViewInject(id = R.id.waitting_radio_group)
	private RadioGroup group;
	@ViewInject(id = R.id.waitting_view_pager)
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitting_mail_list_layout);
		initTitleBar("待取邮件", false);
		initActivity();
	}

	private void initActivity() {
		List<Fragment> fragments = new ArrayList<>();
		// The argument picks the page's list, 0 for in time and 1 for overdue, and must match the
		// pager index that the radio buttons map to.
		fragments.add(CourierMailFragment.getInstance(0));
		fragments.add(CourierMailFragment.getInstance(1));
		viewPager.setAdapter(new MainPageAdapter(getSupportFragmentManager(), fragments));
		// The radio group and the pager follow each other.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.waitting_in_time:
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.waitting_overdue:
					viewPager.setCurrentItem(1, true);
					break;
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Checking the button calls onCheckedChanged again, which only asks the pager for
				// the page it already shows.
				group.check(index == 0 ? R.id.waitting_in_time : R.id.waitting_overdue);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
