/*
 * Downloads an HTTP resource to a file, either on the caller's thread or queued on a one-thread
 * pool, and resumes from a partial file named with the ".idi" suffix by sending a Range header.
 * Each Download moves its status from pending to downloading and then to downloaded, failed or
 * aborted, and posts every change and every chunk of progress to the registered listeners on the
 * main looper. The downloads list, guarded by lock, blocks a second queued download of the same
 * URL while the first is present. When that list empties, the pool is shut down so getWorkPool
 * builds a new one on the next request.
 */
package com.tallevel.f.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hp.smartmobile.Utils;
import com.hp.smartmobile.net.HttpClientProxy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

public class SimpleDownloadUtil {
	public final static int CONNECTION_TIME_OUT = 10 * 1000;
	public final static int DOWNLOAD_BUFFER_SIZE = 4 * 1024;

	/**
	 * The partial file is written under path plus this suffix, and its length on disk becomes the
	 * offset a later attempt resumes from.
	 */
	public final static String DOWNLOADING_SUFFIX = ".idi";
	/**
	 * With one thread, queued downloads run one at a time in the order they were submitted.
	 */
	public final static int DOWNLOAD_THREADS_COUNT = 1;

	public final static int DOWNLOAD_METHOD_GET = 0;
	public final static int DOWNLOAD_METHOD_POST = 1;

	public interface DownloadListener{
		// Thread:UI summary: status and progress changes.
		final public static int DOWNLOAD_STATUS_PENDING = 0;
		final public static int DOWNLOAD_STATUS_DOWNLOADING = 1;
		final public static int DOWNLOAD_STATUS_FAILED = 2;
		final public static int DOWNLOAD_STATUS_DOWNLOADED = 3;
		final public static int DOWNLOAD_STATUS_CANCELLED = 4;
		final public static int DOWNLOAD_STATUS_ABORTED = 5;
		// Thread:UI
		void onProgressChanged(String url,String path,int status,long loaded,long total,Object tag);
		void onStatusChange(String url,String path,int status,Object tag);
	}

	/**************************************************************************/

	private Context context;
	private Object lock = new Object();
	private ExecutorService workPool;
	private ArrayList<Download> downloads = new ArrayList<Download>();
	private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
	
	public SimpleDownloadUtil(Context context){
		this.context = context;
	}

