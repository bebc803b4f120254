/*
 * Wraps a response as code, type, content and message, with factories for success (code 1) and
 * failure (code 0) and typed access to content through JsonUtil.
 */
package com.evdevel.beeboxcourier.dto;

import com.google.gson.reflect.TypeToken;

public class CommentResult {
	public int code;
	public int type;
	public Object content;
	public String message;

	public CommentResult() {

	}

	/**
	 * The result's code is set to 1, so checkStatusOk on it returns true.
	 */
	public static CommentResult sucess(int code, int type, Object content,String message) {
		CommentResult r = new CommentResult();
		r.code = 1;
		r.message = message;
		r.content = content;
		r.type = type;
		return r;
	}

	/**
	 * Failure leaves content and message null.
	 */
	public static CommentResult fail(int type) {
		CommentResult r = new CommentResult();
		r.code = 0;
		r.type = type;
		return r;
	}

	public static CommentResult fail(int type,String message) {
		CommentResult r = new CommentResult();
		r.code = 0;
		r.type = type;
		r.message = message;
		return r;
	}
	public boolean checkStatusOk() {
		return code == 1;
	}

	/**
	 * Converts the untyped content into the given class with JsonUtil.fromObject; the TypeToken
	 * overload handles generic types such as lists.
	 */
	public <T> T get(Class<T> clazz) {
		return JsonUtil.fromObject(content, clazz);
	}

	public <T> T get(TypeToken<T> type) {

		return JsonUtil.fromObject(content, type);
	}
}
