/*
 * Stand-in for JPush's JPushInterface (not served by any registry).
 * Push is not rebuilt: init only records that the app asked for it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debug;

	public static void setDebugMode(boolean isDebug) {
		debug = isDebug;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPushInterface", "init " + context.getPackageName());
		}
	}
}
