package com.hp.smartmobile.domain;

/**
 * The server's description of an app (mobilet). The container versions are JSON strings such as
 * {"android":"1.2"}.
 */
public class AppMeta {
	private String appId;
	private String appName;
	private String description;
	private String latestVersion;
	private String minContainerVersion;
	private String containerVersion;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getMinContainerVersion() {
		return minContainerVersion;
	}

	public String getContainerVersion() {
		return containerVersion;
	}
}
