/*
 * Locator-side proxy that forwards each ILogService call to LogService in the same app. Creating
 * it binds to LogService. When the connection arrives, the callback checks that the component is
 * this package's LogService and wraps the binder with asInterface. It then looks up whatever the
 * locator holds as LOG_SERVICE and passes the proxy through bindRemoteService, which stores it and
 * signals readiness. If that component disconnects, LOG_SERVICE is removed from the locator.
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

public class Mos3LogService extends AIDLService implements ILogService {
    
    /**
     * Stays null until bindRemoteService runs, so callers must wait for onReady before using the
     * forwarding methods.
     */
    private ILogService mService;
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            String className = name.getClassName();
            String pkgName = name.getPackageName();
            Context app = (Context)getContext().getRawContext();
            String appPkgName = app.getPackageName();
            String myClassName = LogService.class.getName();
            // Components other than this package's LogService are ignored.
            if (className.equals(myClassName) && pkgName.equals(appPkgName)) {
                SmartMobile.singleton().getServiceLocator().unRegisterService("LOG_SERVICE");
            }
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String className = name.getClassName();
            String pkgName = name.getPackageName();
            Context app = (Context)getContext().getRawContext();
            String appPkgName = app.getPackageName();
            String myClassName = LogService.class.getName();
            if (className.equals(myClassName) && pkgName.equals(appPkgName)) {
                ILogService svr = ILogService.Stub.asInterface(service);
                // look up my self
                Mos3LogService mos3LogService = (Mos3LogService)SmartMobile.singleton().
                        getServiceLocator().lookupService("LOG_SERVICE");
                // The proxy goes to the instance the locator holds under LOG_SERVICE, which must
                // be a Mos3LogService or the cast throws.
                mos3LogService.bindRemoteService(svr);
            }
        }
    };

    public Mos3LogService(IContextable context) {
        super(context);
    }
    
    @Override
    protected void onCreate() {
        Context app = (Context)getContext().getRawContext();
        Intent intent = new Intent(app, LogService.class);
        // BIND_AUTO_CREATE starts LogService if it is not running. The connection callbacks arrive
        // later on the main thread, so onCreate returns before the proxy exists.
        app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void logUser(String serverUrl, String logJson) throws RemoteException {
        // Each forwarded call goes through the binder proxy and may throw RemoteException.
        mService.logUser(serverUrl, logJson);
    }

    @Override
    public void postLog(String serverUrl, String logJson) throws RemoteException {
        mService.postLog(serverUrl, logJson);
    }

    @Override
    public void postUsageProfile(String serverUrl, String logJson) throws RemoteException {
        mService.postUsageProfile(serverUrl , logJson);
    }

    @Override
    public void postEvent(String serverUrl, String logJson) throws RemoteException {
      mService.postEvent(serverUrl, logJson);
    }

    public void bindRemoteService(ILogService service) {
        mService = service;
        // The initialization listener hears of readiness only now, after the proxy is stored.
        SmartMobileService.OnStatusChangeListener lis = getInitializtionListener();
        if (lis != null) {
            lis.onReady(this);
        }
    }
}
