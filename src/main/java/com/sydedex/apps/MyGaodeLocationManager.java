/*
 * Wraps a LocationManagerProxy built with the map API key from resources and keeps at most one
 * registered listener at a time. registerListen and unRegisterListen work as a pair: a second
 * registration is ignored until the first is removed. clear releases the proxy.
 */
package com.sydedex.apps;

import android.content.Context;
import android.location.LocationListener;

import com.tallevel.dgfw.R;
import com.sydedex.mapapi.location.LocationManagerProxy;

public class MyGaodeLocationManager {
	
	/**
	 * Default update period in milliseconds (20 seconds), used when registerListen gets a null
	 * pertime.
	 */
	private static final int CHECK_POSITION_INTERVAL = 20*1000;

	private Context mContext;
	private LocationManagerProxy mLocationManagerProxy;
	private LocationListener mListener;
	
	public MyGaodeLocationManager ( Context context) {
		mContext = context;
		mLocationManagerProxy = LocationManagerProxy.getInstance(context, context.getString(R.string.maps_api_key));
	}
	
	public void clear() {
		mLocationManagerProxy.destory();
	}
	
	public void registerListen(LocationListener listen, Integer pertime) {
		// Only the first listener is kept until unRegisterListen clears it.
		if(mListener != null) return;
		mListener = listen;
		if(pertime != null) {
			mLocationManagerProxy.requestLocationUpdates("lbs", 
					pertime.intValue(), 0.0F,listen);
		} else {
			mLocationManagerProxy.requestLocationUpdates("lbs", 
					CHECK_POSITION_INTERVAL, 0.0F,listen);
		}
	}
	
	public void unRegisterListen() {
		if(mListener != null)
			mLocationManagerProxy.removeUpdates(mListener);
		// Reset even when nothing was registered, so the next registerListen is accepted.
		mListener = null;
	}
	
}
