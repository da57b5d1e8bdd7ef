/*
 * Plain holder of the folder paths that the container's services work in: downloads, installed
 * apps, temporary files, APKs, sources and resized images. Every field starts null and changes
 * only through its setter, so a reader must make sure a path was assigned before using it.
 */
package com.hp.smartmobile.domain;

/**
 * The working folders of the container's services.
 */
public class ServiceInfo {
	/**
	 * Paths are plain Strings; nothing here creates the folders or checks that they exist.
	 */
	private String downloadPath;
	private String appsPath;
	private String tempPath;
	private String apkDirPath;
	private String sourcePath;
	private String resizeImagePath;

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getAppsPath() {
		return appsPath;
	}

	public void setAppsPath(String appsPath) {
		this.appsPath = appsPath;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getApkDirPath() {
		return apkDirPath;
	}

	public void setApkDirPath(String apkDirPath) {
		this.apkDirPath = apkDirPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getResizeImagePath() {
		return resizeImagePath;
	}

	public void setResizeImagePath(String resizeImagePath) {
		this.resizeImagePath = resizeImagePath;
	}
}
