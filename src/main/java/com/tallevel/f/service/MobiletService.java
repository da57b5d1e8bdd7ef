/*
 * Android bound service that fetches mobilet metadata and installs mobilet diff packages.
 * mobiletMeta posts the request and returns the server's reply on the calling thread.
 * downloadMobiletDiff starts an asynchronous POST download into a zip in the cache directory and
 * returns at once. SimpleDownloadUtil then calls back into this class, which broadcasts progress,
 * checks that every zip entry stays inside the destination, unzips the package there and deletes
 * the zip. A DownloadTag travels with each task, carrying its request, destination and last
 * reported percent.
 */
package com.tallevel.f.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tallevel.f.Constants;
import com.tallevel.f.utils.RawHttpPostTask;
import com.tallevel.f.utils.SimpleDownloadUtil;
import com.hp.smartmobile.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MobiletService extends Service implements SimpleDownloadUtil.DownloadListener {
    
    private static final String TAG = "MobiletService";
    
    private static final String URL_PATH_MOBILET_META = "/api/mu/mobile/mobiletMeta";
    private static final String URL_PATH_DOWNLOAD_MOBILET_DIFF = "/api/mu/mobile/downloadMobiletDiff";

    /**
     * Created in onCreate and set to null in onDestroy, so binder calls work only between the two.
     */
    private SimpleDownloadUtil downloadUtil;
    
    @Override
    public void onCreate() {
        // Registering this service as the listener routes every task's progress and status to the
        // two callbacks below.
        downloadUtil = new SimpleDownloadUtil(this);
        downloadUtil.addListener(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        downloadUtil.removeListener(this);
        downloadUtil = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    private IMobiletService.Stub mBinder = new IMobiletService.Stub() {

        @Override
        public String mobiletMeta(String serverUrl, String request) throws RemoteException {
            return MobiletService.this.mobiletMeta(serverUrl, request);
        }

        @Override
        public int downloadMobiletDiff(String serverUrl, String request, String destDir)
                throws RemoteException {
            return MobiletService.this.downloadMobiletDiff(serverUrl, request, destDir);
        }

        @Override
        public String downloadMobilet(String serverUrl, String request)
                throws RemoteException {
            return MobiletService.this.downloadMobilet(serverUrl, request);
        }
    };
    
    public String mobiletMeta(String serverUrl, String request) {
        // Blocks until the server replies; the response string is returned unparsed.
        RawHttpPostTask hpt = new RawHttpPostTask("mobiletMeta " + request, serverUrl + URL_PATH_MOBILET_META);
        hpt.setData(request);
        String ret = hpt.execute(this);
        return ret;
    }
    
    public String downloadMobilet(String serverUrl, String request) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns the download task id immediately; completion is reported only through broadcasts.
     * The zip name uses destDir.hashCode(), which can be negative, giving names such as
     * testmobile-42.zip.
     */
    public int downloadMobiletDiff(String serverUrl, String request, String destDir) {
        // one package file per destination, so that downloads for other destinations do not share it
        String destFile = new File(getCacheDir(), "testmobile" + destDir.hashCode() + ".zip").getPath();
        DownloadTag tag = new DownloadTag();
        tag.request = request;
        tag.destDir = destDir;
        // percent starts at 0, so the first progress broadcast comes only once the download passes
        // 10 percent.
        tag.percent = 0;
        int taskId = downloadUtil.downloadNow(serverUrl+URL_PATH_DOWNLOAD_MOBILET_DIFF, destFile, 
                SimpleDownloadUtil.DOWNLOAD_METHOD_POST, request, tag);
        return taskId;
    }
    
    /**
     * Each update is a broadcast intent carrying the request, so receivers can tell which download
     * it concerns. It also carries the percent, a status code, and an error text that is null
     * except on failure.
     */
    private void notifyMobiletDownloadProgress(String request, int percent, int status, String error) {
        Intent intent = new Intent("com.tallevel.mos.atmobile.intent.action.MOBLITET_UPGRADE_PROGRESS_UPDATED");
        intent.putExtra("MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_REQUEST", request);
        intent.putExtra("MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_PERCENT", percent);
        intent.putExtra("MOBLITET_UPGRADE_STATUS_CHANGED_EXTRA_STATUS", status);
        intent.putExtra("MOBLITET_UPGRADE_STATUS_CHANGED_EXTRA_ERROR", error);
        sendBroadcast(intent);
    }
    
    /**
     * Per-task state handed to the download utility and cast back in both callbacks; percent is
     * the last download percentage that triggered a broadcast.
     */
    private static class DownloadTag {
        String request;
        String destDir;
        int percent;
        
        @Override
        public String toString() {
            return "DownloadTag [" + request + "," + destDir + "," + percent + "]";
        }
    }

    @Override
    public void onStatusChange(String url, String destFile, int taskStatus, Object tag) {
        DownloadTag dtag = (DownloadTag)tag;
        switch (taskStatus) {
        case DOWNLOAD_STATUS_DOWNLOADED:
            // Reaching 90 marks the download as finished; the remaining tenth covers checking and
            // unzipping.
            notifyMobiletDownloadProgress(dtag.request, 90, Constants.MOBLITET_UPGRADE_STATUS_UPGRADING, null);
            File file = new File(destFile);
            // If the file is missing or is not a regular file, no further broadcast is sent for
            // this task.
            if (file.exists() && file.isFile()) {
                // unzip to dest dir
                try {
                    // The check runs before unzipping, so a package with an entry outside destDir
                    // is rejected before any file is written; its IOException lands in the catch
                    // below.
                    checkZipEntries(destFile, dtag.destDir);
                    Utils.unzipFile(destFile, dtag.destDir);
                    // delete
                    FileUtils.deleteQuietly(file);
                    notifyMobiletDownloadProgress(dtag.request, 100, Constants.MOBLITET_UPGRADE_STATUS_COMPLETED, null);
                } catch (IOException e) {
                    getLogger().warn(e.toString(), e);
                    // The zip is deleted on the failure path too, so it does not remain in the
                    // cache.
                    FileUtils.deleteQuietly(file);
                    notifyMobiletDownloadProgress(dtag.request, 0, Constants.MOBLITET_UPGRADE_STATUS_FAILED, "unzip error");
                }
            }
            break;
        case DOWNLOAD_STATUS_FAILED:
        case DOWNLOAD_STATUS_ABORTED:
            // Failed and aborted downloads are reported the same way, with percent 0.
            notifyMobiletDownloadProgress(dtag.request, 0, Constants.MOBLITET_UPGRADE_STATUS_FAILED, "internal error");
            break;
        default:
            break;
        }
    }

    @Override
    public void onProgressChanged(String url, String destFile, int taskStatus, long downloadLength, 
            long totalLength, Object tag) {
        DownloadTag dtag = (DownloadTag)tag;
        switch (taskStatus) {
        case DOWNLOAD_STATUS_DOWNLOADING:
            // This is the integer percentage of bytes received; for example, 550 of 1000 gives 55.
            int newp = (int)(downloadLength * 100/totalLength);
            // A broadcast needs a rise of more than 10 points over the last one, so starting from
            // 0 the first broadcast comes at 11 and the next at 22 or more. The reported value is
            // scaled to 90, so 55 becomes 55*9/10 = 49.
            if (newp-dtag.percent > 10) {
                dtag.percent = newp;
                // download covers the first 90 percent, unzipping the rest
                notifyMobiletDownloadProgress(dtag.request, newp * 9/10, Constants.MOBLITET_UPGRADE_STATUS_UPGRADING, null);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Resolves the destination and each entry path canonically, which collapses .. segments and
     * follows symbolic links. It throws IOException for any entry that would land outside the
     * destination; an entry resolving to the destination itself is allowed.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        File base = new File(destDir).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as /data/app2 from matching the base
        // /data/app.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(base, entry.getName()).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            // Closed in finally so the zip file is released even when an entry is rejected.
            zip.close();
        }
    }
    
    private static Logger getLogger() {
        return Logger.getLogger(TAG);
    }

}
