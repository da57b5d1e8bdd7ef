/*
 * Tracks one download: its id, source URL, saved path, a status taken from the STATUS_ constants
 * and a percent progress. uuid and url are fixed at construction; path, status and progress change
 * as the download runs.
 */
package com.hp.smartmobile.domain;

/**
 * One download of IDownloadManager and its state.
 */
public class Download {
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_CANCELLED = 5;

	private String uuid;
	private String url;
	private String path;
	/**
	 * Every new download starts as waiting until a setter moves it on.
	 */
	private int status = STATUS_WAITING;
	/** percent, 0 to 100 */
	private int progress;

	public Download(String uuid, String url, String path) {
		this.uuid = uuid;
		this.url = url;
		this.path = path;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUrl() {
		return url;
	}

	/** @return the saved file */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
