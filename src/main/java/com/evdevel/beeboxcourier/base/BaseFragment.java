package com.evdevel.beeboxcourier.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevel.beeboxcourier.R;

/**
 * Base of the app's fragments. context is the hosting BasicActivity; it is static because static
 * helpers of the fragments use it.
 */
public class BaseFragment extends Fragment {

	/**
	 * Shared by all fragments. It holds whichever activity last created or resumed a fragment.
	 */
	public static BasicActivity context;
	public ImageButton backBtn;
	public TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so it is ready before onCreateView builds the views.
		context = (BasicActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from another screen, context points at this fragment's activity again.
		context = (BasicActivity) getActivity();
	}

	/**
	 * Fills the @ViewInject fields (static ones too) from the fragment's root view.
	 */
	public void fieldView(View view) {
		// Scanning stops at BaseFragment, so only subclass fields are injected.
		BasicActivity.injectViews(this, BaseFragment.class, view);
	}

	public void showTip(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Bundle bundle, Class<?> pClass) {
		Intent intent = new Intent(getActivity(), pClass);
		if (bundle != null) intent.putExtras(bundle);
		// This calls Fragment's startActivity(Intent), not this overload.
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * The result comes back to this fragment's onActivityResult.
	 */
	public void startForResult(Bundle bundle, int requestCode, Class<?> pClass) {
		Intent intent = new Intent(getActivity(), pClass);
		if (bundle != null) intent.putExtras(bundle);
		// Fragment.startActivityForResult routes the result to this fragment, not only to the
		// activity.
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
