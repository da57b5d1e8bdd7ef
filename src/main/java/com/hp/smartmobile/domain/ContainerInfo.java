/*
 * Describes the device and the container running on it: the container's language and version, the
 * device's id, type and model, the OS language and versions, screen size, density and MAC address.
 * Every field has a getter and setter except os, which is fixed to "Android" when the object is
 * created and can only be read. Nothing here checks or converts the values; they are stored as
 * given.
 */
package com.hp.smartmobile.domain;

/**
 * The device and the container app it runs in.
 */
public class ContainerInfo {
	private String containerLanguage;
	private String containerVersion;
	private String deviceId;
	/** "phone" or "pad" */
	private String deviceType;
	private String deviceModel;
	/**
	 * No setter exists for os, so every instance reports "Android".
	 */
	private String os = "Android";
	private String osLanguage;
	private String osVersion;
	private String osVersionCode;
	/**
	 * The int fields start at 0 and the String fields other than os start at null until a setter
	 * runs, so readers must treat 0 and null as not yet set.
	 */
	private int screenX;
	private int screenY;
	private int dpi;
	private String macAddress;

	public String getContainerLanguage() {
		return containerLanguage;
	}

	public void setContainerLanguage(String containerLanguage) {
		this.containerLanguage = containerLanguage;
	}

	public String getContainerVersion() {
		return containerVersion;
	}

	public void setContainerVersion(String containerVersion) {
		this.containerVersion = containerVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getOs() {
		return os;
	}

	public String getOsLanguage() {
		return osLanguage;
	}

	public void setOsLanguage(String osLanguage) {
		this.osLanguage = osLanguage;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsVersionCode() {
		return osVersionCode;
	}

	public void setOsVersionCode(String osVersionCode) {
		this.osVersionCode = osVersionCode;
	}

	public int getScreenX() {
		return screenX;
	}

	public void setScreenX(int screenX) {
		this.screenX = screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public void setScreenY(int screenY) {
		this.screenY = screenY;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
