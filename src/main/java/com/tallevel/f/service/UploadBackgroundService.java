/*
 * Runs file uploads in the background for as long as the service is alive. A single worker thread
 * calls the uploader whenever the network is connected, then sleeps 30 seconds. The service is
 * sticky, and it is started again on a schedule set up elsewhere; the `isRunning` flag keeps
 * repeated start commands from starting the thread a second time.
 */
package com.tallevel.f.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tallevel.f.util.NetworkConnectivity;

import org.apache.log4j.Logger;

public class UploadBackgroundService extends Service {
	
	/**
	 * The 300,000 ms (five-minute) repeat period that the boot receiver uses for its alarm.
	 */
	public static final int RESTART_INTERVAL = 300*1000;
	private static final String  TAG = "UploadBackgroundService";
	private final static Logger logger = Logger.getLogger(TAG);
	private Context context;
	private UploadThread uploadThread;
	public boolean isRunning  = false;
	long interval = 30*1000;
	 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		context = this.getApplicationContext();
		 // A `Thread` can only be started once, so later start commands just return.
		 if(isRunning == false) {
			 isRunning = true;
			 uploadThread.start();
		 }
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();		
		uploadThread = new UploadThread(interval);
	}

	@Override
	public synchronized void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		if(isRunning == true) {
			// An interrupt during `fileUpload` sets the interrupt flag, so the next sleep throws
			// at once and the loop still ends.
			uploadThread.interrupt();
		}
	}

	class UploadThread extends Thread {
		long interval;

		public UploadThread(long i) {
			this.interval = i;
		}

		public void run() {
			while (isRunning) {
				try {
					fileUpload();
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					isRunning = false;
					logger.error(TAG, e);
				}
			}
		}

		private void fileUpload() {
			if (NetworkConnectivity.isConnected(context))
				MultipartFileUploader.upload(context);
		}
	}
}
