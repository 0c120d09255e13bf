/*
 * Tracks at most one progress dialog per activity. Showing a dialog replaces any earlier dialog of
 * that activity, and removeDialog dismisses it. The weak keys let a destroyed activity's entry go
 * without an explicit remove.
 */
package com.fenronor.framework.view.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/** One progress dialog per activity. */
public class DialogUtils {

	private static final Map<Activity, ProgressDialog> DIALOGS = new WeakHashMap<Activity, ProgressDialog>();

	/**
	 * @param mode the ProgressDialog style: 0 a spinner (Constants.Loading.LOADING_MODE), 1 a bar
	 */
	public static void showProgressDialog(Activity activity, int mode, String message) {
		// A finishing activity can no longer host a new window, so nothing is shown.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		removeDialog(activity);
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(mode);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		DIALOGS.put(activity, dialog);
	}

	public static void removeDialog(Activity activity) {
		ProgressDialog dialog = DIALOGS.remove(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
