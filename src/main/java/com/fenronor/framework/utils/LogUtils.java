/*
 * Wraps android.util.Log info output behind the public isLog switch, with a default tag that init
 * may replace.
 */
package com.fenronor.framework.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具类, isLog 为 false 时不输出任何日志
 */
public class LogUtils {

	public static boolean isLog = true;

	/** The tag of i(msg): the simple class name of the context last given to init. */
	private static String defaultTag = "CarLoan";

	public static void init(Context context) {
		// A null context keeps the previous tag.
		if (context != null) {
			defaultTag = context.getClass().getSimpleName();
		}
	}

	public static void i(String msg) {
		i(defaultTag, msg);
	}

	public static void i(String tag, String msg) {
		if (isLog) {
			// String.valueOf turns a null msg into the text null.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void iWithTag(String tag, String msg) {
		i(tag, msg);
	}
}
