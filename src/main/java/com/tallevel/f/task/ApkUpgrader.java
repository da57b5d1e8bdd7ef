/*
 * Downloads an upgrade APK in the background. It reads the container URL from the first
 * `MobiletMetaResponse` passed to `execute` and hands the download to the SmartMobile download
 * service, saving into its APK directory. Each status update aborts the download if the task has
 * been cancelled while downloading, then passes the update to an optional external listener.
 */
package com.tallevel.f.task;

import android.os.AsyncTask;

import com.tallevel.f.AppProps;
import com.tallevel.dgfw.upgrade.MobiletMetaResponse;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;

import java.util.Locale;

public class ApkUpgrader extends AsyncTask<MobiletMetaResponse, Void, Void> {
	private static final String TAG = ApkUpgrader.class.getSimpleName();
	/**
	 * Optional; when it is null, status updates are not forwarded.
	 */
	private IDownloadManager.DownloadListener downloadListener;

	private void downloadApk(String downloadUrl) {
		final IDownloadManager downloadMgr = (IDownloadManager) SmartMobile.singleton().getServiceLocator().lookupService(
				"DOWNLOAD_SERVICE");

		IResourceManager rm = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");

		if (downloadUrl.toLowerCase(Locale.ENGLISH).endsWith("apk")) {
			String[] sp = downloadUrl.split("\\/");
			String fileName = sp[sp.length - 1];
			downloadMgr.download(downloadUrl, rm.getServiceInfo().getApkDirPath(),
					new IDownloadManager.DownloadListener() {

						@Override
						public void onDownloadStatusUpdated(Download download) {
							// Cancelling the task does not stop the download by itself; the abort
							// happens on the next status update.
							if (download.getStatus() == Download.STATUS_DOWNLOADING && isCancelled()) {
								downloadMgr.abort(download.getUuid());
							}
							if (downloadListener != null) {
								downloadListener.onDownloadStatusUpdated(download);
							}

						}
					}, fileName, true, null, 2);
		} else {
			String fileName = AppProps.singleton().getMobiletId() + ".apk";
			downloadMgr.download(downloadUrl, rm.getServiceInfo().getApkDirPath(),
					new IDownloadManager.DownloadListener() {

						@Override
						public void onDownloadStatusUpdated(Download download) {
							if (download.getStatus() == Download.STATUS_DOWNLOADING && isCancelled()) {
								downloadMgr.abort(download.getUuid());
							}
							if (downloadListener != null) {
								downloadListener.onDownloadStatusUpdated(download);
							}

						}
					}, fileName, true, null, 2);
		}
	}

	@Override
	protected Void doInBackground(MobiletMetaResponse... params) {
		// Calling `execute` with no arguments throws `ArrayIndexOutOfBoundsException`.
		final String url = params[0].data.apkContainerUrl;
		downloadApk(url);
		return null;
	}

	public void setDownloadListener(IDownloadManager.DownloadListener listener) {
		this.downloadListener = listener;
	}

}
