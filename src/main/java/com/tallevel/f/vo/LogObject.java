/*
 * Holds one user-presence record in public fields. newLogUser fills each field from its arguments
 * and stamps the creation time.
 */
package com.tallevel.f.vo;

/**
 * Body of logUser: who uses which app on which device, and where.
 */
public class LogObject {
	public String userId;
	public String mobiletId;
	public String deviceId;
	public String appVersion;
	public String containerVersion;
	public String os;
	public String deviceType;
	public String deviceModel;
	public String locale;
	public String osVersion;
	public int screenX;
	public int screenY;
	public int dpi;
	public double latitude;
	public double longitude;
	public long logTime;

	public static LogObject newLogUser(String userId, String mobiletId, String deviceId, String appVersion,
			String containerVersion, String os, String deviceType, String deviceModel, String locale,
			String osVersion, int screenX, int screenY, int dpi, double latitude, double longitude) {
		LogObject o = new LogObject();
		o.userId = userId;
		o.mobiletId = mobiletId;
		o.deviceId = deviceId;
		o.appVersion = appVersion;
		o.containerVersion = containerVersion;
		o.os = os;
		o.deviceType = deviceType;
		o.deviceModel = deviceModel;
		o.locale = locale;
		o.osVersion = osVersion;
		o.screenX = screenX;
		o.screenY = screenY;
		o.dpi = dpi;
		o.latitude = latitude;
		o.longitude = longitude;
		// logTime is not taken as a parameter: it is set to the wall-clock epoch milliseconds at
		// creation, so a record sent later still says when it was made.
		o.logTime = System.currentTimeMillis();
		return o;
	}
}
