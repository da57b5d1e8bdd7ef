/*
 * Keeps the registry of mobile apps in two places, a DAO-backed table and an in-memory map keyed
 * by app id, and installs and upgrades those apps. onCreate loads the table and then either
 * installs the packages bundled in the assets, or wipes every row and reinstalls them when
 * checkNeedUp says the bundled set must be refreshed. upgradeApp creates a record for an unknown
 * id and runs an AppUpgradeTask while holding the manager's lock. The task downloads an archive,
 * unzips it to a temp directory and copies the matching subdirectory into the apps path. It
 * persists each status change and reports it to the listener on the UI thread. App status 1 is
 * used for new or removed apps, 2 while upgrading and 3 once files are in place.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.persistance.AppDao;
import com.hp.smartmobile.persistance.SMAppDao;
import com.hp.smartmobile.persistance.SMSQLiteOpenHelper;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class SmartMobileAppManager extends SmartMobileService implements IAppManager {
	private static final String TAG = "SmartMobileAppManager";
	
	private SmartMobileSettings 					mSettings;
	private AppDao 									mAppDao;
	private IDownloadManager 						mDownloadManager;
	/**
	 * Each insert into the table in this class is followed by a put here, so getApp and listApps
	 * answer from memory without querying the DAO.
	 */
	private HashMap<String, App> 					mMobiApps = new HashMap<String, App>();
	// Concurrent, so cancelAppUpgrade reaches a task without the lock that upgradeApp holds
	// through the download.
	private Map<String, AppUpgradeTask> 			mMobiUpgrades = new ConcurrentHashMap<String, AppUpgradeTask>();
	/**
	 * Readiness flags set by callers through setAppReady; these methods are not synchronized, and
	 * an id never set reads as not ready.
	 */
	private HashMap<String, Boolean> 				mapAppsReady = new HashMap<String, Boolean>();
	
	/**
	 * settings may be null, in which case installDefaultApps falls back to the "smartMobile" asset
	 * directory and the "amr" extension.
	 */
	public SmartMobileAppManager(IContextable contextable, SmartMobileSettings settings) {
		super(contextable);
		mSettings = settings;
	}
	
	@Override
	protected void onCreate() {
		OnStatusChangeListener listener = getInitializtionListener();
		// The DAO is built once from the shared SQLite helper; a repeated onCreate reuses it and
		// only reloads the rows.
		if (null == mAppDao) {
			if (null != listener) {
				Status status = new Status();
				status.setMessage("Init app table");
				listener.onStatusChange(status);
			}
			SMSQLiteOpenHelper smSQLiteOpenHelper = SmartMobile.singleton().getSMSQLiteOpenHelper();
			mAppDao = new SMAppDao(smSQLiteOpenHelper);
		}
		List<App> apps = mAppDao.findAll();
		Iterator<App> it = apps.iterator();
		while (it.hasNext()) {
			App app = it.next();
			mMobiApps.put(app.getId(), app);
		}
		// An empty table means a first run, so the bundled packages are installed. Otherwise every
		// stored row is removed from both the table and the map before reinstalling, so
		// installDefaultApps inserts into an empty registry.
		if (0 == apps.size()) {
			installDefaultApps();
		} else if (this.checkNeedUp()) {
			for (App app : apps) {
				mAppDao.remove(app);
				mMobiApps.remove(app.getId());
			}
			installDefaultApps();
		}
		// Installation is synchronous, so onReady fires only after all bundled packages have been
		// processed.
		if (null != listener) {
			listener.onReady(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#initApp(com.hp.smartmobile.domain.AppMeta)
	 */
	@Override
	public synchronized void initApp(AppMeta meta) {
		
		// Only unknown ids get a record. It starts at version "0" with status 1, so any remote
		// version that parses to something other than 0 counts as different in
		// checkAppNeedUpgrade.
		String mobiId = meta.getAppId();
		if (!mMobiApps.containsKey(mobiId)) {
			App app = new App();
			app.setId(mobiId);
			app.setLabel(meta.getAppName());
			app.setDescription(meta.getDescription());
			IResourceManager resMgr = 
				(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			app.setLang(resMgr.getContainerInfo().getContainerLanguage());
			app.setStatus(1);
			app.setVersion("0");
			mAppDao.insert(app);
			mMobiApps.put(mobiId, app);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#upgradeApp(com.hp.smartmobile.domain.AppMeta, com.hp.smartmobile.service.IAppManager.UpgradeListener, int)
	 */
	@Override
	public void upgradeApp(AppMeta meta, final IAppManager.UpgradeListener listener, final int method) {
		// The lock is held for the whole upgrade, download included, so other synchronized methods
		// such as getApp and listApps wait until the task finishes.
		synchronized(this) {
			SmartMobile singleton = SmartMobile.singleton();
			// The download manager is looked up lazily; if the lookup yields null, the call does
			// nothing and the listener hears nothing.
			if (null == mDownloadManager) {
				mDownloadManager = 
					(IDownloadManager)singleton.getServiceLocator().lookupService("DOWNLOAD_SERVICE");
			}
			if (null != mDownloadManager) {
				String mobiId = meta.getAppId();
				if (!mMobiApps.containsKey(mobiId)) {
					this.initApp(meta);
				}
				final App app = mMobiApps.get(mobiId);
				String url = this.getDownloadUrl(app, meta);
				// A second upgrade for an id that already has a running task is skipped. Because
				// getDownloadUrl is protected, an override that returns null or an empty string
				// also skips the upgrade.
				if (!mMobiUpgrades.containsKey(mobiId) && null != url && 0 != url.length()) {
					final AppUpgradeTask task =  new AppUpgradeTask(app, meta, method);
					mMobiUpgrades.put(mobiId, task);
					IResourceManager resMgr = 
						(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
					String targetPath = 
						new StringBuilder(String.valueOf(resMgr.getServiceInfo().getAppsPath())).append(File.separator).append(mobiId).toString();
					// upgradeApp removes the task from mMobiUpgrades as soon as this call returns.
					// That lets a later upgrade of the same id start; the nested lock is
					// re-entrant.
					task.upgrade(targetPath, listener);
					synchronized(this) {
						mMobiUpgrades.remove(mobiId);
					}
				}
			}
		}
	}

	/**
	 * Answers true, meaning reinstall the bundled apps, unless DG_MOS is registered, both stored
	 * properties exist, the container version is unchanged and the stored bundled version is not
	 * above the installed one. Example: saved container "2.0" equals the current "2.0", saved app
	 * version "1.3" and installed "1.5" gives 1.3 > 1.5, which is false, so the registry is kept.
	 */
	public boolean  checkNeedUp() {
		boolean needup = true;
		App app = this.getApp("DG_MOS");
		if (null != app) {
			IResourceManager resMgr = 
				(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			IStorageManager smgr = (IStorageManager)SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
			String savedContainerVersion = smgr.getProperty("CONTAINNER_VERSION");
			String savedAppVersion = smgr.getProperty("APP_VERSION");
			if (null != savedContainerVersion && null != savedAppVersion) {
				String containerversion = resMgr.getContainerInfo().getContainerVersion();
				if (savedContainerVersion.equals(containerversion)) {
					// Versions must parse as floats; a non-numeric version throws
					// NumberFormatException out of this method.
					float nowLv = Float.parseFloat(app.getVersion());
					float apkLv = Float.parseFloat(savedAppVersion);
					needup = apkLv > nowLv;
				}
			}
		}
		return needup;
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#checkAppNeedUpgrade(com.hp.smartmobile.domain.AppMeta)
	 */
	@Override
	public synchronized int checkAppNeedUpgrade(AppMeta meta) {
		// Returns 0 as soon as the remote and local versions parse to the same float. For example,
		// "1.10" and "1.1" both parse to 1.1 and count as equal.
		int needUpgrade;
		String mobiId = meta.getAppId();
		if (mMobiApps.containsKey(mobiId)) {
			App app = mMobiApps.get(mobiId);
			String remotever = meta.getLatestVersion();
			String localver = app.getVersion();
			float rver = Float.parseFloat(remotever);
			float lver = Float.parseFloat(localver);
			if (rver == lver)
				return 0;
		}
		IResourceManager resMgr = 
			(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
		ContainerInfo cinfo = resMgr.getContainerInfo();
		String lcverstr = cinfo.getContainerVersion();
		// The minimum container version is a JSON map keyed by platform, and only its "android"
		// entry is read. A null or malformed string lands in the catch, and so does a missing key;
		// in every such case rmcver stays equal to lcver, so the check below passes.
		String rmcverstr = meta.getMinContainerVersion();
		float lcver = Float.parseFloat(lcverstr);
		float rmcver = lcver;
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, String>>(){}.getType();
		try {
			Map<String, String> values = gson.fromJson(rmcverstr, type);
			if (values.containsKey("android")) {
				rmcver = Float.parseFloat(values.get("android"));
			}
		} catch(Exception e) {
			this.getLogger().warn(e.toString(), e);
		}
		// Codes: 2 when the local container is below the required minimum; otherwise 3 when the
		// remote container's "android" entry is newer than the local one, else 1. Example: local
		// container 1.2, minimum {"android":"1.0"} and container {"android":"1.5"} gives 3. A
		// missing entry leaves rcver at 0, which gives 1.
		if (lcver >= rmcver) {
			String rcverstr = meta.getContainerVersion();
			float rcver = 0;
			try {
				Map<String, String> values = gson.fromJson(rcverstr, type);
				if (values.containsKey("android")) {
					rcver = Float.parseFloat(values.get("android"));
				}
			} catch(Exception e) {
				this.getLogger().warn(e.toString(), e);
			}
			needUpgrade = (rcver > lcver) ? 3 : 1;
		} else
			needUpgrade = 2;
		return needUpgrade;
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#listApps()
	 */
	@Override
	public synchronized App[] listApps() {
		// The returned array is new, but its elements are the same App objects held in the map, so
		// changes to them show up in the registry.
		Collection<App> values = mMobiApps.values();
		App[] apps = new App[values.size()];
		values.toArray(apps);
		return apps;
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#getApp(java.lang.String)
	 */
	@Override
	public synchronized App getApp(String id) {
		if (mMobiApps.containsKey(id)) {
			return mMobiApps.get(id);
		}
		return null;
	}

	/**
	 * The result is sent as the download's post data; this base version sends none, and subclasses
	 * may override it.
	 */
	protected String getPostData(App app, AppMeta meta) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#cancelAppUpgrade(java.lang.String)
	 */
	@Override
	public void cancelAppUpgrade(String mobiAppId) {
		AppUpgradeTask task = mMobiUpgrades.get(mobiAppId);
		if (null != task) {
			task.abort();
		}
	}

	protected String getDownloadUrl(App app, AppMeta meta) {
		IResourceManager resMgr = 
			(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
		ServerInfo serverInfo = resMgr.getServerInfo();
		
		String url = new 
			StringBuilder(String.valueOf(serverInfo.getServerProtocal()))
			.append("://")
			.append(serverInfo.getServerRoot())
			.append(":")
			.append(serverInfo.getServerPort())
			.append("/")
			.append("mobile/api/mobi/downloadDiff").toString();
		return url;
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#removeApp(com.hp.smartmobile.domain.App)
	 */
	@Override
	public synchronized void removeApp(App app) {
		IResourceManager resMgr = 
			(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
		// The app's files live under appsPath/<id> and are deleted before its record is reset.
		File appsDir = new File(resMgr.getServiceInfo().getAppsPath());
		File appDir = new File(appsDir, app.getId());
		Utils.delFileRecursively(appDir);
		app.setStatus(1);
		app.setVersion("0");
		// The caller's object may be a different instance from the cached one, so the cached App
		// is also reset to version "0". setAppStatus then persists status 1 on the cached copy.
		if (mMobiApps.containsKey(app.getId())) {
			app = mMobiApps.get(app.getId());
			app.setVersion("0");
		}
		setAppStatus(app, 1);
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#setAppStatus(com.hp.smartmobile.domain.App, int)
	 */
	@Override
	public void setAppStatus(App app, int status) {
		// Not synchronized; the App object is changed in place and then written to the table.
		app.setStatus(status);
		mAppDao.update(app);
	}

	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#setAppReady(java.lang.String, boolean)
	 */
	@Override
	public void setAppReady(String mobiAppId, boolean ready) {
		mapAppsReady.put(mobiAppId, ready);
	}
	
	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#isAppReady(java.lang.String)
	 */
	@Override
	public boolean isAppReady(String mobiAppId) {
		Boolean ready = mapAppsReady.get(mobiAppId);
		return (null != ready) ? ready.booleanValue() : false;
	}

	/* (non-Javadoc)
	 * @see com.hp.smartmobile.service.IAppManager#installDefaultApps()
	 */
	@Override
	public synchronized void installDefaultApps() {
		OnStatusChangeListener listener = getInitializtionListener();
		if (null != listener) {
			Status status = new Status();
			status.setMessage("Start install default apps");
			listener.onStatusChange(status);
		}
		
		// Defaults used when no settings were given.
		String pkgDir = "smartMobile", ext = "amr";
		if (null != mSettings) {
			pkgDir = mSettings.getPackageDir();
			ext = mSettings.getPackageExt();
		}
		
		Context appContext = (Context)getContext().getRawContext();
		try {
			// Only asset names that end in "." plus the extension are treated as packages. With
			// the defaults, "foo.amr" is installed and "foo.txt" is ignored.
			String[] assets = appContext.getAssets().list(pkgDir);
			IResourceManager resMgr = 
				(IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			File appsDir = new File(resMgr.getServiceInfo().getAppsPath());
			for (int i = 0; i < assets.length; ++i) {
				App tmpApp = new App();
				String name = assets[i];
				// Each package is unpacked to appsDir/<name>_temp, which the finally block deletes
				// whether the install succeeds or fails.
				File zipTarget = new File(appsDir, new StringBuilder(name).append("_temp").toString());

				if (assets[i].endsWith(new StringBuilder(".").
						append(ext).toString())) {
					if (null != listener) {
						Status status = new Status();
						status.setMessage(new StringBuilder("Install default app:").append(name).toString());
						listener.onStatusChange(status);
					}
					// An IOException from opening the asset is outside the inner try, so it falls
					// through to the outer catch and stops processing the remaining assets.
					InputStream is = 
						appContext.getAssets().open(new StringBuilder(String.valueOf(pkgDir)).append(File.separator).append(name).toString());
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
					try {
						// The id is blanked before reading the package info, so an archive whose
						// info supplies no id is detected below and discarded.
						tmpApp.setId("");
						Utils.unzipStream(zis, zipTarget.getAbsolutePath());
						App.readInfoFromDir(zipTarget, tmpApp);
						if (TextUtils.isEmpty(tmpApp.getId())) {
							Utils.delFileRecursively(zipTarget);
						} else {
							this.getLogger().debug(zipTarget.getAbsolutePath());
							File[] children = zipTarget.listFiles();
							if (null != children) {
								for (int j = 0; j < children.length; ++j) {
									File child = children[j];
									// Only the first child directory whose name starts with the
									// app id is copied, into appsDir/<id>, and the app is marked
									// installed (3).
									if (child.isDirectory() && child.getName().startsWith(tmpApp.getId())) {
										File tDir = new File(appsDir, tmpApp.getId());
										Utils.copyOrCoverDirectory(child, tDir);
										this.getLogger().debug(tDir.getAbsolutePath());
										tmpApp.setStatus(3);
										tmpApp.setPath(tDir.getAbsolutePath());
										long updateTime = System.currentTimeMillis();
										tmpApp.setUpdateTime(updateTime);
										// For DG_MOS, the current container version and the
										// bundled app version are stored; checkNeedUp compares
										// them at the next startup.
										if (tmpApp.getId().equals("DG_MOS")) {
											IStorageManager smgr = 
												(IStorageManager)SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
											smgr.setProperty("CONTAINNER_VERSION", resMgr.getContainerInfo().getContainerVersion());
											smgr.setProperty("APP_VERSION", tmpApp.getVersion());
										}
										mAppDao.insert(tmpApp);
										mMobiApps.put(tmpApp.getId(), tmpApp);
										break;
									}
								}
							} else {
								this.getLogger().error(new StringBuilder("install default app fail:").append(pkgDir).append(File.separator).append(name).toString());
								if (null != listener) {
									Status status = new Status();
									status.setMessage(new StringBuilder("Install default app fail:").append(name).toString());
									listener.onStatusChange(status);
								}
							}						
						}
					} catch(Exception e) {
						this.getLogger().error(new StringBuilder("install default app fail:").append(pkgDir).append(File.separator).append(name).toString());
						if (null != listener) {
							Status status = new Status();
							status.setMessage(new StringBuilder("Install default app fail:").append(name).toString());
							listener.onStatusChange(status);
						}
					} finally {
						// remove temp directory
						Utils.delFileRecursively(zipTarget);
					}
				}
			}
		} catch (IOException e) {
			this.getLogger().error(e.toString());
		}
	}
	
	private Logger getLogger() {
		return Logger.getLogger(TAG);
	}
	
	private class AppUpgradeTask {
		/**
		 * Atomic because abort is called from another thread while the download callbacks read the
		 * flag.
		 */
		private AtomicBoolean 				mAborted = new AtomicBoolean(false);
		private App							mMobiApp;
		private String						mUrl;
		private String						mPostData;
		private AppMeta            			mMeta;
		private boolean 					mIsInit;
		private int method;
		
		public AppUpgradeTask(App app, AppMeta meta, int method) {
			mMobiApp = app;
			mUrl = getDownloadUrl(app, meta);
			mPostData = getPostData(app, meta);
			mMeta = meta;
			// Records whether the app was uninstalled (status 1) when the task was created. Every
			// failure path restores status 1 in that case and 3 otherwise, so a failed upgrade
			// does not unmark an app that was already installed.
			mIsInit = app.getStatus() == 1;
			this.method = method;
		}
		
		public void upgrade(final String target, final UpgradeListener listener) {
			// Status 2 is persisted before the download starts.
			mMobiApp.setStatus(2);
			mAppDao.update(mMobiApp);
			if (null != listener) {
				getContext().runOnUIThread(new Runnable() {
							@Override
							public void run() {
								listener.onStatusChange(mMobiApp, 2, null);
							}
						});
			}
			IResourceManager resMgr = (IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			mDownloadManager.downloadStreamInCaller(mUrl, resMgr.getServiceInfo().getDownloadPath(), 
					new IDownloadManager.DownloadListener() {
	
						@Override
						public void onDownloadStatusUpdated(final Download download) {
							// An abort only takes effect from inside a callback, by asking the
							// download manager to abort this download's uuid.
							if (mAborted.get()) {
								mDownloadManager.abort(download.getUuid());
							}
							// download status: 2 downloading, 3 finished, 4 failed, 5 aborted
							if (Download.STATUS_DOWNLOADING == download.getStatus()) {
								if (null != listener) {
									getContext().runOnUIThread(new Runnable() {
										@Override
										public void run() {
											// Download progress is scaled into 0–90; for example,
											// 50% is reported as 45. The remaining 10 covers
											// unpacking, and 90 is sent on completion.
											listener.onProgressUpdated(mMobiApp, download.getProgress() * 9 / 10);
										}
									});
								}
							} else if (Download.STATUS_COMPLETED == download.getStatus()) {
								if (null != listener) {
									getContext().runOnUIThread(new Runnable() {
										@Override
										public void run() {
											listener.onProgressUpdated(mMobiApp, 90);
										}
									});
								}
								// isContinue starts true, so this block is always entered; it is
								// cleared later to skip the copy after an unzip failure.
								boolean isContinue = true;
								String file = download.getPath();
								if (isContinue) {
									ServiceInfo serviceInfo = 
										((IResourceManager)SmartMobile.singleton()
												.getServiceLocator().lookupService("RESOURCE_SERVICE")).getServiceInfo(); 
									// Each download unpacks into its own downloadPath/<uuid>_temp
									// directory.
									String ziptmp = new 
										StringBuilder(String.valueOf(serviceInfo.getDownloadPath()))
										.append(File.separator)
										.append(download.getUuid())
										.append("_temp").toString();
									// If aborted here or after unzipping, the else branch below
									// restores the status and reports -1 instead of installing.
									if (!mAborted.get()) {
										try {
											Utils.unzipFile(file, ziptmp);
										} catch (IOException e) {
											isContinue = false;
											getLogger().warn(e.toString(), e);
											// An unzip failure restores the previous status and
											// reports -2 with "unzip error".
											if (mIsInit) {
												mMobiApp.setStatus(1);
											} else {
												mMobiApp.setStatus(3);
											}
											mAppDao.update(mMobiApp);
											if (null != listener) {
												getContext().runOnUIThread(new Runnable() {
													@Override
													public void run() {
														listener.onStatusChange(mMobiApp, -2, "unzip error");
													}
												});
											}
										}
									}
									if (!mAborted.get()) {
										if (isContinue) {
											File ziptmpFile = new File(ziptmp);
											File[] children = ziptmpFile.listFiles();
											if (null != children) {
												File targetFile = new File(target);
												for (File child : children) {
													// The first child directory whose name begins with
													// the app id is copied over the target. Info is then
													// re-read from the target, so the version and other
													// fields reflect the new files before status 3 is
													// saved. If no child matches, no status event fires
													// here.
													if (child.isDirectory() && child.getName().indexOf(mMobiApp.getId()) == 0) {
														if (Utils.copyOrCoverDirectory(child, targetFile)) {
															try {
																App.readInfoFromDir(targetFile, mMobiApp);
																mMobiApp.setPath(targetFile.getAbsolutePath());
																mMobiApp.setStatus(3);
																long updateTime = System.currentTimeMillis();
																mMobiApp.setUpdateTime(updateTime);
																mAppDao.update(mMobiApp);
																if (null != listener) {
																	getContext().runOnUIThread(new Runnable() {
																		@Override
																		public void run() {
																			listener.onStatusChange(mMobiApp, 3, null);															
																		}
																	});
																}
															} catch(Exception e) {
																getLogger().warn(e.toString(), e);
																isContinue = false;
															}
														} else {
															isContinue = false;
														}
														// A failed copy or info read restores the previous
														// status and reports -2 with "read info fail".
														if (!isContinue) {
															if (mIsInit) {
																mMobiApp.setStatus(1);
															} else {
																mMobiApp.setStatus(3);
															}
															mAppDao.update(mMobiApp);
															if (null != listener) {
																getContext().runOnUIThread(new Runnable() {
																	@Override
																	public void run() {
																		listener.onStatusChange(mMobiApp, -2, "read info fail");
																	}
																});
															}
														}
														
														break;
													}
												}
											} else {
												if (null != listener) {
													getContext().runOnUIThread(new Runnable() {
														@Override
														public void run() {
															listener.onStatusChange(mMobiApp, -2, "read unzip temp error");
														}
													});
												}
											}
											// The unzip temp directory is removed once copying has
											// been attempted.
											Utils.delFileRecursively(ziptmpFile);
										}
									} else {
										if (mIsInit) {
											mMobiApp.setStatus(1);
										} else {
											mMobiApp.setStatus(3);
										}
										mAppDao.update(mMobiApp);
										if (null != listener) {
											getContext().runOnUIThread(new Runnable() {
												@Override
												public void run() {
													listener.onStatusChange(mMobiApp, -1, null);
												}
											});
										}
									}
								}
								// remove temp zip file
								new File(file).delete();
							} else if (Download.STATUS_CANCELLED == download.getStatus()) {
								// A cancelled download restores the previous status and reports
								// -1, the same code used for an abort.
								if (mIsInit) {
									mMobiApp.setStatus(1);
								} else {
									mMobiApp.setStatus(3);
								}
								mAppDao.update(mMobiApp);
								if (null != listener) {
									getContext().runOnUIThread(new Runnable() {
										@Override
										public void run() {
											listener.onStatusChange(mMobiApp, -1, null);
										}
									});
								}
							} else if (Download.STATUS_FAILED == download.getStatus()) {
								// A failed download restores the previous status and reports -2
								// with "download error".
								if (mIsInit) {
									mMobiApp.setStatus(1);
								} else {
									mMobiApp.setStatus(3);
								}
								mAppDao.update(mMobiApp);
								if (null != listener) {
									getContext().runOnUIThread(new Runnable() {
										@Override
										public void run() {
											listener.onStatusChange(mMobiApp, -2, "download error");
										}
									});
								}
							}
						}
						
					}, mPostData, method);
		}
		
		public void abort() {
			// Only sets the flag; the download stops at its next status callback.
			mAborted.set(true);
		}
	}
}
