/*
 * Runs a single file download through the SmartMobile DOWNLOAD_SERVICE and lets the page poll its
 * progress, request cancellation and delete downloaded files. A download is registered in
 * mActivatedDownloadTasks under the fixed key "99", so only one is tracked at a time. A second
 * request is refused with ClientResult code -1 until the first reaches a completed, cancelled or
 * failed status and its entry is removed. The download is started on the Cordova thread pool, and
 * its listener updates the shared TaskInfo with progress and the manager's uuid. cancelDownload
 * only sets an aborted flag, which the listener acts on at a later status update.
 */
package com.hp.smartmobile.cordova.plugin;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native downloading plugin.
 * This class provides access to downloading web services from the native side.
 */
public class SMFileTransfer extends CordovaPlugin {
	public static final String CMD_DOWNLOAD_FILE = "download";
	public static final String CMD_CANCEL_DOWNLOAD = "cancelDownload";
	public static final String CMD_GET_DOWNLOAD_PROGRESS = "getDownloadProgress";
	public static final String CMD_DELETE_FILE = "deleteFile";
	public static final String DOWNLOAD_RET_FILENAME = "filename";
	public static final String DOWNLOAD_RET_RELATIVEPATH = "relativePath";
	public static final String DOWNLOAD_ATTRI_ID = "threadId";
	public static final String DOWNLOAD_ATTRI_URL = "url";
	public static final String DOWNLOAD_ATTRI_DATA = "data";
	public static final String DOWNLOAD_ATTRI_DATA_SERVICE_NAME = "serviceName";
	public static final String DOWNLOAD_ATTRI_DATA_URLPARAMETER = "urlParameter";
	public static final String DOWNLOAD_ATTRI_DATA_INPUTDATA = "inputData";
	public static final String PROGRESS_RET_PROGRESS = "progress";

	private static final String TAG = "SMFileTransfer";
	
