/*
 * Thin wrappers over android.util.Base64. encode writes one unbroken line, while DEFAULT decoding
 * accepts line breaks and throws IllegalArgumentException on bad input.
 */
package com.fenronor.utils.data;

/** Base64 text without line breaks, on Android's codec. */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
