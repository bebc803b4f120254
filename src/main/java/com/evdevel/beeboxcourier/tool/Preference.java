/*
 * Wraps one private SharedPreferences file behind a per-application singleton, with getters and
 * setters for strings, booleans and longs, plus remove. Each write commits synchronously, so the
 * value is stored when the call returns.
 */
package com.evdevel.beeboxcourier.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file. getString gives "" for a missing key.
 */
public class Preference {
	private static final String NAME = "beebox_courier";
	private static Preference instance;

	private Context appContext;
	private SharedPreferences sp;

	private Preference(Context appContext) {
		this.appContext = appContext;
		this.sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application; a new application (process or test) gets a new one.
	 */
	public static synchronized Preference instance(Context context) {
		Context appContext = context.getApplicationContext();
		// Comparing the application context by identity replaces an instance left from an earlier
		// application, so the file is opened through the current context.
		if (instance == null || instance.appContext != appContext) {
			instance = new Preference(appContext);
		}
		return instance;
	}

	public String getString(String key) {
		// A stored empty string and a missing key look the same to callers.
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
