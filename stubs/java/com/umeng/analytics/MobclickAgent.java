/*
 * Stand-in for Umeng analytics' MobclickAgent (not served by any registry).
 * Analytics are not rebuilt: events are written to the log, nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static boolean debug;

	public static void setDebugMode(boolean isDebug) {
		debug = isDebug;
	}

	public static void onEvent(Context context, String eventId) {
		if (debug) {
			Log.d("MobclickAgent", "event " + eventId);
		}
	}
}
