/*
 * Volley request for the session key exchange. It posts the client's RSA public key as JSON inside
 * one "text" form field. The reply is read as a JSON wrapper whose content is RSA-decrypted with
 * the constructor's key pair, and the decrypted text is parsed into the KeyDto handed to the
 * success listener.
 */
package com.evdevel.beeboxcourier.requst;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.KeyDto;
import com.evdevel.beeboxcourier.dto.KeyResultDto;
import com.evdevel.beeboxcourier.utils.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class KeyRequest extends Request<KeyDto>{
	private Response.Listener<KeyDto> mListener;
	private Map<String, String> params;
	private String privateKey,publicKey;
	
	public KeyRequest(int method, String url,
			Response.ErrorListener listener,Response.Listener<KeyDto> sListener,String privateKey,String publicKey) {
		super(method, url, listener);
		this.mListener = sListener;
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		// An immutable one-entry map; getParams serialises it afresh on every call, so the body
		// always carries only the public key.
		this.params = java.util.Collections.singletonMap("publicKey", publicKey);
	}

	

	@Override
	protected Response<KeyDto> parseNetworkResponse(NetworkResponse response) {
		KeyDto dto;
		Response<KeyDto> res;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.e("decode_pre", jsonString);
			// Only UnsupportedEncodingException is caught, so a JSON or decryption failure thrown
			// from these calls leaves this method instead of yielding a result.
			KeyResultDto keyResult = JsonUtil.fromJson(jsonString, KeyResultDto.class);
			Log.e("decodeString = ", keyResult.content);
			// Both keys are needed: the reply was encrypted for the public key sent above and is
			// opened with the matching private key.
			String data = RSAUtils.decrypt(keyResult.content, publicKey, privateKey);
			dto = JsonUtil.fromJson(data, KeyDto.class);
			
			res = Response.success(dto,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A charset failure still reports success, but with a null DTO, so the listener must
			// handle null.
			res=Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
		}
		return res;
	}

	@Override
	protected void deliverResponse(KeyDto response) {
		mListener.onResponse(response);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> textMap = new HashMap<String, String>();
		// The params map is nested as a JSON string, giving a body like
		// text={"publicKey":"<hex>"}.
		textMap.put("text", JsonUtil.toJson(params));
		return textMap;
	}

}
