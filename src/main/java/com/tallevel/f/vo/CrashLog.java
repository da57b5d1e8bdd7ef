package com.tallevel.f.vo;

/**
 * Body of postCrashLog: the crash file's text and the device it happened on.
 */
public class CrashLog {
	public String crashLog;
	public String userId;
	public String deviceOS;
	public String deviceType;
	public String deviceModel;
	public String deviceManufacturer;
	public String deviceID;
	public String apkVersion;
	public String deviceOsVersion;
	public String screenWidth;
	public String screenHeight;
	public String screenDpi;
	public String mobiletID;
	public String resVersion;

	public CrashLog(String crashLog, String userId) {
		this.crashLog = crashLog;
		this.userId = userId;
	}
}
