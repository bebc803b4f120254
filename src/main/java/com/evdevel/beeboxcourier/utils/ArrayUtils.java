/*
 * Converts byte arrays to two lowercase hex characters per byte and parses such text back.
 */
package com.evdevel.beeboxcourier.utils;

/**
 * Bytes to lowercase hex and back.
 */
public class ArrayUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String byteToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask removes sign extension: byte -1 shifted right is still -1, and -1 & 0x0f is
			// 15, giving "ff".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	public static byte[] hexToByte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