	// thread id -- task info
	private HashMap<String, TaskInfo> mActivatedDownloadTasks = new HashMap<String, TaskInfo>();

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}
	
	/**
	 * Download task info class
	 */
	public static class TaskInfo {
		// download progress (percent)
		private int progress = 0;
		
		// uuid
		private String uuid = null;
		
		// whether the download is cancelled
		private boolean isAborted = false;
		
		public synchronized int getProgress() {
			return progress;
		}
		public synchronized void setProgress(int progress) {
			this.progress = progress;
		}
		public synchronized String getUuid() {
			return uuid;
		}
		public synchronized void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public synchronized boolean isAborted() {
			return isAborted;
		}
		public synchronized void setAborted(boolean isAborted) {
			this.isAborted = isAborted;
		}
	}
	
	/**
	 * Executes the request and returns PluginResult.
	 * @param action - action
	 * @param args - JSONArray of arguments for the plugin
	 * @param callbackContext - callbackcontext used for sending results
	 * @return true if the action was valid, false otherwise.
	 */
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		boolean ret = true;
		// Each of the four known actions returns true even when its handler reports an error
		// through the callback. Only unknown actions reach the base plugin.
		if (action.equalsIgnoreCase(CMD_DOWNLOAD_FILE))
			doDownloadFile(args, callbackContext);
		else if (action.equalsIgnoreCase(CMD_CANCEL_DOWNLOAD))
			doCancelDownload(args, callbackContext);
		else if (action.equalsIgnoreCase(CMD_GET_DOWNLOAD_PROGRESS)) {
			doGetDownloadProgress(args, callbackContext);
		}
		else if(action.equalsIgnoreCase(CMD_DELETE_FILE)){
			deleteFile(args, callbackContext);
		}
		else
			ret= super.execute(action, args, callbackContext);

		return ret;
	}
	
	/**
	 * To download file
	 * 
	 * @param args args
	 * @param callbackContext callback for the result
	 */
	protected void doDownloadFile(JSONArray args, final CallbackContext callbackContext) {
		try {
		    // data content
			final String content = getDataContent(args);
			
			// url
			final String serviceUrl = getDownloadUrl(args);

			// filter out the case that one request is handling, return error
			boolean busy;
			synchronized (mActivatedDownloadTasks) {
				// A present "99" entry means a download is still tracked, so the request is
				// refused with code -1 and nothing is started.
				busy = mActivatedDownloadTasks.containsKey("99");
			}
			if (busy) {
				ClientResult result = ClientResult.generateClientResult(cordova.getActivity(),
						-1, null);
				
				callbackContext.error(result.toJSONObject());
			} else {
				// register task info
				synchronized (mActivatedDownloadTasks) {
					TaskInfo taskInfo = new TaskInfo();
					mActivatedDownloadTasks.put("99", taskInfo);
				}
				
				// downloading dir
				IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator(). 
						lookupService("RESOURCE_SERVICE");
				final String downloadDir = resMgr.getServiceInfo().getDownloadPath();
				
				// check the downloadDir is null or not								
				if (downloadDir == null) {
					// The entry is removed before code 504 is reported. Otherwise every later
					// download would be refused as busy.
					synchronized (mActivatedDownloadTasks) {
						mActivatedDownloadTasks.remove("99");
					}
					getLogger().error("Download dir is null.");
					ClientResult result = ClientResult.generateClientResult(cordova.getActivity(),
							504, "Download dir is null.");
					callbackContext.error(result.toJSONObject());
				}
				else {
					// The manager call is made on the Cordova thread pool so execute returns at
					// once. The callback is completed later from the listener.
					cordova.getThreadPool().execute(new Runnable() { 
						public void run() {
							final IDownloadManager downloadMgr = (IDownloadManager) SmartMobile.singleton().getServiceLocator().lookupService("DOWNLOAD_SERVICE");
							downloadMgr.download(serviceUrl, downloadDir, new IDownloadManager.DownloadListener(){
								@Override
								public void onDownloadStatusUpdated(Download download) {
									synchronized (mActivatedDownloadTasks) {
										// The whole update runs under the map lock. Updates
										// arriving after the entry was removed are ignored, so
										// each terminal state is answered once.
										TaskInfo info = mActivatedDownloadTasks.get("99");
										if (info == null)
											return;
										
										int status = download.getStatus();
										
										// completed
										if (Download.STATUS_COMPLETED == status) {
											// Each terminal status removes the entry before
											// answering, which frees the slot for the next
											// download. Both filename and relativePath carry
											// download.getPath().
											mActivatedDownloadTasks.remove("99");
											
											HashMap<String, String> obj = new HashMap<String, String>(); 
											obj.put(DOWNLOAD_RET_FILENAME, download.getPath());
											obj.put(DOWNLOAD_RET_RELATIVEPATH, download.getPath());
											ClientResult result = ClientResult.generateClientResult(cordova.getActivity(),
											        0, obj);
											callbackContext.success(result.toJSONObject());
										}
										// cancelled
										else if (Download.STATUS_CANCELLED == status) {
											mActivatedDownloadTasks.remove("99");
											
											ClientResult result = ClientResult.generateClientResult(cordova.getActivity(),
													-2, null);
											callbackContext.error(result.toJSONObject());
										}
										// failed
										else if (Download.STATUS_FAILED == status) {
											mActivatedDownloadTasks.remove("99");
											
											ClientResult result = ClientResult.generateClientResult(cordova.getActivity(),
													503, null);
											callbackContext.error(result.toJSONObject());
										}
										// downloading
										else if (Download.STATUS_DOWNLOADING == status) {
											// Progress is stored as reported and read later as a
											// percentage. A pending cancel becomes an abort using
											// the uuid recorded at the waiting status.
											info.setProgress(download.getProgress());	
											
											if (info.isAborted()) {
												downloadMgr.abort(info.getUuid());
											}
										}
										// waiting
										else if (Download.STATUS_WAITING == status) {
											// The uuid arrives with the waiting status and is kept
											// because abort needs it. A cancel requested this
											// early is also honoured here.
											String uuid = download.getUuid();
											info.setUuid(uuid);
											
											if (info.isAborted()) {
												downloadMgr.abort(uuid);
											}
										}
									}
								}
							}, content, 1);
						}
					});
				}
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.JSON_EXCEPTION));
		}
	}
	
	/**
	 * Get the content for downloading
	 * 
	 * @param args args
	 */
	protected String getDataContent(JSONArray args) throws JSONException {
		// Returns null, which is passed to the download call as its content argument. Subclasses
		// can override it to supply request data.
		return null;
	}

	/**
	 * To cancel download task
	 * 
	 * @param args args
	 * @param callbackContext callback for the result
	 */
	protected void doCancelDownload(JSONArray args, CallbackContext callbackContext) {
		try {
			JSONObject obj = args.getJSONObject(0);
			String taskId = obj.getString(DOWNLOAD_ATTRI_ID);
			
			synchronized (mActivatedDownloadTasks) {
				// Only flags the task, and the abort happens in the listener on its next
				// downloading or waiting update. Success code 0 is sent whether or not the
				// threadId matched, so a threadId of "5" changes nothing and still succeeds.
				if (mActivatedDownloadTasks.containsKey(taskId)) {
					TaskInfo info = mActivatedDownloadTasks.get(taskId);
					info.setAborted(true);
				}
			}
			
			ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, null);
			callbackContext.success(result.toJSONObject());
		}
		catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
	}
	
	/**
	 * Get download url
	 * @param args args
	 * @return download url
	 */
	protected String getDownloadUrl(JSONArray args) throws JSONException {
		JSONObject obj = args.getJSONObject(0);
		return obj.getString(DOWNLOAD_ATTRI_URL);
	}
	
	/**
	 * Return the download progress
	 * @param args args
	 * @param callbackContext callback receiving the ClientResult whose data is the download progress
	 */
	@SuppressWarnings("unused")
	private void doGetDownloadProgress(JSONArray args, CallbackContext callbackContext) {
		try {
			JSONObject obj = args.getJSONObject(0);
			String taskId = obj.getString(DOWNLOAD_ATTRI_ID);
			
			TaskInfo info = null;
			synchronized (mActivatedDownloadTasks) {
				info = mActivatedDownloadTasks.get(taskId);
			}
			
			if (info != null) {
				// The stored percent becomes a fraction, so a progress of 45 yields 0.45F. An
				// unknown threadId, including "99" after the download finished, returns error code
				// 750.
				Float progressVal = info.getProgress() / 100.0F;
				
				ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0,
						progressVal);
				callbackContext.success(result.toJSONObject());
			}
			else {
				ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 750,
						null);
				callbackContext.error(result.toJSONObject());	
			}
		}
		catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
	}
	
	/**
	 * Delete local files
	 * 
	 * @param args args
	 * @param callbackContext callback for the result
	 */
	protected void deleteFile(JSONArray args, CallbackContext callbackContext) {
		try {
			JSONObject obj = args.getJSONObject(0);
			JSONArray optArr = obj.getJSONArray("opt");
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator(). 
					lookupService("RESOURCE_SERVICE");
			String downloadDir = resMgr.getServiceInfo().getDownloadPath();
			for(int i = 0; i < optArr.length(); i ++) {
				// Each entry is converted with toString. Empty paths are skipped, and nothing is
				// deleted when the download path is null.
				String path = optArr.get(i).toString();
				if(downloadDir != null && path != null && !path.equals("")){
					File file = new File(path);
					try {
						// A file is deleted only if its canonical path lies inside the download
						// directory. An IOException from resolving a path is logged, and the loop
						// moves on to the next entry.
						if(isInsideDir(new File(downloadDir), file) && file.exists()) {
							file.delete();
						}
					} catch (IOException e) {
						getLogger().warn(e.toString(), e);
					}
				}
			}
			
			// Success code 0 is sent no matter how many files were actually removed.
			ClientResult result = ClientResult.generateClientResult(cordova.getActivity(), 0, null);
			callbackContext.success(result.toJSONObject());
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
		
	}

	/**
	 * Compares canonical paths against the base plus a trailing separator. With base /sd/dl the
	 * prefix is /sd/dl/, so /sd/dl/a.pdf is inside and /sd/dl2/a.pdf is not. /sd/dl/../x.pdf
	 * canonicalizes to /sd/x.pdf and is rejected, and the base directory itself does not count as
	 * inside.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
}
