/*
 * Lenient parsing helpers that trim the text and fall back to 0 for null or unparseable input
 * instead of throwing.
 */
package com.evdevel.beeboxcourier.utils;

/**
 * Text to number conversions; text that is no number gives 0.
 */
public class StringUtil {

	public static int toInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			// Numeric text that is not an int is truncated toward zero: " 3.9" gives 3, "-2.5"
			// gives -2 and "1e3" gives 1000, while "2147483648" overflows parseInt and ends as
			// Integer.MAX_VALUE through the double cast.
			return (int) toDouble(text);
		}
	}

	public static double toDouble(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float toFloat(String text) {
		return (float) toDouble(text);
	}

	/**
	 * True for non-empty text made only of digits.
	 */
	public static boolean isNumeric(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public static String toString(Object object) {
		return object == null ? "" : object.toString();
	}
}
