/*
 * Treats the device as online when getNetworkType reports any connected network type rather than
 * -1.
 */
package com.tallevel.f.util;

import android.content.Context;

import com.tallevel.f.utils.NetworkUtils;

public class NetworkConnectivity {

	public static boolean isConnected(Context context) {
		return NetworkUtils.getNetworkType(context) != -1;
	}
}
