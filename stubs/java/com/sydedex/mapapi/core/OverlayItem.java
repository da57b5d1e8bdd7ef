// Stand-in for the map SDK's (com.sydedex.mapapi) overlay item: a point and its snippet (the title
// is not shown).
package com.sydedex.mapapi.core;

public class OverlayItem {

	private final GeoPoint point;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}
}
