/*
 * Android bound service that stores log payloads in a local SQLite table and posts them to a
 * server on a background thread. Each binder call builds a LocalLog with its endpoint URL and
 * inserts it on the caller's thread. It then posts a message to a HandlerThread, whose handler
 * sends every stored row and deletes the rows the server acknowledges. Rows that fail stay in the
 * table and are retried whenever a later call triggers another commit.
 */
package com.tallevel.f.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tallevel.f.AppProps;
import com.tallevel.f.dao.LocalLogDao;
import com.tallevel.f.persist.LogDatabase;
import com.tallevel.f.utils.NetworkUtils;
import com.tallevel.f.utils.RawHttpPostTask;
import com.tallevel.f.vo.LocalLog;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogService extends Service {
    
    private static final String TAG = LogService.class.getSimpleName();
    
    /**
     * This is the only message code the handler acts on; any other code is ignored.
     */
    private static final int MSG_COMMIT_ALL_LOGS = 1;
    
    private LocalLogDao localLogDao;
    
    private LogHandler logHandler;
    
    /**
     * Runs on the HandlerThread's looper, so network posting and the deletes never block binder or
     * main threads.
     */
    private class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_COMMIT_ALL_LOGS:
                commitAllLocalLogs();
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogDatabase db = new LogDatabase(this);
        localLogDao = new LocalLogDao(db);
        
        // A single dedicated thread handles queued messages one at a time, so two commits never
        // post the same rows concurrently.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        logHandler = new LogHandler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the thread and drops any queued messages; their rows remain in
        // the database.
        logHandler.getLooper().quit();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    private ILogService.Stub mBinder = new ILogService.Stub() {
        @Override
        public void logUser(String serverUrl, String logJson) throws RemoteException {
            LogService.this.logUser(serverUrl, logJson);
        }

        @Override
        public void postLog(String serverUrl, String logJson) throws RemoteException {
            LogService.this.postLog(serverUrl, logJson);
        }

        @Override
        public void postUsageProfile(String serverUrl, String logJson) throws RemoteException {
            LogService.this.postUsageProfile(serverUrl, logJson);
        }

        @Override
        public void postEvent(String serverUrl, String logJson) throws RemoteException {
          LogService.this.postEvent(serverUrl, logJson);
        }
    };
    
    public void logUser(String serverUrl, String logJson) {
        LocalLog localLog = new LocalLog();
        // The destination joins the server URL, the virtual directory and the endpoint path with
        // no separator; for example, server S and directory V give SV/api/mu/mobile/logUser.
        localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/logUser");
        localLog.setLogString(logJson);
        localLog.setLogTime(new Date().getTime());
        // A failed insert returns null, but the commit message is still sent and posts whatever
        // rows are already stored.
        localLog = localLogDao.insert(localLog);
        // Each call queues its own message, so several quick calls run several commits in turn,
        // and later commits find already delivered rows deleted.
        Message msg = logHandler.obtainMessage();
        msg.what = MSG_COMMIT_ALL_LOGS;
        logHandler.sendMessage(msg);
    }
    
    public void postLog(String serverUrl, String logJson) {
        LocalLog localLog = new LocalLog();
        localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/postLog");
        localLog.setLogString(logJson);
        localLog.setLogTime(new Date().getTime());
        localLog = localLogDao.insert(localLog);
        Message msg = logHandler.obtainMessage();
        msg.what = MSG_COMMIT_ALL_LOGS;
        logHandler.sendMessage(msg);
    }

    public void postUsageProfile(String serverUrl, String logJson) {
        LocalLog localLog = new LocalLog();
        localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/postUsageProfile");
        localLog.setLogString(logJson);
        localLog.setLogTime(new Date().getTime());
        localLog = localLogDao.insert(localLog);
        Message msg = logHandler.obtainMessage();
        msg.what = MSG_COMMIT_ALL_LOGS;
        logHandler.sendMessage(msg);
    }
    
    public void postEvent(String serverUrl, String logJson) {
        LocalLog localLog = new LocalLog();
        // Event payloads go to the logEvent endpoint path.
        localLog.setLogDest(serverUrl + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/logEvent");
        localLog.setLogString(logJson);
        localLog.setLogTime(new Date().getTime());
        localLog = localLogDao.insert(localLog);
        Message msg = logHandler.obtainMessage();
        msg.what = MSG_COMMIT_ALL_LOGS;
        logHandler.sendMessage(msg);
    }

    private void commitAllLocalLogs() {
        try {
            int networkType = NetworkUtils.getNetworkType(this);
            // When the network type is -1, no row is sent and every row stays stored for a later
            // commit.
            if (networkType != -1) {
                ArrayList<LocalLog> logs = localLogDao.findAll();
                if (logs != null) {
                    for(LocalLog log : logs) {
                        // The task label carries the row id, and execute returns the reply, so
                        // each post completes on this thread before the next row.
                        RawHttpPostTask hpt = new RawHttpPostTask("log " + log.getId(), log.getLogDest());
                        hpt.setData(log.getLogString());
                        String ret = hpt.execute(this);
                        // An empty or null response leaves the row stored for retry.
                        if (!TextUtils.isEmpty(ret)) {
                            JSONTokener jt = new JSONTokener(ret);
                            JSONObject jo = (JSONObject)jt.nextValue();
                            String status = jo.getString("status");
                            // The row is deleted only when the reply is a JSON object whose status
                            // is exactly ok; any other status keeps it.
                            if(status.equals("ok")) {
                                localLogDao.delete(log);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A single exception, such as a non-object reply or a missing status field, ends the
            // whole loop; rows not yet reached stay stored until the next commit.
            getLogger().warn(e.toString(), e);
        }
    }
    
    private static Logger getLogger() {
        return Logger.getLogger(TAG);
    }
}
