/*
 * Locator service that submits stored crash reports as soon as it is created. It first tells the
 * initialization listener that the upload is starting, then starts the submitter on the raw
 * Android context, and finally reports itself ready. Destroying the service cancels the
 * submitter's work.
 */
package com.tallevel.f.service;

import android.content.Context;

import com.tallevel.f.AsynSubmitCrash;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.SmartMobileService;

public class CrashReportService extends SmartMobileService {

    private AsynSubmitCrash crashSubmitter;

    public CrashReportService(IContextable context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        OnStatusChangeListener listener = getInitializtionListener();
        if (listener != null) {
            Status st = new Status();
            st.setMessage("Start upload crash report");
            st.setStatusCode(0);
            listener.onStatusChange(st);
        }
        Context context = (Context) getContext().getRawContext();
        crashSubmitter = new AsynSubmitCrash(context);
        crashSubmitter.submitCrashsNow();
        if (listener != null) {
            listener.onReady(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on onCreate having assigned crashSubmitter, so destroy must follow create.
        crashSubmitter.cancelAll();
        super.onDestroy();
    }
}
