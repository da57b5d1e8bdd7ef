/*
 * Forwards info-level messages to the Android log.
 */
package com.tallevel.dgfw.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
