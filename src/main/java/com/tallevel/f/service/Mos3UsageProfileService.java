/*
 * Exposes UsageProfileService through the SmartMobile service locator as an IUsageProfileService.
 * Binding starts in onCreate. Once the matching component connects, its binder is converted by the
 * AIDL stub and passed to the instance registered as USAGEPROFILE_SERVICE, which keeps it and
 * tells its initialization listener it is ready. trackPage, beginTrack and endTrack forward
 * unchanged to the kept proxy and propagate its RemoteException, and a matching disconnect
 * unregisters USAGEPROFILE_SERVICE.
 */
package com.tallevel.f.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.SmartMobileService;

public class Mos3UsageProfileService extends AIDLService implements IUsageProfileService {
	/**
	 * Assigned only by bindRemoteService; until the connection completes it is null and the three
	 * tracking calls have nothing to forward to.
	 */
	private IUsageProfileService mService;

	public Mos3UsageProfileService(IContextable context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		Context app = (Context) this.getContext().getRawContext();
		Intent intent = new Intent(app, UsageProfileService.class);
		// Binding is asynchronous: serviceConnection receives the binder later, so no forwarding
		// works yet when onCreate returns.
		app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			String csvrName = name.getClassName();
			String psvrName = name.getPackageName();

			Context app = (Context) getContext().getRawContext();
			String pkgName = app.getPackageName();
			String cname = UsageProfileService.class.getName();
			// Class name and package must both match UsageProfileService in this app before the
			// registration is dropped.
			if (csvrName.equals(cname) && psvrName.equals(pkgName)) {
				SmartMobile.singleton().getServiceLocator().unRegisterService("USAGEPROFILE_SERVICE");
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			String csvrName = name.getClassName();
			String psvrName = name.getPackageName();

			Context app = (Context) getContext().getRawContext();
			String pkgName = app.getPackageName();
			String cname = UsageProfileService.class.getName();
			if (csvrName.equals(cname) && psvrName.equals(pkgName)) {
				IUsageProfileService aSvr = IUsageProfileService.Stub.asInterface(service);
				// The cast assumes the locator's USAGEPROFILE_SERVICE entry is a
				// Mos3UsageProfileService; that entry, not necessarily this instance, receives the
				// proxy.
				Mos3UsageProfileService svr = (Mos3UsageProfileService) (SmartMobile.singleton().getServiceLocator().lookupService("USAGEPROFILE_SERVICE"));
				svr.bindRemoteService(aSvr);
			}
		}
	};

	@Override
	public void trackPage(String pageId) throws RemoteException {
		mService.trackPage(pageId);
	}

	@Override
	public void beginTrack(String userId, String appId, String deviceId, String appVer, String containerVer) throws RemoteException {
		mService.beginTrack(userId, appId, deviceId, appVer, containerVer);
	}

	@Override
	public String endTrack() throws RemoteException {
		return mService.endTrack();
	}


	public void bindRemoteService(IUsageProfileService service) {
		mService = service;

		// The listener is told only after mService is set, so it may start tracking immediately;
		// with no listener registered, the proxy is stored without any notice.
		SmartMobileService.OnStatusChangeListener lis = getInitializtionListener();
		if (lis != null) {
			//notify the listener that the service is ready.
			lis.onReady(this);
		}
	}
}
