package com.tallevel.f.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of UsageProfileService: the pages a user visits.
 * The service runs in the app's own process, so the Stub is a local Binder that asInterface
 * hands back as it is.
 */
public interface IUsageProfileService extends IInterface {
	void trackPage(String pageId) throws RemoteException;

	void beginTrack(String userId, String appId, String deviceId, String appVer, String containerVer)
			throws RemoteException;

	String endTrack() throws RemoteException;

	public static abstract class Stub extends Binder implements IUsageProfileService {
		private static final String DESCRIPTOR = "com.tallevel.f.service.IUsageProfileService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUsageProfileService asInterface(IBinder obj) {
			return obj == null ? null : (IUsageProfileService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
