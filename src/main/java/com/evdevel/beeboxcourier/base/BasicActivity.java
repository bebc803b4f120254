package com.evdevel.beeboxcourier.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.dialog.DialogLoading;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.KeyDto;
import com.evdevel.beeboxcourier.requst.KeyRequest;
import com.evdevel.beeboxcourier.requst.SecMapRequest;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.ArrayUtils;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.ImageLoaderUtil;
import com.evdevel.beeboxcourier.utils.RSAUtils;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: title bar, @ViewInject injection, toasts, page transitions and the
 * secure (AES) requests with the RSA key exchange.
 */
public class BasicActivity extends FragmentActivity {

	public static Preference preference;
	public static RequestQueue mRequestQueue;
	// The application the statics above were made for; a new one (a new process, or a new
	// Robolectric test) makes them again.
	private static Application application;
	// Secure requests made while there is no key yet; sent once the key exchange answers.
	private static List<Request<?>> waitingRequests = new ArrayList<Request<?>>();
	/**
	 * This is true from getKey until the answer or failure arrives. It stops a second exchange
	 * from starting meanwhile.
	 */
	private static boolean keyPending = false;

	public BasicActivity context;
	public DialogLoading loading;
	public Button rightBtn;
	public ImageButton backBtn;
	public TextView titleView;

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			showToast("网络连接失败，请检查网络");
		}
	};

	private boolean contentSet = false;
	// initTitleBar(String, boolean) may come before setContentView; it is applied afterwards.
	private boolean titlePending = false;
	private String pendingTitle;
	private boolean pendingShowRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// initApp runs before super.onCreate, which re-creates saved fragments that may already
		// use the queue and preferences.
		if (mRequestQueue == null || application != getApplication()) {
			initApp();
		}
		super.onCreate(savedInstanceState);
		loading = new DialogLoading(this);
	}

	/**
	 * One-time duties of the process: preferences, request queue, image loader, the push service
	 * and the saved session.
	 */
	private void initApp() {
		application = getApplication();
		Context appContext = getApplicationContext();
		preference = Preference.instance(appContext);
		if (mRequestQueue != null) {
			// The old queue is stopped so its threads do not run beside the new one.
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(appContext);
		// Waiting requests belonged to the old queue and are dropped without callbacks. keyPending
		// is reset too; a stale true would block every later exchange.
		waitingRequests.clear();
		keyPending = false;
		ImageLoaderUtil.initialize(appContext);
		PushManager.startWork(appContext, PushConstants.LOGIN_TYPE_API_KEY, ContantsUtil.BAIDU_PUSH_API_KEY);

		// The saved session, as a new process starts with it; none saved means none.
		String phone = preference.getString("user_phone");
		// An empty saved phone is stored as null.
		ContantsUtil.userPhone = CheckUtil.isNull(phone) ? null : phone;
		String xid = preference.getString("session_id");
		String key = preference.getString("key_id");
		// Session id and key are only used as a pair. If either is missing, all three are cleared,
		// so the next secure request runs the key exchange.
		if (CheckUtil.isNull(xid) || CheckUtil.isNull(key)) {
			ContantsUtil.sessionId = null;
			ContantsUtil.securiteStr = null;
			ContantsUtil.securiteKey = null;
		} else {
			ContantsUtil.sessionId = xid;
			ContantsUtil.securiteStr = key;
			// securiteStr keeps the hex text and securiteKey its bytes.
			ContantsUtil.securiteKey = ArrayUtils.hexToByte(key);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// contentSet is set before injection, so a deferred initTitleBar finds the views when it
		// runs below.
		contentSet = true;
		// Scanning stops at BasicActivity, so only subclass fields are injected. The decor view
		// covers the whole window, title bar included.
		injectViews(this, BasicActivity.class, getWindow().getDecorView());
		if (titlePending) {
			titlePending = false;
			// The deferred title is applied only now that the layout exists.
			initTitleBar(pendingTitle, pendingShowRight);
		}
	}

	/**
	 * Fills the @ViewInject fields (static ones too) of the target's class and its superclasses
	 * below stop with the views under root.
	 */
	public static void injectViews(Object target, Class<?> stop, View root) {
		// The walk goes up from the runtime class and stops before stop. If stop is not a
		// superclass, it runs up to Object.
		for (Class<?> cls = target.getClass(); cls != null && cls != stop; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// A view missing from root sets the field to null. Exceptions are printed and
					// that field is skipped.
					field.set(target, root.findViewById(viewInject.id()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void bindTitleBar() {
		// The layout must contain these ids, because backBtn is used at once.
		backBtn = (ImageButton) findViewById(R.id.titlebar_backBtn);
		titleView = (TextView) findViewById(R.id.titlebar_tv);
		rightBtn = (Button) findViewById(R.id.titlebar_rightBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSimple();
			}
		});
	}

	/**
	 * Title bar with back button; the text is the right button's label (hidden when empty). The
	 * title is the activity's label.
	 */
	public void initTitleBar(String rightText) {
		// Unlike the two-argument form, this one is not deferred and must follow setContentView.
		bindTitleBar();
		titleView.setText(getTitle());
		rightBtn.setText(rightText);
		// A null or empty text hides the right button.
		rightBtn.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Title bar with the given title; the right button is shown only when showRight is true.
	 */
	public void initTitleBar(String title, boolean showRight) {
		// Only the last call before setContentView is kept.
		if (!contentSet) {
			titlePending = true;
			pendingTitle = title;
			pendingShowRight = showRight;
			return;
		}
		bindTitleBar();
		titleView.setText(title);
		rightBtn.setVisibility(showRight ? View.VISIBLE : View.GONE);
	}

	/**
	 * Title and back button only.
	 */
	public void initBackTitle(String title) {
		initTitleBar(title, false);
	}

	public void startActivity(Bundle bundle, Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		if (bundle != null) intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public void startForResult(Bundle bundle, int requestCode, Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		if (bundle != null) intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public void finishSimple() {
		finish();
		// Closing uses the same slide animations as opening.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public void finishResult() {
		setResult(RESULT_OK);
		finishSimple();
	}

	public void finishResult(Intent intent) {
		setResult(RESULT_OK, intent);
		finishSimple();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLogError(String msg) {
		// + "" turns a null message into "null", since Log rejects null.
		Log.e(getClass().getSimpleName(), msg + "");
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Requires a connected network, not just an existing one.
		return info != null && info.isConnected();
	}

	/**
	 * User app or courier app, fixed by ContantsUtil.APP_TYPE.
	 */
	public boolean isUserApp() {
		// APP_TYPE must not be null.
		return ContantsUtil.APP_TYPE.equals(ContantsUtil.USER_TYPE);
	}

	/**
	 * Sends an AES request; without a key the key exchange runs first and the request waits for it.
	 */
	public void addSecRequest(Map<String, Object> params, String url, Response.Listener<JsonResult> listener) {
		SecMapRequest request = new SecMapRequest(Request.Method.POST, url, errorListener, listener, params, this);
		// The key is checked when the request is sent. Without one, the request waits in
		// waitingRequests.
		if (ContantsUtil.securiteKey == null) {
			waitingRequests.add(request);
			// Only one exchange runs at a time. Later requests just join the waiting list.
			if (!keyPending) {
				getKey();
			}
		} else {
			mRequestQueue.add(request);
		}
	}

	/**
	 * RSA key exchange: the server answers a new session id and AES key, encrypted with our
	 * public key.
	 */
	public void getKey() {
		Map<String, BigInteger> map = RSAUtils.generateKey();
		// Both halves of the generated pair go to KeyRequest as hex (radix 16) strings.
		final String privateKey = map.get("privateExponent").toString(16);
		final String publicKey = map.get("publicModulus").toString(16);
		// keyPending is set before the request is queued, so requests added meanwhile only wait.
		keyPending = true;

		KeyRequest keyRequest = new KeyRequest(Request.Method.POST,
				ContantsUtil.GET_KEY, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						keyFailed(error);
					}
				}, new Response.Listener<KeyDto>() {
					@Override
					public void onResponse(KeyDto response) {
						// A null answer is handled like a network failure.
						if (response == null) {
							keyFailed(new VolleyError("key exchange failed"));
							return;
						}
						// Order: clear the pending flag, save the key, queue the waiting requests,
						// then empty the list.
						keyPending = false;
						saveKeyDto(response);
						for (Request<?> request : waitingRequests) {
							mRequestQueue.add(request);
						}
						waitingRequests.clear();
					}
				}, privateKey, publicKey);
		// 5000 ms timeout with one retry and backoff 1.0, so the second try also waits 5000 ms.
		// That is about 10 s before the error.
		keyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		mRequestQueue.add(keyRequest);
	}

	private void keyFailed(VolleyError error) {
		keyPending = false;
		// The list is copied and cleared first. An error callback that sends again then starts a
		// new exchange instead of changing the list being walked.
		List<Request<?>> failed = new ArrayList<Request<?>>(waitingRequests);
		waitingRequests.clear();
		for (Request<?> request : failed) {
			// Each request reports through the error listener of the activity that made it.
			request.deliverError(error);
		}
	}

	public void saveKeyDto(KeyDto dto) {
		// Saved so that initApp in a new process restores this session and key.
		preference.putString("session_id", dto.xid);
		preference.putString("key_id", dto.key);
		ContantsUtil.securiteKey = ArrayUtils.hexToByte(dto.key);
		ContantsUtil.securiteStr = dto.key;
		ContantsUtil.sessionId = dto.xid;
	}
}
