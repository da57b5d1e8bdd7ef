/*
 * Maps names to SmartMobileService instances: services are registered, looked up or unregistered
 * one at a time, and loaded or destroyed together.
 */
package com.hp.smartmobile;

import com.hp.smartmobile.service.SmartMobileService;

/**
 * Registry of the framework's services by name.
 */
public interface IServiceLocator {
	SmartMobileService lookupService(String name);

	void registerService(String name, SmartMobileService service);

	void unRegisterService(String name);

	void loadServices(SmartMobileService.OnStatusChangeListener listener);

	void destroyServices();
}
