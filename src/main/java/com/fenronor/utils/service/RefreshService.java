/*
 * Turns each alarm start into a broadcast of the same action, then stops at once.
 */
package com.fenronor.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started by RefreshUtils' alarm: broadcasts the action it was started with, then stops. */
public class RefreshService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			sendBroadcast(new Intent(intent.getAction()));
		}
		// stopSelf(startId) stops only if no newer start is pending. START_NOT_STICKY keeps a
		// killed service from being restarted with a null intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
