package com.evdevel.beeboxcourier.utils;

import java.util.regex.Pattern;

/**
 * Null, equality and form checks.
 */
public class CheckUtil {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * True for null or an object whose text is empty.
	 */
	public static boolean isNull(Object object) {
		// An empty StringBuilder or Editable also counts as null. Text of only spaces does not.
		return object == null || object.toString().length() == 0;
	}

	/**
	 * Null-safe comparison of the text forms, so "1" equals 1 and two Editables compare by content.
	 */
	public static boolean checkEquels(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.toString().equals(b.toString());
	}

	/**
	 * Length within min..max, both inclusive.
	 */
	public static boolean checkLength(CharSequence text, int min, int max) {
		return text.length() >= min && text.length() <= max;
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean checkNumber(CharSequence text) {
		// Surrounding spaces are trimmed, so " 13812345678 " passes. A +86 prefix or spaces inside
		// the number do not.
		return MOBILE.matcher(text.toString().trim()).matches();
	}
}
