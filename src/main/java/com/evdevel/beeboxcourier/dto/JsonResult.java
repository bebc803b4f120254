/*
 * Holds a numeric status and a JSON string payload that is parsed on demand into typed objects
 * through JsonUtil. Status alone drives the checks: 1 means ok, login accepts 1, 101, 110, 111 and
 * 112, and the two message methods map particular codes to fixed texts.
 */
package com.evdevel.beeboxcourier.dto;

import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.utils.StringUtil;

import java.lang.reflect.Type;

public class JsonResult {
	public int status;
	public String data;

	public JsonResult(int status, String data) {
		this.status = status;
		this.data = data;
	}

	/**
	 * Converts a string status with StringUtil.toInt before storing it.
	 */
	public JsonResult(String status, String data) {
		this.status = StringUtil.toInt(status);
		this.data = data;
	}

	public <T> T get(Class<T> clazz) {
		return JsonUtil.fromJson(data, clazz);
	}

	public <T> T get(TypeToken<T> type) {
		return JsonUtil.fromJson(data, type);
	}

	public <T> T getList(Type type) {
		return JsonUtil.fromJson(data, type);
	}

	/**
	 * Returns null when data is null, otherwise the same result as get.
	 */
	public <T> T getDecrypt(Class<T> clazz) {
		if (data == null) {
			return null;
		}
		return get(clazz);
	}

	public <T> T getDecrypt(TypeToken<T> type) {
		if (data == null) {
			return null;
		}
		return get(type);
	}


	public String toString() {
		return JsonUtil.toJson(this);
	}

	/**
	 * Null input yields null instead of being parsed.
	 */
	public static JsonResult fromString(String result) {
		return result == null ? null : JsonUtil.fromJson(result, JsonResult.class);
	}

	/**
	 * Status 5000000 matches none of the checked codes, so checkStatusOk and checkLogin return
	 * false and getErrorMsg and getVaild return empty strings.
	 */
	public static JsonResult fail() {
		return new JsonResult(5000000, null);
	}

	public boolean checkStatusOk() {
		return status == 1;
	}

	public boolean checkLogin() {
		return status == 1 || status == 101 || status == 110
				|| status == 111 || status == 112;
	}

	/**
	 * Codes 102 and 103 share one wrong-credentials text; any status not listed yields an empty
	 * string.
	 */
	public String getErrorMsg() {
		switch (status) {
			case 102:
			case 103:
				return "用户名或密码错误，请重新输入";
			case 104:
				return "帐号不是正常使用状态";
			default: {
				return "";
			}
		}
	}

	/**
	 * Codes 110, 111 and 112 give the same three texts that checkStatus gives for 0, 1 and 2.
	 */
	public String getVaild(){
		switch (status) {
			case 110:
				return "待审核";
			case 111:
				return "已实名验证";
			case 112:
				return "未通过";
			default: {
				return "";
			}
		}
	}

	public String checkStatus(){
		if(status == 1){
			return "已实名验证";
		}else if(status == 0){
			return "待审核";
		}else if(status == 2){
			return "未通过";
		}
		return "";
	}

}
