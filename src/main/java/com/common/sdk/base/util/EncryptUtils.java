/*
 * All three operations work on UTF-8 text and lowercase hex. MD5Encode hashes, while encrypt and
 * decrypt run AES with a key taken from the KEY string. Each encrypt or decrypt call creates a new
 * Cipher.
 */
package com.common.sdk.base.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 for the request signatures; encrypt and decrypt (AES, hex text) for the payloads.
 */
public class EncryptUtils {

    private static final String KEY = "AES_KEY_PLACEHLD";
    private static final String HEX = "0123456789abcdef";

    public static String MD5Encode(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(origin.getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure returns null instead of throwing, including the NullPointerException
            // from a null origin, so callers have to check the result.
            return null;
        }
    }

    public static String encrypt(String data) throws Exception {
        return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")));
    }

    public static String decrypt(String data) throws Exception {
        // Reads two hex digits per byte. A string of odd length loses its last digit, and a pair
        // that is not hex throws NumberFormatException. Example: "0aff" gives the bytes 10 and -1.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the UTF-8 bytes of KEY. AES accepts keys only 16, 24 or 32 bytes long.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return cipher;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high four bits, then the low four bits. Masking with 0xf removes the sign
            // extension, so the byte -1 gives "ff".
            sb.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
        }
        return sb.toString();
    }
}
