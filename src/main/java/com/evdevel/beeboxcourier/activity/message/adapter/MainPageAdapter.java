package com.evdevel.beeboxcourier.activity.message.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list. The list is kept, not copied, because callers fill it
 * after constructing the adapter.
 */
public class MainPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public MainPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks getItem only for positions it has no fragment for yet.
		// Replacing a list entry later does not replace an existing page.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
