/*
 * Holds the fixed values the app shares: the payment server address and the API paths used with
 * it, the WX_* identifiers, device details, preference keys, intent action strings with their
 * extra keys, service names and upgrade status codes. The device fields are read from
 * android.os.Build once, when the class is loaded; for example, an SDK_INT of 33 becomes the
 * string "33" by concatenation. Everything is static, so no instance is ever needed.
 */
package com.tallevel.f;

import android.content.Context;
import android.os.Build;

public class Constants {
	private final static String TAG = "Constants";
	/**服务器接口地址和路径*/
	public static final String URL_PAY_CALLBACK = "http://www.pay-server.example/paymentserver";
	/**
	 * These paths begin with a slash and hold no host, so callers must join them to a base address
	 * before a request.
	 */
	public static final String URL_PATH_MOBILET_META = "/api/mu/mobile/mobiletMetaByServer";
	public static final String URL_PATH_AD_LAUNCH = "/ad/launch";
	public static final String URL_PATH_MOBILETDIFF_META = "/api/mu/mobile/downloadMobiletDiff";
	public static final String INVOKE_SERVICE_PATH = "/api/mu/mobile/invokeService";
	public static final String DOWNLOAD_URL_PATH = "/api/mu/mobile/invokeStream";
	
	/**
	 * Kept as plain strings, so no check at build time catches a wrong identifier; it fails only
	 * when the identifier is used.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_MCH_ID = "YOUR_WX_MCH_ID";
	/**设备类型*/
	public static final String DEVICE_TYPE = "Phone";
	/**设备型号*/
	public static final String DEVICE_MODEL = android.os.Build.MODEL;
	/**操作系统*/
	public static final String DEVICE_OS = "Android";
	/**操作系统版本*/
	public static final String DEVICE_OS_VERSION = ""+android.os.Build.VERSION.SDK_INT;
	/**制造商*/
	public static final String DEVICE_MANUFACTURER = android.os.Build.MANUFACTURER;
	/**应用包名*/
	public final static String PACKAGE_PATH = "com.tallevel.dgfw";
	
	/**Guide页面首次显示标识*/
	public static final String KEY_GUIDE_FIRSTTIME = "KEY_GUIDE_FIRSTTIME";
	
	/**
	 * These are action names, so sender and receiver must use the same constant for a broadcast or
	 * intent to match.
	 */
	public static final String ACTION_RESTART = "com.tallevel.mos.action.restart";
	public static final String ACTION_CHANGE_LOCALE = "com.tallevel.mos.action.change_locale";
	
	/**
	 * Service names kept as string keys; the values equal the constant names.
	 */
	public static final String LOG_SERVICE = "LOG_SERVICE";
	public static final String USAGEPROFILE_SERVICE = "USAGEPROFILE_SERVICE";
	public static final String CRASH_REPORT_SERVICE = "CRASH_REPORT_SERVICE";
	public static final String MOBILET_SERVICE = "MOBILET_SERVICE";
	public static final String OTHER_SERVICE = "OTHER_SERVICE";
	
	/**
	 * Actions that report each stage of a resource upgrade: done, failed, cancelled, not needed or
	 * progress changed.
	 */
	public static final String ACTION_SERVICES_READY = "com.tallevel.mos.atmobile.intent.action.SERVICES_READY";
	public static final String ACTION_UPGRADE_RESOURCE = "com.tallevel.mos.atmobile.intent.action.ACTION_UPGRADE_RESOURCE";
	public static final String ACTION_UPGRADE_APK_CANCEL_BY_USER = "com.tallevel.mos.atmobile.intent.action.ACTION_UPGRADE_APK_CANCEL_BY_USER";
	public static final String ACTION_UPGRADE_NO_NEED = "com.tallevel.mos.atmobile.intent.action.ACTION_UPGRADE_NO_NEED";
	public static final String ACTION_RESOURCE_UPGRADE_FAIL = "com.tallevel.mos.atmobile.intent.action.ACTION_RESOURCE_UPGRADE_FAIL";
	public static final String ACTION_CHECK_UPGRADE_FAIL = "com.tallevel.mos.atmobile.intent.action.ACTION_CHECK_UPGRADE_FAIL";
	public static final String ACTION_RESOURCE_UPGRADE_DONE = "com.tallevel.mos.atmobile.intent.action.ACTION_RESOURCE_UPGRADE_DONE";
	public static final String ACTION_MOBLITET_UPGRADE_PROGRESS_UPDATED = "com.tallevel.mos.atmobile.intent.action.MOBLITET_UPGRADE_PROGRESS_UPDATED";
	
	public static final String MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_PERCENT = "MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_PERCENT";
	/**
	 * The STATUS and ERROR key values read "STATUS_CHANGED" although the constant names say
	 * "PROGRESS_UPDATED", so code must use the constants and not rebuild the strings from the
	 * names.
	 */
	public static final String MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_STATUS = "MOBLITET_UPGRADE_STATUS_CHANGED_EXTRA_STATUS";
	public static final String MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_ERROR = "MOBLITET_UPGRADE_STATUS_CHANGED_EXTRA_ERROR";
	public static final String MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_REQUEST = "MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_REQUEST";
	
	/**
	 * Status codes for an upgrade; the three values 0, 1 and 2 are distinct, so a receiver can
	 * switch on them.
	 */
	public static final int MOBLITET_UPGRADE_STATUS_UPGRADING = 0;
	public static final int MOBLITET_UPGRADE_STATUS_COMPLETED = 1;
	public static final int MOBLITET_UPGRADE_STATUS_FAILED = 2;
	
	
	private static final String APP_EXTERNAL = "app_external";
	
	/**
	 * The body is empty, so calling this has no effect on any field.
	 */
	public static void INIT(Context cxt) {
	}
}
