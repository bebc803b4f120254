/*
 * Wraps the JDK RSA provider for a key exchange carried as hex text. generateKey creates a key
 * pair and returns its parts as BigIntegers. encrypt rebuilds a public key from a hex modulus and
 * the fixed exponent, and the two decrypt methods rebuild a private key from a hex modulus and a
 * hex private exponent. Both directions pass through crypt, which cuts the input into blocks and
 * joins one doFinal result per block. getString and ArrayUtils turn those byte results to and from
 * hex.
 */
package com.evdevel.beeboxcourier.utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA for the key exchange: RSA/ECB/PKCS1Padding, public exponent 65537, cipher text as
 * lowercase hex, one modulus-length block per (k - 11) plain bytes.
 */
public class RSAUtils {
	/**
	 * Transformation handed to Cipher.getInstance; PKCS#1 v1.5 padding is what limits each plain
	 * block to the modulus length in bytes minus 11.
	 */
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";
	private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

	/**
	 * A new 1024-bit key pair: "publicModulus", "publicExponent" and "privateExponent".
	 */
	public static Map<String, BigInteger> generateKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			java.security.KeyPair pair = generator.generateKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) pair.getPrivate();
			Map<String, BigInteger> map = new HashMap<String, BigInteger>();
			map.put("publicModulus", publicKey.getModulus());
			map.put("publicExponent", publicKey.getPublicExponent());
			map.put("privateExponent", privateKey.getPrivateExponent());
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encrypts UTF-8 text with the public key (modulus in hex).
	 */
	public static byte[] encrypt(String plain, String publicModulus) {
		try {
			Key key = KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(publicModulus, 16), PUBLIC_EXPONENT));
			// For a 1024-bit modulus, modulusBytes gives 128, so the text is cut into 117-byte
			// blocks and each block yields 128 cipher bytes; 200 UTF-8 bytes become two blocks and
			// 256 cipher bytes.
			return crypt(Cipher.ENCRYPT_MODE, key, plain.getBytes("UTF-8"), modulusBytes(publicModulus) - 11);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Printable (hex) form of bytes.
	 */
	public static String getString(byte[] bytes) {
		return bytes == null ? "" : ArrayUtils.byteToHex(bytes);
	}

	public static byte[] decrypt(byte[] data, String publicModulus, String privateExponent) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePrivate(
				new RSAPrivateKeySpec(new BigInteger(publicModulus, 16), new BigInteger(privateExponent, 16)));
		// Cipher text is read in whole modulus-length blocks, the size encrypt emits per block, so
		// the input must be a whole number of such blocks; a short last block makes doFinal throw.
		return crypt(Cipher.DECRYPT_MODE, key, data, modulusBytes(publicModulus));
	}

	/**
	 * Decrypts the hex cipher text into UTF-8 text; null when it cannot be decrypted.
	 */
	public static String decrypt(String content, String publicModulus, String privateExponent) {
		try {
			// Any failure, from bad hex to a padding mismatch, is printed and becomes null,
			// whereas encrypt rethrows it unchecked.
			return new String(decrypt(ArrayUtils.hexToByte(content), publicModulus, privateExponent), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Byte length of the modulus with the bit count rounded up: 1024 bits gives (1024 + 7) / 8 =
	 * 128, and 1023 bits also gives 128.
	 */
	private static int modulusBytes(String publicModulus) {
		return (new BigInteger(publicModulus, 16).bitLength() + 7) / 8;
	}

	/**
	 * One Cipher serves every block because doFinal returns it to its initialised state; an empty
	 * input runs no iteration and returns an empty array.
	 */
	private static byte[] crypt(int mode, Key key, byte[] data, int blockSize) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
