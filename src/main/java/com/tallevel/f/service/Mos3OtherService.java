/*
 * Bridges an Android bound service into the SmartMobile service locator as an IOtherService.
 * onCreate asks the app context to bind OtherService. When the matching component connects, its
 * binder is wrapped by the AIDL stub and handed to the instance registered under OTHER_SERVICE,
 * which stores it and reports itself ready. syncTime and currentTimeMillis forward to that stored
 * proxy, and a matching disconnect removes the OTHER_SERVICE registration.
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

public class Mos3OtherService extends AIDLService implements IOtherService {
    /**
     * Set only in bindRemoteService and null until the connection callback has run; both
     * forwarding methods call through it directly.
     */
    private IOtherService mService;

    public Mos3OtherService(IContextable context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        Context app = (Context) this.getContext().getRawContext();
        Intent intent = new Intent(app, OtherService.class);
        // With BIND_AUTO_CREATE the target is created if it is not running; the outcome is
        // reported later through serviceConnection, not when this call returns.
        app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            String csvrName = name.getClassName();
            String psvrName = name.getPackageName();

            Context app = (Context) getContext().getRawContext();
            String pkgName = app.getPackageName();
            String cname = OtherService.class.getName();
            // Only a disconnect of OtherService from this app's own package unregisters the entry;
            // other components are ignored.
            if (csvrName.equals(cname) && psvrName.equals(pkgName)) {
                SmartMobile.singleton().getServiceLocator().unRegisterService("OTHER_SERVICE");
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String csvrName = name.getClassName();
            String psvrName = name.getPackageName();

            Context app = (Context) getContext().getRawContext();
            String pkgName = app.getPackageName();
            String cname = OtherService.class.getName();
            if (csvrName.equals(cname) && psvrName.equals(pkgName)) {
                IOtherService aSvr = IOtherService.Stub.asInterface(service);
                // The proxy goes to the instance the locator holds under OTHER_SERVICE, not
                // necessarily to this object; the cast expects that entry to be a
                // Mos3OtherService.
                Mos3OtherService svr = (Mos3OtherService) (SmartMobile.singleton().getServiceLocator().lookupService("OTHER_SERVICE"));
                svr.bindRemoteService(aSvr);
            }
        }
    };

    @Override
    public void syncTime(String serverUrl) throws RemoteException {
        mService.syncTime(serverUrl);
    }

    @Override
    public long currentTimeMillis() throws RemoteException {
        return mService.currentTimeMillis();
    }

    public void bindRemoteService(IOtherService service) {
        mService = service;

        // Readiness is announced only after mService is assigned, so the listener can call
        // syncTime or currentTimeMillis straight away.
        SmartMobileService.OnStatusChangeListener lis = getInitializtionListener();
        if (lis != null) {
            //notify the listener that the service is ready.
            lis.onReady(this);
        }
    }
}
