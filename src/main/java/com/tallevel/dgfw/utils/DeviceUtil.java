/*
 * Converts pixels to dp using the display density.
 */
package com.tallevel.dgfw.utils;

import android.content.Context;

/**
 * 屏幕单位换算
 */
public class DeviceUtil {

	/**
	 * 像素换算为 dp（四舍五入）
	 */
	public static int px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds: 75 px at density 2.0 gives 37.5 + 0.5, which is 38
		// dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
