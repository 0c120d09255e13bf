/*
 * Schedules and cancels a repeating alarm that starts a service. Both calls build the same
 * PendingIntent from cls, action and request code 0. So stopRefresh cancels what startRefrsh set,
 * and a second start replaces the first.
 */
package com.fenronor.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/** A repeating alarm that starts a service with the given action. */
public class RefreshUtils {

	/**
	 * @param minutes the period of the alarm, and the wait before its first run
	 */
	public static void startRefrsh(Context context, int minutes, Class<?> cls, String action) {
		// Minutes become milliseconds, so 5 gives 300000; the first run comes one period from now.
		long period = minutes * 60 * 1000L;
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + period, period,
				pendingIntent(context, cls, action));
	}

	public static void stopRefresh(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent(context, cls, action));
	}

	private static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
