/*
 * Locator-side proxy that forwards IMobiletService calls to MobiletService in the same app. On
 * creation it binds to MobiletService, starting it if needed. When the connection is established
 * for this package's MobiletService, the binder is wrapped with asInterface and given to the
 * instance the locator holds as MOBILET_SERVICE. That instance stores it and signals readiness.
 * Losing that connection unregisters MOBILET_SERVICE.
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

public class Mos3MobiletService extends AIDLService implements IMobiletService {
    
    /**
     * Assigned only in bindRemoteService, so the forwarding methods need the onReady signal first.
     */
    private IMobiletService mService;

    public Mos3MobiletService(IContextable context) {
        super(context);
    }
    
    @Override
    protected void onCreate() {
        Context app = (Context)getContext().getRawContext();
        Intent intent = new Intent(app, MobiletService.class);
        // The bind is asynchronous; serviceConnection receives the binder on the main thread after
        // onCreate has returned.
        app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            String className = name.getClassName();
            String pkgName = name.getPackageName();
            Context app = (Context)getContext().getRawContext();
            String appPkgName = app.getPackageName();
            String myClassName = MobiletService.class.getName();
            // Only a disconnect of this package's MobiletService removes the locator entry.
            if (className.equals(myClassName) && pkgName.equals(appPkgName)) {
                SmartMobile.singleton().getServiceLocator().unRegisterService("MOBILET_SERVICE");
            }
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String className = name.getClassName();
            String pkgName = name.getPackageName();
            Context app = (Context)getContext().getRawContext();
            String appPkgName = app.getPackageName();
            String myClassName = MobiletService.class.getName();
            if (className.equals(myClassName) && pkgName.equals(appPkgName)) {
                IMobiletService svr = IMobiletService.Stub.asInterface(service);
                // look up my self
                Mos3MobiletService mos3MobiletService = (Mos3MobiletService)SmartMobile.singleton().
                        getServiceLocator().lookupService("MOBILET_SERVICE");
                // The locator's MOBILET_SERVICE entry must be a Mos3MobiletService, or the cast
                // throws ClassCastException.
                mos3MobiletService.bindRemoteService(svr);
            }
        }
    };

    @Override
    public String mobiletMeta(String serverUrl, String request) throws RemoteException {
        // Returns the remote side's unparsed server reply.
        return mService.mobiletMeta(serverUrl, request);
    }

    @Override
    public String downloadMobilet(String serverUrl, String request) throws RemoteException {
        return mService.downloadMobilet(serverUrl, request);
    }

    @Override
    public int downloadMobiletDiff(String serverUrl, String request, String destDirectory)
            throws RemoteException {
        // Returns the task id immediately; download and unzip progress arrive later as broadcasts
        // from MobiletService.
        return mService.downloadMobiletDiff(serverUrl, request, destDirectory);
    }

    public void bindRemoteService(IMobiletService service) {
        mService = service;
        // Readiness is reported only after the proxy is stored, so calls made after onReady have a
        // target.
        SmartMobileService.OnStatusChangeListener lis = getInitializtionListener();
        if (lis != null) {
            lis.onReady(this);
        }
    }

}
