/*
 * Forwards each location update to an IONSetLocation task by giving it the new location and an
 * address string, then posting the task to the handler so it runs on that handler's thread.
 * Updates are dropped when no handler was given.
 */
package com.sydedex.apps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

public class MyGaodeListen implements LocationListener {

	private Handler mHandler;
	private IONSetLocation mRunnable;
	private Context mContext;
	
	public MyGaodeListen(Context context , Handler handler , IONSetLocation runnable) {
		mHandler = handler;
		mRunnable = runnable;
		mContext = context;
	}
		
	@Override
	public void onLocationChanged(Location location) {
		if(mHandler != null){
			mRunnable.setLocation(location);
			// A failure in setAdress is only printed, so the task is still posted with its new
			// location.
			try {
				mRunnable.setAdress("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.post(mRunnable);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
