package com.sydedex.apps;

import android.location.Location;

public class WebManager {

	/** The distance in metres between two points given in degrees, on the WGS84 ellipsoid. */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
}
