/*
 * Static helpers for the soft keyboard and for looking up installed packages; each takes the
 * context or activity it needs and keeps no state.
 */
package com.fenronor.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AppUtils {

	public static void openKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a request the input method may ignore, so editText should already have
		// focus.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInputFromWindow(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token ties the request to the window of view; flag 0 hides the keyboard however it
		// was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Whether the package with this name is installed. */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
