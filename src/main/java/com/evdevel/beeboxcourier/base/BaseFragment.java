package com.evdevel.beeboxcourier.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Base of the app's fragments. context is the hosting BasicActivity; it is static because static
 * helpers of the fragments use it.
 */
public class BaseFragment extends Fragment {

	public static BasicActivity context;
	public ImageButton backBtn;
	public TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		for (Class<?> cls = getClass(); cls != null && cls != BaseFragment.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view.findViewById(viewInject.id()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showTip(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Bundle bundle, Class<?> pClass) {
		Intent intent = new Intent(getActivity(), pClass);
		if (bundle != null) intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * The result comes back to this fragment's onActivityResult.
	 */
	public void startForResult(Bundle bundle, int requestCode, Class<?> pClass) {
		Intent intent = new Intent(getActivity(), pClass);
		if (bundle != null) intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
