/*
 * On any broadcast it receives, sets a repeating wall-clock alarm that keeps starting the upload
 * service.
 */
package com.tallevel.f.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UploadOnbootReceiver extends BroadcastReceiver {
	private static final String TAG = "ImageUploadOnbootReceiver";

	@Override
	public void onReceive(Context ctxt, Intent i) {
		Log.d(TAG, "onReceive");
		scheduleImageUpload(ctxt);
	}

	public static void scheduleImageUpload(Context ctxt) {
		Log.d(TAG, "scheduleImageUpload");
		Intent i = new Intent(ctxt, UploadBackgroundService.class);
		PendingIntent pintent = PendingIntent.getService(ctxt, 0, i, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
		// The first start comes one second from now, then one every five minutes. RTC alarms do
		// not wake a sleeping device.
		alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000, UploadBackgroundService.RESTART_INTERVAL, pintent);
	}
}
