package com.tallevel.f.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of OtherService: the server's clock.
 * The service runs in the app's own process, so the Stub is a local Binder that asInterface
 * hands back as it is.
 */
public interface IOtherService extends IInterface {
	void syncTime(String serverUrl) throws RemoteException;

	long currentTimeMillis() throws RemoteException;

	public static abstract class Stub extends Binder implements IOtherService {
		private static final String DESCRIPTOR = "com.tallevel.f.service.IOtherService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOtherService asInterface(IBinder obj) {
			return obj == null ? null : (IOtherService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
