package com.tallevel.f.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One visit of an app: the pages seen in order, with their times, and the page it was left from.
 */
public class UsageProfile {
	public String userId;
	public String appId;
	public String deviceId;
	public String appVer;
	public String containerVer;
	public long beginTime;
	public long endTime;
	public String exitPageId;
	public List<Track> tracks = new ArrayList<Track>();

	public static class Track {
		public String pageId;
		public long time;
	}

	public static UsageProfile newUsageProfile(String userId, String appId, String deviceId, String appVer,
			String containerVer) {
		UsageProfile p = new UsageProfile();
		p.userId = userId;
		p.appId = appId;
		p.deviceId = deviceId;
		p.appVer = appVer;
		p.containerVer = containerVer;
		p.beginTime = System.currentTimeMillis();
		return p;
	}

	public void newTrack(String pageId) {
		Track t = new Track();
		t.pageId = pageId;
		t.time = System.currentTimeMillis();
		tracks.add(t);
	}

	/** Ends the visit; the last page tracked is the exit page. */
	public void end() {
		endTime = System.currentTimeMillis();
		if (!tracks.isEmpty()) {
			exitPageId = tracks.get(tracks.size() - 1).pageId;
		}
	}

	public String getExitPageId() {
		return exitPageId;
	}
}
