/*
 * Volley request that sends a parameter map as plaintext JSON in one "text" form field, with the
 * current session id in an X-User-ID header. It delivers the raw reply body, undecrypted, together
 * with the HTTP status code as a JsonResult. The listener receives the result without any status
 * check or session handling.
 */
package com.evdevel.beeboxcourier.requst;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MapRequest extends Request<JsonResult> {
	private Response.Listener<JsonResult> mListener;
	private Map<String, Object> params;

	public MapRequest(int method, String url, Response.ErrorListener listener,
			Response.Listener<JsonResult> sListener, Map<String, Object> params) {
		super(method, url, listener);
		this.mListener = sListener;
		this.params=params;
	}

	@Override
	protected Response<JsonResult> parseNetworkResponse(NetworkResponse response) {
		JsonResult dto;
		Response<JsonResult> res;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The status is taken from the HTTP status code, not from a response header.
			dto=new JsonResult(response.statusCode, jsonString);
			
			res = Response.success(dto,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A charset failure is still delivered as success, carrying JsonResult.fail() instead
			// of throwing.
			res=Response.success(JsonResult.fail(), HttpHeaderParser.parseCacheHeaders(response));
		}
		return res;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> textMap = new HashMap<String, String>();
		// Logs the whole plaintext parameter JSON on each getParams call.
		Log.e("params", JsonUtil.toJson(params));
		textMap.put("text", JsonUtil.toJson(params));
		return textMap;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>();
		// Reads the static session id at send time; it is whatever the last key exchange stored,
		// possibly null.
		headers.put("X-User-ID", ContantsUtil.sessionId);
		return headers;
	}

	/**
	 * 加载完成后处理的事情
	 */
	@Override
	protected void deliverResponse(JsonResult response) {
		mListener.onResponse(response);
	}

}
