// Stand-in for the map SDK's (com.sydedex.mapapi) projection: Web Mercator, 256-pixel tiles, with
// the map view's centre in the middle of the view.
package com.sydedex.mapapi.map;

import android.graphics.Point;

import com.sydedex.mapapi.core.GeoPoint;

public class Projection {

	private static final double EQUATOR_METERS = 40075016.686;

	private final double worldSize;
	private final double centerX;
	private final double centerY;

	Projection(GeoPoint center, int zoom, int width, int height) {
		worldSize = 256.0 * Math.pow(2, zoom);
		centerX = worldX(center) - width / 2.0;
		centerY = worldY(center) - height / 2.0;
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize;
	}

	private double worldY(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(worldX(point) - centerX), (int) Math.round(worldY(point) - centerY));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double lng = (x + centerX) / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + centerY) / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize / EQUATOR_METERS);
	}
}
