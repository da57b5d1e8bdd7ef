/*
 * Keeps named services in registration order and starts them on a background thread, acting itself
 * as each service's initialization listener. Status messages from loading go to the listener given
 * to loadServices. That listener's onReady fires once, with null, after as many onReady calls
 * arrive as there are registered services. Every method is synchronized on the locator, so
 * callbacks reach that listener while the lock is held.
 */
package com.hp.smartmobile.service;

import com.hp.smartmobile.IServiceLocator;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.SmartMobileService.OnStatusChangeListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class DefaultServiceLocator implements IServiceLocator, SmartMobileService.OnStatusChangeListener{
	/**
	 * Insertion order decides the order in which loadServices creates services and destroyServices
	 * destroys them.
	 */
	private LinkedHashMap<String, SmartMobileService> mServices = new LinkedHashMap<String, SmartMobileService>();
	private SmartMobileService.OnStatusChangeListener mLoadServicesListener;
	/**
	 * Counts onReady calls since the last loadServices; it is compared against the current map
	 * size, not the size at load time.
	 */
	private int mReadyServiceCount;
	
	public synchronized SmartMobileService lookupService(String name){
		return mServices.get(name);
	}
	
	public synchronized void registerService(String name, SmartMobileService service){
		mServices.put(name, service);
	}
	public synchronized void unRegisterService(String name){
		mServices.remove(name);
	}
	
	public synchronized void loadServices(SmartMobileService.OnStatusChangeListener listener){
		mLoadServicesListener = listener;
		// Reset so that a second load counts afresh.
		mReadyServiceCount = 0;
		// With nothing registered, all services are ready at once.
		if (mServices.isEmpty()) {
			mLoadServicesListener = null;
			listener.onReady(null);
			return;
		}
		// The thread walks a copy taken here, so services registered or removed meanwhile do not
		// break its iteration.
		final LinkedHashMap<String, SmartMobileService> services = new LinkedHashMap<String, SmartMobileService>(mServices);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Set<String> serviceSet = services.keySet();
				Iterator<String> it = serviceSet.iterator();
				while (it.hasNext()) {
					String  key = it.next();
					SmartMobileService service = services.get(key);
					//the listener dispatches onReady only after all services are ready
					service.setInitializationListener(DefaultServiceLocator.this);
					Status status = new Status();
					status.setMessage("Create "+key+" service.");
					onStatusChange(status);
					// onCreate runs on this background thread, not the caller's; readiness arrives
					// later through onReady on this locator.
					service.onCreate();
				}
			}
		}).start();

	}
	
	public synchronized void destroyServices() {
		Collection<SmartMobileService> services = mServices.values();
		Iterator<SmartMobileService> it = services.iterator();
		while(it.hasNext()) {
			SmartMobileService service = it.next();
			// Services stay registered after onDestroy; the map is not cleared.
			service.onDestroy();
		}
	}
	
	@Override
	public synchronized void onStatusChange(Status status) {
		if(mLoadServicesListener != null){
			mLoadServicesListener.onStatusChange(status);
		}
	}

	@Override
	public synchronized void onReady(SmartMobileService service) {
		Set<String> serviceSet = mServices.keySet();
		Iterator<String> it = serviceSet.iterator();
		while(it.hasNext()){
			String key = it.next();
			SmartMobileService svr = mServices.get(key);
			// The identity comparison finds the key for the announcing service only to name it in
			// the status message; the count below rises even if no key matches.
			if(svr == service){
				Status status = new Status();
				status.setMessage(key+" is ready.");
				onStatusChange(status);
				break;
			}
		}

		//We won't call listener.onReady until all services has been ready
		mReadyServiceCount++;
		int ssize = mServices.size();
		if(mReadyServiceCount == ssize){
			if(mLoadServicesListener != null){
				// The listener is cleared before it is called, so further onReady calls cannot
				// notify it twice.
				OnStatusChangeListener lis = mLoadServicesListener;
				mLoadServicesListener = null;
				lis.onReady(null);
			}
		}
	}

	@Override
	public synchronized void onFail(Exception exception) {
		if(mLoadServicesListener != null){
			mLoadServicesListener.onFail(exception);
		}
	}
	

}
