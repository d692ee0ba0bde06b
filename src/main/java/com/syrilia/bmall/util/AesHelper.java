/*
 * Encrypts text to Base64Helper text and back with AES under a key built into the class. Each call
 * builds a fresh Cipher, and any failure is rethrown as IllegalArgumentException.
 */
package com.syrilia.bmall.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密文为Base64Helper的URL安全Base64
 */
public class AesHelper {

    //应用自己的密钥，16字节即AES-128
    private static final String KEY = "bmall.syrilia.16";

    public static String encode(String plainText) {
        try {
            // The text is encoded as UTF-8 before encryption, and decode reverses this, so any
            // Unicode text survives the round trip.
            return Base64Helper.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8")));
        } catch (Exception e) {
            // Wraps every encoding, key or padding failure, so callers deal with one unchecked
            // exception type.
            throw new IllegalArgumentException(e);
        }
    }

    public static String decode(String encodeText) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64Helper.decode(encodeText)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // PKCS5 padding always adds at least one byte, filling up to a whole 16-byte block: 5
        // input bytes give 16 bytes, and 16 give 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
