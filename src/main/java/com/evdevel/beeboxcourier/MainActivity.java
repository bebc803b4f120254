/*
 * Hosts four tab pages in one container and switches between them by showing one fragment and
 * hiding the rest. Every route in ends in showPage with a 1-based page number, whether it is first
 * creation, a new intent to the running instance or a tab tap. showPage adds the page's fragment
 * on first use, recolours the tab labels and updates the message badge. tabs and fragments are
 * parallel arrays indexed 0 to 3. The fragment tag "tab" plus that index is how the fragments are
 * found again after the activity is re-created.
 */
package com.evdevel.beeboxcourier;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evdevel.beeboxcourier.activity.index.IndexCourierFragment;
import com.evdevel.beeboxcourier.activity.index.IndexFragment;
import com.evdevel.beeboxcourier.activity.message.CourierMessageFragment;
import com.evdevel.beeboxcourier.activity.set.SetFragment;
import com.evdevel.beeboxcourier.activity.user.CourierCenterFragment;
import com.evdevel.beeboxcourier.activity.user.UserCenterFragment;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

/**
 * The tab host: 1 home, 2 messages, 3 me, 4 settings. The int extra "page" picks the tab (home by
 * default), also when the running instance is brought back (singleTop).
 */
public class MainActivity extends BasicActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tab_home)
	private TextView homeTab;
	@ViewInject(id = R.id.tab_message)
	private TextView messageTab;
	@ViewInject(id = R.id.tab_me)
	private TextView meTab;
	@ViewInject(id = R.id.tab_set)
	private TextView setTab;
	@ViewInject(id = R.id.message_tip)
	private TextView messageTip;

	private TextView[] tabs;
	/**
	 * Slot i holds tab i's fragment, or null until it is first shown.
	 */
	private Fragment[] fragments = new Fragment[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Built after setContentView because that call fills the injected views. The order must
		// match the fragments slots and the cases of newFragment.
		tabs = new TextView[] { homeTab, messageTab, meTab, setTab };
		FragmentManager manager = getSupportFragmentManager();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
			// After a re-creation the fragments are back already.
			fragments[i] = manager.findFragmentByTag("tab" + i);
		}
		showPage(getIntent().getIntExtra("page", 1));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see the newest page extra instead of the one the
		// activity was started with.
		setIntent(intent);
		showPage(intent.getIntExtra("page", 1));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showPage(i + 1);
			}
		}
	}

	/**
	 * Shows tab page (1-based), adding its fragment the first time.
	 */
	private void showPage(int page) {
		// Out-of-range pages fall back to home. Page 3 gives index 2, while page 0 or 7 gives
		// index 0.
		int index = (page >= 1 && page <= 4) ? page - 1 : 0;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (fragments[i] == null) {
					fragments[i] = newFragment(i);
					// This tag is what onCreate looks up to refill the slot after a re-creation,
					// so it must stay "tab" plus the index.
					transaction.add(R.id.main_content, fragments[i], "tab" + i);
				} else {
					transaction.show(fragments[i]);
				}
			} else if (fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
			// The chosen tab is drawn orange and the others gray.
			tabs[i].setTextColor(i == index ? Color.rgb(0xFF, 0xA8, 0x00) : Color.GRAY);
		}
		transaction.commit();
		// Opening the message tab hides the badge; any other tab redraws it from the message
		// flags.
		if (index == 1) {
			hideMessageLy();
		} else {
			resetMessageLy();
		}
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case 0:
			// Home and the personal centre differ between the user and courier apps, while
			// messages and settings are shared.
			return isUserApp() ? IndexFragment.getInstance() : IndexCourierFragment.getInstance();
		case 1:
			return CourierMessageFragment.getInstance();
		case 2:
			return isUserApp() ? UserCenterFragment.getInstance() : CourierCenterFragment.getInstance();
		default:
			return SetFragment.getInstance();
		}
	}

	/**
	 * The new-message badge on the message tab follows ContantsUtil.hasOrderMessage /
	 * hasNormalMessage.
	 */
	public void resetMessageLy() {
		if (ContantsUtil.hasOrderMessage || ContantsUtil.hasNormalMessage) {
			messageTip.setVisibility(View.VISIBLE);
		} else {
			messageTip.setVisibility(View.GONE);
		}
	}

	public void hideMessageLy() {
		messageTip.setVisibility(View.GONE);
	}
}
