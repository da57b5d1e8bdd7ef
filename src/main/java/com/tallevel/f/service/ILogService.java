package com.tallevel.f.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of LogService: stores logs and sends them to the server.
 * The service runs in the app's own process, so the Stub is a local Binder that asInterface
 * hands back as it is.
 */
public interface ILogService extends IInterface {
	void logUser(String serverUrl, String logJson) throws RemoteException;

	void postLog(String serverUrl, String logJson) throws RemoteException;

	void postUsageProfile(String serverUrl, String logJson) throws RemoteException;

	void postEvent(String serverUrl, String logJson) throws RemoteException;

	public static abstract class Stub extends Binder implements ILogService {
		private static final String DESCRIPTOR = "com.tallevel.f.service.ILogService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILogService asInterface(IBinder obj) {
			return obj == null ? null : (ILogService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