	/**
	 * Runs the transfer on the calling thread and returns its final status, or 2 (FAILED) for an
	 * empty url or path. The download is never added to downloads, so there is no duplicate check
	 * and cancelDownload cannot reach it. If this is called on the main thread, the listener
	 * callbacks posted meanwhile arrive only after it returns.
	 */
	public int downloadNow(String url,String path,int method,String content,Object tag){
		int re = DownloadListener.DOWNLOAD_STATUS_FAILED;
		if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)){
			Download download = new Download(url, path, method, content, tag);
			download.status = DownloadListener.DOWNLOAD_STATUS_PENDING;
			// A partial file of 5000 bytes sets progress to 5000, so the request asks for
			// "bytes=5000-".
			File f = new File(path + DOWNLOADING_SUFFIX);
			if(f.exists() && f.isFile()){
				download.progress = f.length();
			}else{
				download.progress = 0;
			}
			download.run();//run on current thread.
			re = download.status;
		}
		return re;
	}

	/**
	 * Returns true once the download is queued, and false for an empty url or path or when the
	 * same URL is still in the list. The duplicate check and the add share the lock, so two
	 * concurrent callers cannot both queue one URL.
	 */
	public boolean download(String url,String path,int method,String content,Object tag){
		boolean re = false;
		if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)){
			synchronized (lock) {
				for(Download d:downloads){
					if(d.url.equals(url)){
						return re;
					}
				}
				Download download = new Download(url, path, method, content, tag);
				download.status = DownloadListener.DOWNLOAD_STATUS_PENDING;
				File f = new File(path + DOWNLOADING_SUFFIX);
				if(f.exists() && f.isFile()){
					download.progress = f.length();
				}else{
					download.progress = 0;
				}
				downloads.add(download);
				ExecutorService es = getWorkPool();
				es.execute(download);
			}
			
			re = true;
		}
		return re;
	}

	/**
	 * Only marks the entry as cancelled. The worker sees the change at its next loop check, keeps
	 * the partial file and reports ABORTED. Returns false when no listed entry for the URL is
	 * still open.
	 */
	public boolean cancelDownload(String url){
		boolean re = false;
		if(!TextUtils.isEmpty(url)){
			for(Download d:downloads){
				if(d.url.equals(url) && d.status != DownloadListener.DOWNLOAD_STATUS_DOWNLOADED && d.status != DownloadListener.DOWNLOAD_STATUS_FAILED){
					synchronized (d) {
						d.status = DownloadListener.DOWNLOAD_STATUS_CANCELLED;
					}
					re = true;
					break;
				}
			}
		}
		return re;
	}

	/**
	 * The pool is created lazily and set back to null when the last download finishes, so a later
	 * call builds a fresh one.
	 */
	public ExecutorService getWorkPool(){
		synchronized (lock) {
			if(workPool == null){
				workPool = Executors.newFixedThreadPool(DOWNLOAD_THREADS_COUNT);
			}
			return workPool;
		}
	}

	// Posts the progress to the listeners on the main thread.
	public void notifyProgressChanged(final Download download){
		// Download fields are read when the posted runnable runs, so listeners may see values
		// newer than those at posting time.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				for(DownloadListener dl:listeners){
					dl.onProgressChanged(download.url,download.path, download.status, download.progress, download.total,download.tag);
				}
			}
		});
	}

	// Posts the status to the listeners on the main thread.
	public void notifyStatusChange(final Download download){
		// Status is captured here so each posted callback reports the status of this change, even
		// if the worker has moved on.
		final int status = download.status;
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				for(DownloadListener dl:listeners){
					dl.onStatusChange(download.url,download.path, status,download.tag);
				}
			}
		});
	}

	public void addListener(DownloadListener l){
		// Adding the same listener twice has no effect, so it is never called twice per event.
		if(listeners.contains(l) == false){
			listeners.add(l);
		}
	}
	public void removeListener(DownloadListener l){
		listeners.remove(l);
	}

    private static final String TAG = SimpleDownloadUtil.class.getSimpleName();
    private static Logger getLogger(){
        return Logger.getLogger(TAG);
    }

	/**************************************************************************/
	private class Download implements Runnable {
		// Constant
		String url;
		String path;
		int method;
		String content;
		Object tag;
		// Variable
		int status;
		/**
		 * Bytes already on disk plus those written in this run; total is this starting offset plus
		 * the response's Content-Length.
		 */
		long progress;
		long total;
		
		public Download(String url,String path,int method,String content,Object tag){
			// Any method other than GET (0) or POST (1) throws here, before the download is queued
			// or run.
			if(method != DOWNLOAD_METHOD_GET && method != DOWNLOAD_METHOD_POST){
				throw new IllegalArgumentException("Method should be METHOD_GET or METHOD_POST");
			}
			this.url = url;
			this.path = path;
			this.method = method;
			this.content = content;
			this.tag = tag;
		}
		
		// Thread:ThreadPool or WorkThread.
		@Override
		public void run(){
		
			// Status writes use this object's monitor, as cancelDownload does.
			synchronized (this) {
				status = DownloadListener.DOWNLOAD_STATUS_DOWNLOADING;
			}
			notifyStatusChange(Download.this);
			
			byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			HttpResponse resp = null;					
			try {
				HttpClientProxy client = Utils.getHttpClient(context);
				HttpUriRequest request = null;
				if(method == DOWNLOAD_METHOD_GET){
					request = new HttpGet(url);
				}else if(method == DOWNLOAD_METHOD_POST){
					HttpPost post = new HttpPost(url);
					if(!TextUtils.isEmpty(content)){
						post.setEntity(new StringEntity(content,"utf-8"));
					}
					request = post;
				}

				// addRequestHeader
				if(progress > 0){
					// Only a nonzero offset sends Range; the server may still answer 200, which
					// restarts the file below.
					request.addHeader("Range","bytes="+progress+"-");
				}
				
				HttpParams params = request.getParams();
				// Both the connect and the socket read timeouts are 10 seconds.
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIME_OUT);
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECTION_TIME_OUT);

				resp = client.execute(request);
				int responseCode = resp.getStatusLine().getStatusCode();
				Header[] contentLength = resp.getHeaders("Content-Length");
				// Only a 200 response, or a 206 answering the Range, that carries a Content-Length is
				// downloaded. Every other response is reported with status 2, which is DOWNLOAD_STATUS_FAILED.
				if ((responseCode != 200 && responseCode != 206) || contentLength == null || contentLength.length <= 0) {
					synchronized (this) {
						status = DownloadListener.DOWNLOAD_STATUS_FAILED;
					}
					notifyStatusChange(Download.this);
				}else{
					// A 200 carries the whole file, so it is written from the start. Content-Length is
					// parsed as an int, so total can be at most 2147483647 bytes beyond the resumed part.
					if(responseCode == 200){
						progress = 0;
					}
					total = progress + Integer.parseInt(resp.getHeaders("Content-Length")[0].getValue());
					InputStream is = resp.getEntity().getContent();
					notifyProgressChanged(Download.this);
					bis = new BufferedInputStream(is);
					// Appends when resuming, so the new bytes follow the existing part; otherwise
					// the file is truncated.
					fos = new FileOutputStream(path+DOWNLOADING_SUFFIX, progress > 0);
					// The loop ends at end of stream, when read returns -1, or once cancelDownload
					// changes the status between chunks.
					while (status == DownloadListener.DOWNLOAD_STATUS_DOWNLOADING) {
						int count = 0;
						if((count = bis.read(data)) > 0){
							progress += count;
							fos.write(data, 0, count);
							notifyProgressChanged(Download.this);
						}else{
							break;
						}
					}
					fos.flush();
					// A cancelled transfer leaves the partial file in place, so a later request
					// resumes from its length.
					if(status == DownloadListener.DOWNLOAD_STATUS_CANCELLED){
						synchronized (this) {
							status = DownloadListener.DOWNLOAD_STATUS_ABORTED;
						}
						notifyStatusChange(Download.this);
					}else{
						// The final name is given only after the stream ended with no cancel, so
						// path never holds a half-written file from this code.
						new File(path+DOWNLOADING_SUFFIX).renameTo(new File(path));
						synchronized (this) {
							status = DownloadListener.DOWNLOAD_STATUS_DOWNLOADED;
						}
						notifyStatusChange(Download.this);
					}
				}
				client.close();
			}catch (IOException e) {
			    // Any I/O error, including a timeout, is logged and reported as FAILED, and the
			    // partial file stays for a later resume.
			    getLogger().warn(e.toString(), e);
				synchronized (this) {
					status = DownloadListener.DOWNLOAD_STATUS_FAILED;
				}
				notifyStatusChange(Download.this);
			}finally{
				if(null != resp){
					try {
                        // Consuming the entity releases the connection even when the body was not
                        // read, as on a failed status code.
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        getLogger().warn(e.toString(), e);
                    }
                }
				if (null != fos) {
					try {
					    fos.close();
					} catch (IOException e) {
                        getLogger().warn(e.toString(), e);
					}
				}
				if (null != bis) {
					try {
					    bis.close();
					} catch (IOException e) {
                        getLogger().warn(e.toString(), e);
					}
				}
				// Removing the entry frees its URL for a new download(). When the last one leaves,
				// the pool is shut down and cleared.
				synchronized (lock) {
					downloads.remove(this);
					if(downloads.size() == 0 && workPool != null){
						workPool.shutdown();
						workPool = null;
					}
				}
			}
		}
	}
}
