/*
 * Keeps an adjustable clock that follows a server's time. Remote callers bind to the service and
 * reach it through the stub. `syncTime` queues an HTTP POST on the service's own background
 * thread, reads `responseData.currentTs` from the JSON reply and stores the gap between that value
 * and the local clock. `currentTimeMillis` adds the stored gap to the device clock.
 */
package com.tallevel.f.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tallevel.f.utils.JSONUtil;
import com.tallevel.f.utils.RawHttpPostTask;

import java.util.Map;

import org.apache.log4j.Logger;

public class OtherService extends Service {

	private static final String TAG = OtherService.class.getSimpleName();

	private static final String URL_PATH_SYNCTS = "/api/mu/mobile/syncTS";

	/**
	 * Static, so every instance of the service reads the same offset; it stays 0 until a sync
	 * succeeds.
	 */
	private static long timeMillisOffset = 0;

	private Handler otherHandler;

	private IOtherService.Stub mBinder = new IOtherService.Stub() {
		@Override
		public void syncTime(String serverUrl) throws RemoteException {
			OtherService.this.syncTime(serverUrl);
		}

		@Override
		public long currentTimeMillis() throws RemoteException {
			return OtherService.this.currentTimeMillis();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Gives the sync requests their own looper, so the network call never runs on the main
		// thread.
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		otherHandler = new Handler(handlerThread.getLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the sync thread; any sync still queued is dropped.
		otherHandler.getLooper().quit();
	}

	public void syncTime(final String serverUrl) {
		otherHandler.post(new Runnable() {
			@Override
			public void run() {
				long serverTimeMillis = 0;
				// The path is appended to the given server URL as it stands, so the URL should not
				// end in a slash.
				String urlStr = new StringBuilder(String.valueOf(serverUrl)).append(URL_PATH_SYNCTS).toString();
				RawHttpPostTask postTask = new RawHttpPostTask("syncTime", urlStr);
				String resp = postTask.execute(OtherService.this);
				if (!TextUtils.isEmpty(resp)) {
					Map<String, Object> mapResp = JSONUtil.toHashMap(resp);
					if (mapResp != null) {
						Map dataMap = (Map) mapResp.get("responseData");
						try {
							// A missing `responseData` or `currentTs`, or a non-numeric value,
							// ends up here and is only logged, leaving the timestamp at 0.
							serverTimeMillis = Long.parseLong(dataMap.get("currentTs")
									.toString());
						} catch (Exception e) {
							getLogger().warn(e.toString(), e);
						}
					}
				}
				// A zero timestamp means the sync failed, and the previous offset is kept; for
				// example, server time 1,000,500 against local 1,000,000 stores an offset of 500.
				if (serverTimeMillis != 0) {
					timeMillisOffset = serverTimeMillis - System.currentTimeMillis();
				}
			}
		});
	}

	public long currentTimeMillis() {
		// Continuing the example, a local reading of 1,002,000 returns 1,002,500.
		return System.currentTimeMillis() + timeMillisOffset;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

}
