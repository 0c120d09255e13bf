/*
 * Reads and writes string values in a named private preferences file, which is opened afresh on
 * each call.
 */
package com.fenronor.framework.utils;

import android.content.Context;

public class SharedPreferencesUtils {

	/** Returns "" when the file has no such key. */
	public static String getString(String fileName, Context context, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putString(String fileName, Context context, String key, String value) {
		// commit writes synchronously on the calling thread; its success result is dropped.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
