package com.hp.smartmobile.service;

import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;

/**
 * Installs, lists and upgrades the container's H5 apps. App status: 1 not installed, 2 upgrading,
 * 3 installed.
 */
public interface IAppManager {

	/**
	 * Told on the UI thread how an upgrade goes: status 2 upgrading, 3 done, -1 cancelled, -2
	 * failed (with the error); progress in percent.
	 */
	public interface UpgradeListener {
		void onStatusChange(App app, int status, String error);

		void onProgressUpdated(App app, int progress);
	}

	void initApp(AppMeta meta);

	/** @param method 1 GET, 2 POST (see IDownloadManager) */
	void upgradeApp(AppMeta meta, UpgradeListener listener, int method);

	/** @return 0 up to date, 1 upgradable, 2 the container is too old, 3 a newer container exists */
	int checkAppNeedUpgrade(AppMeta meta);

	App[] listApps();

	App getApp(String id);

	void cancelAppUpgrade(String mobiAppId);

	void removeApp(App app);

	void setAppStatus(App app, int status);

	void setAppReady(String mobiAppId, boolean ready);

	boolean isAppReady(String mobiAppId);

	void installDefaultApps();
}
