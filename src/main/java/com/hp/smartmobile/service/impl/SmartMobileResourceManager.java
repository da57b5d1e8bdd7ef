/*
 * Builds and caches descriptive records for the host app: device and app details, working folder
 * paths, and server address settings, plus a settable last location. Each getter fills its record
 * on the first call and returns the same object afterwards. The setters replace a cached record,
 * and passing null makes the next getter rebuild it. Folder paths come from createExternalDir,
 * which prefers the app's external files area and falls back to a private internal folder. The
 * device type comes from checkDeviceIsPhone, which looks at the screen size class, the physical
 * diagonal and the pixel size.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SmartMobileResourceManager extends SmartMobileService implements IResourceManager {
	private static final String TAG = "SmartMobileResourceManager";
	/**
	 * Lazily built caches; null means the matching getter has not built its record yet.
	 */
	private ServerInfo serverInfo;
	private ContainerInfo containerInfo;
	private ServiceInfo serviceInfo;
	/**
	 * Supplies the server protocol, host and port that getServerInfo copies.
	 */
	private SmartMobileSettings settings;
	private Location location;

	public SmartMobileResourceManager(IContextable context, SmartMobileSettings settings) {
		super(context);
		this.settings = settings;
	}

	@Override
	protected void onCreate() {
		// There is no setup work of its own, so it reports ready to the initialization listener at
		// once, if one is registered.
		OnStatusChangeListener listener = getInitializtionListener();
		if (listener != null)
			listener.onReady(this);
	}

	/**
	 * Thresholds for checkDeviceIsPhone: a 7 inch diagonal, and a pixel size of at least 1024 on
	 * the longer side and 600 on the shorter.
	 */
	private static final int TABLET_MIN_SIZE = 7;
	private static final int TABLET_MIN_WIDTH = 1024;
	private static final int TABLET_MIN_HEIGHT = 600;

	/**
	 * Returns true for the small and normal size classes, including the undefined class, which is
	 * numerically below normal. Returns false for xlarge. For the large class, the pixel size
	 * decides only when the physical diagonal is at least 7 inches; otherwise the result stays
	 * false.
	 */
	private boolean checkDeviceIsPhone(Context currentContext) {
		boolean isPhone = false;
		Configuration cfg = currentContext.getResources().getConfiguration();
		int screenLayout = cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenLayout <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			isPhone = true;
		} else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			WindowManager mngr = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = mngr.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// x holds the height and y the width in pixels, and each is divided by the dpi of its
			// own axis to get inches.
			float x = metrics.heightPixels;
			float y = metrics.widthPixels;
			float physicalWidth = y / metrics.xdpi;
			float physicalHeight = x / metrics.ydpi;
			// This is the squared diagonal, compared with 7 squared = 49 so no square root is
			// needed. Example: 1280 by 800 at 160 dpi gives 8 and 5 inches, and 64 + 25 = 89, so
			// the pixel check runs.
			float physicalSize = (physicalWidth * physicalWidth) + (physicalHeight * physicalHeight);
			if (!(physicalSize < (TABLET_MIN_SIZE * TABLET_MIN_SIZE))) {
				// Swap so that y holds the longer side
				if (y < x) {
					// Arithmetic swap without a temporary variable.
					x = x + y;
					y = x - y;
					x = x - y;
				}
				// Continuing the example, 1280 is at least 1024 and 800 is at least 600, so the
				// device is not a phone. A 960 by 540 screen of the same diagonal would count as a
				// phone.
				if (y < TABLET_MIN_WIDTH || x < TABLET_MIN_HEIGHT) {
					isPhone = true;
				}
			}

		}

		return isPhone;
	}

	@Override
	public ContainerInfo getContainerInfo() {
		if (containerInfo == null) {

			// The raw context is needed for the package, resource and window service queries
			// below.
			Context originalContext = (Context) getContext().getRawContext();

			containerInfo = new ContainerInfo();

			containerInfo.setContainerLanguage(Locale.getDefault().getLanguage());
			// If the package lookup fails, the error is logged and the version stays unset, while
			// the remaining fields are still filled.
			try {
				PackageInfo pi = originalContext.getPackageManager().getPackageInfo(originalContext.getPackageName(),
						PackageManager.GET_META_DATA);
				containerInfo.setContainerVersion(pi.versionName);
			} catch (PackageManager.NameNotFoundException nnfe) {
				getLogger().error(nnfe.toString());
			}
			String deviceId = Utils.getDeviceToken(originalContext);
			containerInfo.setDeviceId(deviceId);

			// The device type is the string "phone" or "pad", chosen by checkDeviceIsPhone.
			if (checkDeviceIsPhone(originalContext)) {
				containerInfo.setDeviceType("phone");
			} else {
				containerInfo.setDeviceType("pad");
			}

			containerInfo.setDeviceModel(Build.MODEL);
			containerInfo.setOsLanguage(Locale.getDefault().getLanguage());
			containerInfo.setOsVersion(Build.VERSION.RELEASE);
			// Build.VERSION.SDK is the API level as a string.
			containerInfo.setOsVersionCode(Build.VERSION.SDK);

			// These pixel sizes come from the resource display metrics, not from the window
			// manager display used in checkDeviceIsPhone.
			containerInfo.setScreenX(originalContext.getResources().getDisplayMetrics().widthPixels);
			containerInfo.setScreenY(originalContext.getResources().getDisplayMetrics().heightPixels);
			containerInfo.setDpi(originalContext.getResources().getDisplayMetrics().densityDpi);

			String macAddress = getLocalMacAddress(originalContext);
			// An empty or null MAC address falls back to the device id.
			if (TextUtils.isEmpty(macAddress))
				macAddress = containerInfo.getDeviceId();
			containerInfo.setMacAddress(macAddress);

		}

		return containerInfo;
	}

	@Override
	public ServiceInfo getServiceInfo() {
		// Each folder is resolved in turn. A folder whose creation fails leaves a null path in the
		// record, and the record is still cached.
		if (serviceInfo == null) {
			serviceInfo = new ServiceInfo();

			String downloadPath = createDownloadFolder();
			getLogger().debug("Create download path:" + downloadPath);
			serviceInfo.setDownloadPath(downloadPath);

			String appsPath = createAppsFolder();
			getLogger().debug("Create apps path:" + appsPath);
			serviceInfo.setAppsPath(appsPath);

			String tempPath = createTempFolder();
			getLogger().debug("Create temp path:" + tempPath);
			serviceInfo.setTempPath(tempPath);

			// Only the apk folder asks for world-readable mode, and createExternalDir applies it
			// only when it falls back to internal storage.
			String apkPath = createApkDirFolder();
			getLogger().debug("Create apk path:" + apkPath);
			serviceInfo.setApkDirPath(apkPath);

			String sourcePath = createSourceFolder();
			getLogger().debug("Create sourcePath:" + sourcePath);
			serviceInfo.setSourcePath(sourcePath);

			String resizeImagePath = createResizeImageFolder();
			getLogger().debug("Create resizeImagePath:" + resizeImagePath);
			serviceInfo.setResizeImagePath(resizeImagePath);
			
		}

		return serviceInfo;
	}

	private String createDownloadFolder() {
		Context appContext = (Context) getContext().getRawContext();
		return createExternalDir(appContext, "downloads", 0);

	}

	private String createTempFolder() {
		Context appContext = (Context) getContext().getRawContext();

		return createExternalDir(appContext, "tmp", 0);
	}

	private String createSourceFolder() {
		Context appContext = (Context) getContext().getRawContext();

		// A null name makes createExternalDir return the root of the external files area, or the
		// internal folder itself on fallback.
		return createExternalDir(appContext, null, 0);

	}

	private String createResizeImageFolder() {
		Context appContext = (Context) getContext().getRawContext();

		return createExternalDir(appContext, "resizeimages", 0);

	}

	private String createApkDirFolder() {
		Context appContext = (Context) getContext().getRawContext();

		return createExternalDir(appContext, "apk", Context.MODE_WORLD_READABLE);

	}

	/**
	 * Unlike the other folders, this only builds the path under the internal directory; it does
	 * not create the apps subfolder.
	 */
	private String createAppsFolder() {
		Context appContext = (Context) getContext().getRawContext();
		File internalDir = makeInternalDir(appContext);
		String appsPath = internalDir.getAbsolutePath() + File.separator + "apps";
		return appsPath;
	}

	/**
	 * Returns the external files directory with the given name if it is
	 * available, otherwise creates it inside the internal "smartmobile"
	 * directory.
	 * 
	 * @param context
	 *            The app context from application.
	 * @param name
	 *            The name of the folder, or null for the root folder.
	 * @param permission
	 *            Permission flags applied to an internal folder.
	 * @return The folder path, or null if it could not be created.
	 */
	private String createExternalDir(Context context, String name, int permission) {
		File d;
		// External files are tried only while storage is mounted. getExternalFilesDir may return
		// null, and its result must exist as a directory to be used.
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {

			d = context.getExternalFilesDir(name);

			if (d != null && d.exists() && d.isDirectory())
				return d.getAbsolutePath();
		}

		getLogger().warn("Create external dir fail!");

		// getDir creates the internal directory when needed, so only a named subfolder needs mkdir
		// here, and mkdir makes a single level.
		File inDir = makeInternalDir(context);
		if (name == null)
			d = inDir;
		else
			d = new File(inDir, name);

		if (!d.exists()) {
			if (!d.mkdir()) {
				// A null d marks failure and leads to the error return below.
				d = null;
			}
		}

		if (d != null) {
			
			// The mode change applies only to the internal fallback. Bit 0x01 adds 4 and bit 0x02
			// adds 2 to the base of 1; chmod runs only if either bit is set. Example: permission
			// 0x01 gives permiss 5 and the mode string "775".
			int permiss = 0x01;
			if((permission&Context.MODE_WORLD_READABLE)!=0)
				permiss+=0x04;
			if((permission&Context.MODE_WORLD_WRITEABLE)!=0)
				permiss+=0x02;
			if(permiss>0x01){
				Utils.chmodWithDir("77" + Integer.toString(permiss), d.getAbsolutePath());
			}
			return d.getAbsolutePath();
		}

		getLogger().error("Create internal dir fail!");
		return null;
	}

	private File makeInternalDir(Context context) {
		return context.getDir("smartmobile", Context.MODE_PRIVATE);
	}

	public String getLocalMacAddress(Context context) {
		return Utils.getLocalMacAddress(context);
	}

	@Override
	public ServerInfo getServerInfo() {
		// An empty protocol or host in settings leaves that field as ServerInfo created it, while
		// the port is copied whatever its value, zero included.
		if (serverInfo == null) {
			serverInfo = new ServerInfo();

			String protocal = settings.getServerProtocol();
			if (!TextUtils.isEmpty(protocal)) {
				serverInfo.setServerProtocal(protocal);
			}
			String host = settings.getServerHost();
			if (!TextUtils.isEmpty(host)) {
				serverInfo.setServerRoot(host);
			}
			int port = settings.getServerPort();
			serverInfo.setServerPort(port);
		}

		return serverInfo;
	}

	/**
	 * Setting a record bypasses the lazy build, and setting null makes the next getter rebuild it
	 * from the device and settings.
	 */
	public void setContainerInfo(ContainerInfo containerInfo) {
		this.containerInfo = containerInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public void setServiceInfo(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	/**
	 * The logger is looked up by the fixed tag on each call.
	 */
	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	/**
	 * Nothing here fills the location; it holds whatever setLocation last stored, or null.
	 */
	@Override
	public Location getLocation() {
		return this.location;
	}

	@Override
	public void setLocation(Location location) {
		this.location = location;
	}

}
