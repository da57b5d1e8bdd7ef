/*
 * Builds the service registry that SmartMobile uses for service lookups. The constructor creates
 * ten services, each given the same context and some also the settings, and registers each one
 * under a fixed string key. Callers find a service by key, as MainActivity does with "APP_SERVICE"
 * and "RESOURCE_SERVICE" and a cast to the expected interface. Renaming a key here therefore
 * breaks every lookup that uses the old string. All services are created eagerly when the locator
 * is built.
 */
package com.tallevel.f;

import com.tallevel.f.service.CrashReportService;
import com.tallevel.f.service.Mos3LogService;
import com.tallevel.f.service.Mos3MobiletService;
import com.tallevel.f.service.Mos3OtherService;
import com.tallevel.f.service.Mos3UsageProfileService;
import com.tallevel.f.service.YumAppManager;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.service.DefaultServiceLocator;
import com.hp.smartmobile.service.impl.SmartMobileDownloadManager;
import com.hp.smartmobile.service.impl.SmartMobileResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileStorageManager;
import com.hp.smartmobile.service.impl.SmartMobileUIManager;

public class Mos3ServiceLocator extends DefaultServiceLocator
{
	public Mos3ServiceLocator(IContextable context, SmartMobileSettings smartMobileSettings) {
		registerService("APP_SERVICE", new YumAppManager(context, smartMobileSettings));
		registerService("DOWNLOAD_SERVICE", new SmartMobileDownloadManager(context));
		registerService("RESOURCE_SERVICE", new SmartMobileResourceManager(context, smartMobileSettings));
		registerService("UI_SERVICE", new SmartMobileUIManager(context));
		registerService("STORAGE_SERVICE", new SmartMobileStorageManager(context));
		registerService("LOG_SERVICE", new Mos3LogService(context));
		registerService("MOBILET_SERVICE", new Mos3MobiletService(context));
		registerService("OTHER_SERVICE", new Mos3OtherService(context));
		registerService("USAGEPROFILE_SERVICE", new Mos3UsageProfileService(context));
		registerService("CRASH_REPORT_SERVICE", new CrashReportService(context));
	}
}
