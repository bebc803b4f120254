package com.evdevel.beeboxcourier.dto;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Gson helpers. fromJson gives null for null, empty or unparsable text.
 */
public class JsonUtil {
	/**
	 * Gson instances are thread-safe, so one shared instance serves every call.
	 */
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJson(json, (Type) clazz);
	}

	public static <T> T fromJson(String json, TypeToken<T> type) {
		return fromJson(json, type.getType());
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			// Gson gives null for null or empty text. Malformed text, or text of the wrong shape,
			// throws a JsonParseException, which becomes null here.
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * Converts Gson's untyped content (maps, lists, numbers, strings) into the given class.
	 */
	public static <T> T fromObject(Object object, Class<T> clazz) {
		return fromObject(object, TypeToken.get(clazz));
	}

	public static <T> T fromObject(Object object, TypeToken<T> type) {
		try {
			// This goes through a JsonTree, so a map from an untyped parse becomes a typed object,
			// and a number read as 3.0 can fill an int field.
			return gson.fromJson(gson.toJsonTree(object), type.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
