package com.evdevel.beeboxcourier.dto;

import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.utils.StringUtil;

/**
 * status is a boxed Integer; a Result whose status is null, for example one parsed from JSON
 * without that field, is not ok.
 */
public class Result {

	public Integer status;
	public String code;
	public String message;
	public Object data;

	public Result() {

	}

	/**
	 * Success is status 1; code is a free string kept separate from the status.
	 */
	public static Result sucess(String code) {
		Result r = new Result();
		r.status = 1;
		r.code = code;
		return r;
	}

	public static Result sucess(String code, Object data, String message) {
		Result r = new Result();
		r.status = 1;
		r.message = message;
		r.data = data;
		r.code = code;
		return r;
	}

	public static Result fail(String code) {
		Result r = new Result();
		r.status = 0;
		r.code = code;
		return r;
	}

	public static Result fail(String code, String message) {
		Result r = new Result();
		r.status = 0;
		r.code = code;
		r.message = message;
		return r;
	}

	public boolean checkStatusOk() {
		return status != null && status == 1;
	}

	/**
	 * Converts the untyped data object into the requested class.
	 */
	public <T> T get(Class<T> clazz) {
		return JsonUtil.fromObject(data, clazz);
	}

	/**
	 * This overload goes through the string form of data before parsing, unlike the Class
	 * overload, which converts the object directly.
	 */
	public <T> T get(TypeToken<T> type) {
		return JsonUtil.fromJson(StringUtil.toString(data), type);
	}
}
