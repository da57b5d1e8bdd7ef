/*
 * Android Application whose only added work is shutting down the SmartMobile services in
 * onTerminate.
 */
package com.hp.smartmobile;

import android.app.Application;

public class SmartMobileApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		SmartMobile.singleton().destroy();
		super.onTerminate();
	}
}
