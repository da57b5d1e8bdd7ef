/*
 * Customizes the SmartMobile app manager for a single mobilet. It overrides the download URL so
 * that it returns a URL the caller supplies, and it overrides the request body so that it sends a
 * JSON diff request describing the installed app. When the manager is created, it loads server
 * settings for the app named in `AppProps`.
 */
package com.tallevel.f.service;

import com.tallevel.f.AppProps;
import com.tallevel.f.vo.MobiletDownloadDiffRequest;
import com.google.gson.Gson;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class YumAppManager extends SmartMobileAppManager {
	public static final String YUM_CONFIG_NAME = "config.js";
	public static final String CONFIG_KEY_PROTOCOL = "protocol";
	public static final String CONFIG_KEY_SERVER = "server";
	public static final String CONFIG_KEY_PORT = "port";
	public static final String CONFIG_KEY_VIRTUAL_DIR = "virtualDirectory";
	private static final String TAG = "YumAppManager";
	/**
	 * Set by `upgradeApp` and returned by `getDownloadUrl`; null until the first upgrade.
	 */
	private String mDownloadUrl;

	public YumAppManager(IContextable context, SmartMobileSettings settings) {
		super(context, settings);
	}

	@Override
	protected String getDownloadUrl(App app, AppMeta meta) {
		return mDownloadUrl;
	}

	/**
	 * Synchronized so that two callers cannot interleave between storing their URL and starting
	 * their upgrade.
	 */
	public synchronized void upgradeApp(String appId, String url, IAppManager.UpgradeListener listener) {
		mDownloadUrl = url;

		// Only the app id is filled in on the meta passed to the base upgrade.
		AppMeta meta = new AppMeta();
		meta.setAppId(appId);
		upgradeApp(meta, listener, 2);
	}

	@Override
	protected String getPostData(App app, AppMeta meta) {
		// The body is Gson JSON with a fixed device type of "Phone", plus the app's language,
		// version and id and the container's OS.
		MobiletDownloadDiffRequest uploadRequest = new MobiletDownloadDiffRequest();
		IResourceManager rm = (IResourceManager)SmartMobile.singleton().getServiceLocator()
				.lookupService("RESOURCE_SERVICE");
		ContainerInfo containerInfo = rm.getContainerInfo();

		uploadRequest.deviceType = "Phone";
		uploadRequest.language = app.getLang();
		uploadRequest.localVer = app.getVersion();
		uploadRequest.mobilet = app.getId();
		uploadRequest.platform = containerInfo.getOs();

		Gson gson = new Gson();
		String postString = gson.toJson(uploadRequest);
		return postString;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		App app = getApp(AppProps.singleton().getMobiletId());
		resetConfig(app);
	}

	public void resetConfig(App app) {
		// In normal mode, settings come from the app's `config.js`, and any read or parse failure
		// is only logged. In debug mode, protocol, host and port are copied from `AppProps`.
		if (!SmartMobile.singleton().getSmartMobileSettings()
				.isDebugMode()) {
			// A missing app leaves the settings untouched.
			if (app != null) {
				String path = app.getPath() + File.separator + YUM_CONFIG_NAME;
				try {
					setConfigFromFile(path);
				} catch (FileNotFoundException e) {
					getLogger().warn(e.toString(), e);
				} catch (IOException e) {
					getLogger().warn(e.toString(), e);
				} catch (JSONException e) {
					getLogger().warn(e.toString(), e);
				}
			}
		} else {
			SmartMobileSettings settings = SmartMobile.singleton()
					.getSmartMobileSettings();
			settings.setServerProtocol(AppProps.singleton()
					.getProtocol());
			settings.setServerHost(AppProps.singleton().getServerAddress());
			// A port that is not a number throws `NumberFormatException` here.
			settings.setServerPort(Integer.parseInt(AppProps
					.singleton().getServerPort()));
		}
	}

	private void setConfigFromFile(String path) throws FileNotFoundException, IOException, JSONException {
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}
}
