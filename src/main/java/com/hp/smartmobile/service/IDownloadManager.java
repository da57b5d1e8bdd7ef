package com.hp.smartmobile.service;

import com.hp.smartmobile.domain.Download;

/**
 * Downloads a URL into a folder. method 1 is GET, 2 is POST with postContent as the body.
 * Download status: 1 waiting, 2 downloading, 3 completed, 4 failed, 5 cancelled.
 */
public interface IDownloadManager {

	public interface DownloadListener {
		void onDownloadStatusUpdated(Download download);
	}

	/**
	 * Downloads in the background; the listener is told on the UI thread. The file is named after
	 * the URL's last segment.
	 */
	void download(String url, String destDir, DownloadListener listener, String postContent, int method);

	/**
	 * As above, saving as fileName; overwrite replaces a file of that name, otherwise a new name
	 * is taken.
	 */
	void download(String url, String destDir, DownloadListener listener, String fileName,
			boolean overwrite, String postContent, int method);

	/** Downloads on the caller's thread and tells the listener there. */
	void downloadStreamInCaller(String url, String destDir, DownloadListener listener, String postContent,
			int method);

	/** Stops the download; it ends with status 5. */
	void abort(String uuid);
}
