/*
 * Symmetric AES helpers. Keys come from the "BC" provider, and the bytes are encrypted with the
 * transformation in CIPHER. The string wrappers convert between UTF-8 text and either ArrayUtils
 * hex or URL-safe Base64. Encryption wraps every checked exception in a RuntimeException, while
 * decryption reports any failure by returning null, and the string decrypt methods pass that null
 * on.
 */
package com.evdevel.beeboxcourier.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static String ALGORITHM = "AES";
    private static String CIPHER = "AES/ECB/PKCS7Padding";

    public static byte[] generateKey() {
        try {
            KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM, "BC");
            // 128 bits gives a 16-byte key. A missing "BC" provider surfaces as a
            // RuntimeException.
            kg.init(128);
            return kg.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(byte[] secuirteKey, String plainText) {
        String result = null;
        try {
            // A null plainText throws NullPointerException here. A null result comes back only if
            // UTF-8 is unsupported.
            byte[] data = plainText.getBytes("UTF-8");
            byte[] rs = encrypt(secuirteKey, data);
            result = ArrayUtils.byteToHex(rs);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    public static String encryptToBase64(byte[] secuirteKey, String plainText) {
        String result = null;
        try {
            byte[] data = plainText.getBytes("UTF-8");
            byte[] rs = encrypt(secuirteKey, data);
            // URL_SAFE swaps '+' and '/' for '-' and '_'. decryptFromBase64 decodes with the same
            // flag, so output from this method round-trips through it.
            result = Base64.encodeToString(rs,Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * The key must be 16, 24 or 32 bytes; any other length fails in init and is rethrown
     * unchecked. With PKCS7 padding the output grows to the next full 16-byte block: 5 input bytes
     * give 16 bytes, and 16 input bytes give 32.
     */
    public static byte[] encrypt(byte[] secuirteKey, byte[] data) {
        try {

            SecretKeySpec secretKeySpec = new SecretKeySpec(secuirteKey,
                    "AES");
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(byte[] secuirteKey, String cipherText) {
        String result = null;
        // Expects text in the form produced by encrypt(byte[], String), which passes the
        // ciphertext through ArrayUtils.byteToHex.
        byte[] crypt = ArrayUtils.hexToByte(cipherText);
        crypt = decrypt(secuirteKey, crypt);
        if (crypt != null)
            try {
                result = new String(crypt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        return result;
    }

    public static String decryptFromBase64(byte[] secuirteKey, String base64Str) {
        String result = null;
        byte[] crypt = Base64.decode(base64Str,Base64.URL_SAFE);
        crypt = decrypt(secuirteKey, crypt);
        if (crypt != null)
            try {
                result = new String(crypt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        return result;
    }

    /**
     * Unlike encrypt, any exception here is printed and turned into a null return, so a wrong key
     * or altered data usually shows up as null, not as a thrown exception.
     */
    public static byte[] decrypt(byte[] secuirteKey, byte[] cipherText) {
        byte[] decryptedBytes = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(secuirteKey,
                    "AES");
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decryptedBytes = cipher.doFinal(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return decryptedBytes;
    }
}
