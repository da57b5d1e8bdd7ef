/*
 * Base for locator services that also implement an AIDL interface; asBinder returns null, so these
 * wrappers are not binders themselves.
 */
package com.tallevel.f.service;

import android.os.IBinder;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.SmartMobileService;

public abstract class AIDLService extends SmartMobileService {
    
    public AIDLService(IContextable context) {
        super(context);
    }

    public final IBinder asBinder() {
        return null;
    }
}
