/*
 * Checks a resident ID number in a fixed order: length, digits, birth date, province code, then
 * the 18-digit check character. The message of the first failing check is returned.
 */
package com.evdevel.beeboxcourier.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验
 */
public class IDCardCheckUtil {

	/** 省级行政区划代码（号码的前两位） */
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22", "23", "31",
			"32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
			"54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };
	/** 前17位的加权因子（ISO 7064 MOD 11-2） */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以11的余数对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验身份证号码：15位或18位；出生日期有效且不晚于今天；前两位为省级代码；18位的最后一位为校验码（X不分大小写）。
	 * 有效时返回""，否则返回错误提示。ParseException为调用处约定的异常，本方法对无效日期返回提示而不抛出。
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr.length() != 15 && idStr.length() != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		// 15位号码全为数字；18位号码的前17位为数字
		String body = idStr.length() == 18 ? idStr.substring(0, 17) : idStr;
		if (!body.matches("[0-9]+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		// 15位号码的出生年份只有两位，为19xx年
		String birth = idStr.length() == 18 ? idStr.substring(6, 14) : "19" + idStr.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
		// March.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date birthDate = format.parse(birth, position);
		// The position check requires all eight characters to be consumed.
		if (birthDate == null || position.getIndex() != birth.length()) {
			return "身份证出生日期无效。";
		}
		if (birthDate.after(new Date())) {
			return "身份证出生日期不能晚于今天。";
		}
		boolean provinceOk = false;
		for (String code : PROVINCE_CODES) {
			if (code.equals(idStr.substring(0, 2))) {
				provinceOk = true;
				break;
			}
		}
		if (!provinceOk) {
			return "身份证地区编码错误。";
		}
		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Subtracting '0' gives each digit's value; the digit check above guarantees that
				// the first 17 characters are digits.
				sum += (idStr.charAt(i) - '0') * WEIGHTS[i];
			}
			// For example, a weighted sum of 167 leaves remainder 2, which selects 'X', so the
			// number must end in X or x.
			char check = CHECK_CODES.charAt(sum % 11);
			if (Character.toUpperCase(idStr.charAt(17)) != check) {
				return "身份证无效，不是合法的身份证号码。";
			}
		}
		return "";
	}
}
