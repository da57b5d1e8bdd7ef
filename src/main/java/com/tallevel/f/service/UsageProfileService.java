/*
 * Records one usage session for remote callers. `beginTrack` creates a fresh profile, `trackPage`
 * adds page visits to it, and `endTrack` closes it and returns it as JSON. Calls must come in that
 * order.
 */
package com.tallevel.f.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tallevel.f.vo.UsageProfile;
import com.google.gson.Gson;

public class UsageProfileService extends Service {

	/**
	 * Null outside a begin/end pair; a second `beginTrack` drops the session in progress without
	 * returning it.
	 */
	private UsageProfile usageProfile = null;

	private IUsageProfileService.Stub mBinder = new IUsageProfileService.Stub() {

		@Override
		public void trackPage(String pageId) throws RemoteException {
			UsageProfileService.this.trackPage(pageId);
		}

		@Override
		public void beginTrack(String userId, String appId, String deviceId,
				String appVer, String containerVer) throws RemoteException {
			UsageProfileService.this.beginTrack(userId, appId, deviceId, appVer,
					containerVer);
		}

		@Override
		public String endTrack() throws RemoteException {
			return UsageProfileService.this.endTrack();
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void trackPage(String pageId) {
		if(usageProfile == null) {
			// Rejects page tracking before `beginTrack` or after `endTrack`.
			throw new IllegalArgumentException("Shoud be reset before trackPage");
		}
		usageProfile.newTrack(pageId);
	}

	public void beginTrack(String userId, String appId, String deviceId, String appVer,
			String containerVer) {
		usageProfile = UsageProfile.newUsageProfile(userId, appId, deviceId, appVer,
				containerVer);
	}

	public String endTrack() {
		String profileJson = null;
		if (usageProfile != null) {
			usageProfile.end();
			// A session with no exit page gives back null instead of JSON.
			if (!TextUtils.isEmpty(usageProfile.getExitPageId())) {
				Gson gson = new Gson();
				profileJson = gson.toJson(usageProfile);
			}
		}
		usageProfile = null;// Reset to null
		return profileJson;
	}
}
