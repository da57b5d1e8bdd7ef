/*
 * Queues log, event and usage-profile records in a local database and uploads them in the
 * background. Each public post method writes one LocalLog row synchronously, with its destination
 * built from the server URL, the configured virtual directory and an endpoint path, then sends a
 * commit message to a handler on a dedicated HandlerThread. That handler posts every stored row to
 * its own URL and deletes only rows the server answers with status "ok", so unsent rows are
 * retried on later commits. One instance is shared through getInstance.
 */
package com.tallevel.f;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tallevel.f.dao.LocalLogDao;
import com.tallevel.f.persist.LogDatabase;
import com.tallevel.f.utils.NetworkUtils;
import com.tallevel.f.utils.RawHttpPostTask;
import com.tallevel.f.vo.LocalLog;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AsynLogUser {

	private final static String TAG = "AsynLogUser";
	
	private static AsynLogUser instance;

	/**
	 * Lazily creates the shared instance; the context passed on later calls is ignored.
	 */
	public static AsynLogUser getInstance(Context context) {
		if (instance == null) {
			instance = new AsynLogUser(context);
		}
		return instance;
	}

	private Context context;
	private LocalLogDao localLogDao;
	private LogHandler logHandler;

	private static final int MSG_COMMIT_ALL_LOGS = 1;

	private AsynLogUser(Context context) {
		this.context = context;

		LogDatabase loggerDb = new LogDatabase(context);
		this.localLogDao = new LocalLogDao(loggerDb);

		// Commits run on this thread's looper, so network posting stays off the caller's thread
		// and passes run one at a time in message order.
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();

		this.logHandler = new LogHandler(handlerThread.getLooper());
	}
	
	public void logUser(String serverUrl,String logJson) {
		// write log to db synchronously.
		getLogger().debug("logUser " + logJson);

		LocalLog localLog = new LocalLog();
		android.util.Log.i("applog", "------logUser,"+serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/logUser");
		localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/logUser");
		localLog.setLogString(logJson);
		localLog.setLogTime(new Date().getTime());

		// The row is stored before the commit is requested, so the record survives a failed upload
		// or a missing network.
		this.localLogDao.insert(localLog);

		// delay commit log to server.
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;

		// Each call queues its own message and every message triggers a full pass over all stored
		// rows, so rows from earlier calls are sent by whichever pass runs first.
		logHandler.sendMessage(message);
	}
	public void postLog(String serverUrl,String logString) {
		// write log to db synchronously.
		getLogger().debug("postLog " + logString);

		LocalLog localLog = new LocalLog();
		localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/postLog");
		localLog.setLogString(logString);
		localLog.setLogTime(new Date().getTime());

		this.localLogDao.insert(localLog);

		// delay commit log to server.
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;

		logHandler.sendMessage(message);
	}
	
	public void postUsageProfile(String serverUrl,String logString) {
		// write log to db synchronously.
		getLogger().debug("postUsageProfile " + logString);

		LocalLog localLog = new LocalLog();
		localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/postUsageProfile");
		localLog.setLogString(logString);
		localLog.setLogTime(new Date().getTime());

		this.localLogDao.insert(localLog);

		// delay commit log to server.
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;

		logHandler.sendMessage(message);
	}

	public void postEvent(String serverUrl, String logJson) {
		// write log to db synchronously.
		getLogger().debug("post event " + logJson);

		LocalLog localLog = new LocalLog();
		localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/logEvent");
		localLog.setLogString(logJson);
		localLog.setLogTime(new Date().getTime());

		this.localLogDao.insert(localLog);

		// delay commit log to server.
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;

		logHandler.sendMessage(message);
	}

	private class LogHandler extends Handler {

		public LogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMMIT_ALL_LOGS:
				commitAllLocalLogs();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Commit all cached logs to the server
	 * <p/>
	 * Logs the server answers with status "ok" are deleted from the cache.
	 */
	private void commitAllLocalLogs() {
		// Any exception, such as a response that is not a JSON object or lacks status, ends the
		// whole pass; rows not yet deleted stay stored for the next commit.
		try {
			getLogger().debug("commitAllLocalLogs begin.");

			int networkType = NetworkUtils.getNetworkType(context);
			// -1 from NetworkUtils is treated as no connection; nothing is posted and every row is
			// kept.
			if (networkType == -1) {
				getLogger().info("commitAllLocalLogs cannot executed because network is not available.");
				return;
			}

			ArrayList<LocalLog> localLogs = this.localLogDao.findAll();
			if (localLogs != null) {
				getLogger().debug("cached logs size = " + localLogs.size());

				for (LocalLog localLog : localLogs) {
					RawHttpPostTask httpPostTask = new RawHttpPostTask("log " + localLog.getId(), localLog.getLogDest());
					Log.i("applog", "------log.getLogString()," + localLog.getLogString());
					httpPostTask.setData(localLog.getLogString());

					String response = httpPostTask.execute(this.context);
					Log.i("applog", "------response," + response);
					// An empty response leaves the row in place.
					if (!TextUtils.isEmpty(response)) {
						getLogger().debug("commit " + httpPostTask.getName() + " response : " + response);
						JSONTokener jsonParser = new JSONTokener(response);  
				        JSONObject simpleResponse = (JSONObject) jsonParser.nextValue();  
				        
				        String value=simpleResponse.getString("status");
				        
						if (value.equals("ok")){
							this.localLogDao.delete(localLog);
						}
					}
				}
			}
			
			// After uploading, collects device id, container version, distribute URL and, when
			// APP_SERVICE returns an app for getMobiletId(), its version into a map of wt.* keys.
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
    		ContainerInfo cinfo = resMgr.getContainerInfo();
    		
			Map<String, String> customData = new HashMap<String, String>();
			
			customData.put("wt.event", "logon_suc");
			customData.put("wt.dcsvid", "");
			customData.put("wt.uid", cinfo.getDeviceId());
			customData.put("wt.fr", AppProps.singleton().getDistributeUrl());
			customData.put("wt.hybird", cinfo.getContainerVersion());
			
			SmartMobileAppManager appMgr = (SmartMobileAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
			App app = appMgr.getApp(AppProps.singleton().getMobiletId());
			if(app!=null) {
				customData.put("wt.js", app.getVersion());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getLogger().debug("commitAllLocalLogs end.");
		}
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

}
