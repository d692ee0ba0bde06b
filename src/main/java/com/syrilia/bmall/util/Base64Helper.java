/*
 * Encodes bytes as single-line URL-safe Base64 by swapping '+' and '/' for '-' and '_', keeping
 * '=' padding; decode reverses the swap before the platform decoder runs.
 */
package com.syrilia.bmall.util;

import android.util.Base64;

/**
 * Base64编码
 * 
 */
public class Base64Helper {

	public static String encode(byte[] plainText) {
		// 转换为Base64
		String encodeText = new String(
				Base64.encode(plainText,
						Base64.NO_WRAP))
				.replace("+", "-").replace("/", "_");
		return encodeText;
	}

	public static byte[] decode(String encodeText) {
		return Base64.decode(encodeText
				.replace("-", "+").replace("_", "/"),
				Base64.NO_WRAP);
	}

}
