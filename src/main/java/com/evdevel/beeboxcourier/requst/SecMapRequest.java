/*
 * Volley request for encrypted API calls. getParams AES-encrypts the JSON of the parameter map
 * with the shared static key and sends it Base64-encoded in a "text" field, and
 * parseNetworkResponse decrypts the Base64 reply with the same key, taking the status from the
 * X-Status header. deliverResponse clears the stored session and opens login on status 403 or 402,
 * passes non-empty data to the listener, and otherwise raises an error. getKey fetches and stores
 * a fresh session key, then re-queues this same request.
 */
package com.evdevel.beeboxcourier.requst;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.KeyDto;
import com.evdevel.beeboxcourier.utils.AESUtils;
import com.evdevel.beeboxcourier.utils.ArrayUtils;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class SecMapRequest extends Request<JsonResult> {
	private Response.Listener<JsonResult> mListener;
	private Map<String, Object> params;
	/**
	 * The constructor casts the given Context, so it must be a BasicActivity or a
	 * ClassCastException is thrown.
	 */
	private BasicActivity context;

	public SecMapRequest(int method, String url, Response.ErrorListener listener,
			Response.Listener<JsonResult> sListener, Map<String, Object> params,
			Context context) {
		super(method, url, listener);
		this.mListener = sListener;
		this.params = params;
		// Self-reference used by getKey's anonymous listener to re-add this request once a key is
		// stored.
		secMapRequest = this;
		this.context = (BasicActivity) context;
	}

	@Override
	protected Response<JsonResult> parseNetworkResponse(
			NetworkResponse response) {
		JsonResult dto;
		Response<JsonResult> res;
		try {
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// An empty body is not decrypted; the result carries empty data, which deliverResponse
			// later routes to the error listener.
			if (CheckUtil.isNull(jsonString)) {
				dto = new JsonResult(response.headers.get("X-Status"), "");
			} else {
				// ContantsUtil.securiteKey must already hold the session key when the reply is
				// parsed; it is the same key used to encrypt the request.
				String decrypted = AESUtils.decryptFromBase64(
						ContantsUtil.securiteKey, jsonString);
				dto = new JsonResult(response.headers.get("X-Status"), decrypted);
			}

			res = Response.success(dto,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = Response.success(JsonResult.fail(),
					HttpHeaderParser.parseCacheHeaders(response));
		}
		return res;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> textMap = new HashMap<String, String>();
		String json = JsonUtil.toJson(params);
		// Encryption happens on each getParams call with the key current at that moment, so a
		// re-queued request picks up a newly exchanged key.
		String encrypted = AESUtils.encryptToBase64(ContantsUtil.securiteKey, json);
		textMap.put("text", encrypted);
		Log.e("textMap", "text = " + textMap.get("text"));
		return textMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-User-ID", ContantsUtil.sessionId);
		headers.put("Content-Type", "application/json");
		return headers;
	}

	/**
	 * 加载完成后处理的事情
	 */
	@Override
	protected void deliverResponse(JsonResult response) {
		// 登录失败或者未登录
		Log.e("status", response.status + "");
		// Session-ending statuses are checked before the data: for example, status 403 logs out
		// even when a body is present, while 200 with decrypted text reaches the listener.
		if (response.status == 403 || response.status == 402) {
			// Clears both the in-memory values and the stored preferences, so the next session
			// needs a new key exchange.
			ContantsUtil.userPhone = null;
			BasicActivity.preference.remove("user_phone");
			BasicActivity.preference.remove("session_id");
			BasicActivity.preference.remove("key_id");
			ContantsUtil.securiteKey = null;
			ContantsUtil.securiteStr = null;
			ContantsUtil.sessionId = null;
			// Starts the login screen through the BasicActivity helper and tells the user to sign
			// in again.
			context.startActivity(null, LoginActivity.class);
			context.showToast("请重新登录");
			// The loading dialog is dismissed only when it exists and is showing, since the
			// listener that would normally close it is skipped.
			if (context.loading != null && context.loading.isShowing()) {
				context.loading.dismiss();
			}
		} else if (!CheckUtil.isNull(response.data)) {
			mListener.onResponse(response);
		} else {
			// An empty body, or one that did not decrypt, goes to the error listener.
			deliverError(new VolleyError("empty response"));
		}

	}

	private SecMapRequest secMapRequest;

	/**
	 * Generates a fresh RSA pair and sends only the modulus as the public key. The private
	 * exponent stays local to decrypt the reply, and on success the session is stored and this
	 * request is queued again.
	 */
	private void getKey() {
		Map<String, BigInteger> map = RSAUtils.generateKey();
		// Both halves are hex strings from BigInteger.toString(16), so they carry no leading zeros
		// or sign prefix.
		final String privateKey = map.get("privateExponent").toString(16);
		final String publicKey = map.get("publicModulus").toString(16);

		// No error listener is given, so a failed key exchange never re-queues this request.
		KeyRequest keyRequest = new KeyRequest(Method.POST,
				ContantsUtil.GET_KEY, null,
				new Response.Listener<KeyDto>() {

					@Override
					public void onResponse(KeyDto response) {
						// Persists the session id and the key in hex so later launches can restore
						// them, then converts the hex to bytes for AES.
						BasicActivity.preference.putString("session_id",
								response.xid);
						BasicActivity.preference.putString("key_id",
								response.key);
						ContantsUtil.securiteKey = ArrayUtils
								.hexToByte(response.key);
						ContantsUtil.securiteStr = response.key;
						ContantsUtil.sessionId = response.xid;
						// Re-added only after the static key and session id are set, so its params
						// and X-User-ID header use the new session.
						BasicActivity.mRequestQueue.add(secMapRequest);
					}
				}, privateKey, publicKey);
		// 5000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the second attempt at
		// 5000 ms too.
		keyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		BasicActivity.mRequestQueue.add(keyRequest);
	}
}
