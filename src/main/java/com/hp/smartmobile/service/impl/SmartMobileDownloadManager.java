/*
 * Runs HTTP downloads into files. Each call builds a Download record with a fresh UUID and a
 * target path. transfer then streams the response into that file, either on a cached thread pool
 * or on the calling thread. transfer reports WAITING, then DOWNLOADING at each whole-percent
 * change, then COMPLETED, CANCELLED or FAILED through the listener. abort only records a UUID in a
 * shared synchronized set. The transfer loop checks that set before writing each chunk, and
 * transfer removes the UUID when it ends.
 */
package com.hp.smartmobile.service.impl;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * DOWNLOAD_SERVICE: HTTP downloads into a folder (GET for method 1, POST of the given body for
 * method 2), reporting status and progress to a listener.
 */
public class SmartMobileDownloadManager extends SmartMobileService implements IDownloadManager {
	private static final String TAG = "SmartMobileDownloadManager";
	/**
	 * UUIDs asked to stop. abort writes them from any thread and worker threads read them, hence
	 * the synchronized wrapper.
	 */
	private final Set<String> mAborted = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Cached pool: each queued download gets an idle or new thread, so downloads run in parallel
	 * with no fixed limit.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public SmartMobileDownloadManager(IContextable context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		// Reports ready straight away, since this service needs no setup of its own.
		OnStatusChangeListener listener = getInitializtionListener();
		if (listener != null)
			listener.onReady(this);
	}

	@Override
	protected void onDestroy() {
		// Attempts to interrupt running transfers and discards queued ones. A discarded download
		// reports nothing at all, because even WAITING is sent from inside transfer.
		mExecutor.shutdownNow();
	}

	@Override
	public void download(String url, String destDir, DownloadListener listener, String postContent, int method) {
		// With no file name and overwrite false, the name comes from the URL and an existing file
		// is kept, with the new one prefixed by the UUID.
		download(url, destDir, listener, null, false, postContent, method);
	}

	@Override
	public void download(String url, String destDir, final DownloadListener listener, String fileName,
			boolean overwrite, final String postContent, final int method) {
		final Download download = newDownload(url, destDir, fileName, overwrite);
		// Wraps the caller's listener so each update reaches it on the UI thread. A snapshot is
		// taken first because the worker keeps changing the same Download while the posted
		// runnable waits. Without the snapshot the UI could see a later status or progress than
		// the one reported. The copy carries the UUID, which the caller needs for abort.
		final DownloadListener uiListener = listener == null ? null : new DownloadListener() {
			@Override
			public void onDownloadStatusUpdated(Download d) {
				final Download copy = new Download(d.getUuid(), d.getUrl(), d.getPath());
				copy.setStatus(d.getStatus());
				copy.setProgress(d.getProgress());
				getContext().runOnUIThread(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadStatusUpdated(copy);
					}
				});
			}
		};
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				transfer(download, postContent, method, uiListener);
			}
		});
	}

	@Override
	public void downloadStreamInCaller(String url, String destDir, DownloadListener listener, String postContent,
			int method) {
		// Runs the whole transfer on the current thread and calls the listener directly from it.
		// overwrite is true, so an existing file of the same name is replaced.
		transfer(newDownload(url, destDir, null, true), postContent, method, listener);
	}

	@Override
	public void abort(String uuid) {
		// Only marks the UUID. The transfer notices before writing its next chunk, deletes the
		// partial file and reports CANCELLED.
		mAborted.add(uuid);
	}

	private static Download newDownload(String url, String destDir, String fileName, boolean overwrite) {
		String uuid = UUID.randomUUID().toString();
		if (fileName == null || fileName.length() == 0) {
			String path = url.replaceFirst("[?#].*$", "");
			fileName = path.substring(path.lastIndexOf('/') + 1);
			if (fileName.length() == 0) {
				fileName = uuid;
			}
		}
		File file = new File(destDir, fileName);
		// When overwrite is false an existing file is kept, and "b.zip" becomes "<uuid>_b.zip"
		// instead.
		if (!overwrite && file.exists()) {
			file = new File(destDir, uuid + "_" + fileName);
		}
		return new Download(uuid, url, file.getAbsolutePath());
	}

	private void update(Download download, int status, DownloadListener listener) {
		download.setStatus(status);
		if (listener != null) {
			listener.onDownloadStatusUpdated(download);
		}
	}

	private void transfer(Download download, String postContent, int method, DownloadListener listener) {
		update(download, Download.STATUS_WAITING, listener);
		File file = new File(download.getPath());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(download.getUrl()).openConnection();
			// Ten seconds to connect and thirty seconds of silence per read. Either timeout
			// surfaces as an IOException and ends in FAILED.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Method 2 posts postContent as UTF-8 JSON; any other value sends a plain GET. A null
			// body still opens and closes the output stream, so an empty POST is sent.
			if (method == 2) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				if (postContent != null) {
					os.write(postContent.getBytes("UTF-8"));
				}
				os.close();
			}
			// Any code other than 200, other 2xx codes included, is thrown so the catch deletes
			// the file and reports FAILED.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + download.getUrl());
			}
			// -1 when the length is unknown, which keeps progress at 0 until the final forced 100.
			long total = conn.getContentLength();
			// Creates destDir if it is missing, before the FileOutputStream opens the file.
			file.getParentFile().mkdirs();
			update(download, Download.STATUS_DOWNLOADING, listener);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long read = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					// Checked before each write, so a cancel is seen within one 8 KB read. The
					// outer finally still disconnects and clears the UUID after this return.
					if (mAborted.contains(download.getUuid())) {
						out.close();
						file.delete();
						update(download, Download.STATUS_CANCELLED, listener);
						return;
					}
					out.write(buf, 0, n);
					read += n;
					// Whole percent of bytes so far, e.g. 4096 of 10000 gives 40. The listener
					// fires only when this number changes, not on every chunk.
					int progress = total > 0 ? (int) (read * 100 / total) : 0;
					if (progress != download.getProgress()) {
						download.setProgress(progress);
						update(download, Download.STATUS_DOWNLOADING, listener);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Forced to 100 so a download of unknown length still ends at full progress.
			download.setProgress(100);
			update(download, Download.STATUS_COMPLETED, listener);
		} catch (IOException e) {
			Logger.getLogger(TAG).warn(e.toString(), e);
			file.delete();
			update(download, Download.STATUS_FAILED, listener);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Clears any abort mark for this UUID whatever the outcome, so the set does not keep
			// finished downloads.
			mAborted.remove(download.getUuid());
		}
	}
}
