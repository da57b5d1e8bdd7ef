package com.tallevel.f.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of MobiletService: the app's meta from the server, and its diff package.
 * The service runs in the app's own process, so the Stub is a local Binder that asInterface
 * hands back as it is.
 */
public interface IMobiletService extends IInterface {
	String mobiletMeta(String serverUrl, String request) throws RemoteException;

	String downloadMobilet(String serverUrl, String request) throws RemoteException;

	int downloadMobiletDiff(String serverUrl, String request, String destDirectory) throws RemoteException;

	public static abstract class Stub extends Binder implements IMobiletService {
		private static final String DESCRIPTOR = "com.tallevel.f.service.IMobiletService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMobiletService asInterface(IBinder obj) {
			return obj == null ? null : (IMobiletService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
