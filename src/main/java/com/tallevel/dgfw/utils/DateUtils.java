/*
 * Formats a date by pattern with a new SimpleDateFormat on each call, so no formatter is shared
 * across threads.
 */
package com.tallevel.dgfw.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 按 pattern 格式化日期，例如 "yyyy年MM月dd日"
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
