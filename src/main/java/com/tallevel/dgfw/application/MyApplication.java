/*
 * Sets up process-wide services when the app process starts, then serves as a store of user and
 * app settings. onCreate measures the default display, creates the shared-preferences wrapper, and
 * configures the image loader, JPush, Umeng and Hawk. Most accessors come in pairs: a static
 * method takes a SharedPreferences and holds the key, and an instance method passes it the
 * wrapper's preferences. The static wrapper and Hawk are only ready after onCreate, so every
 * accessor here depends on onCreate having run first. Saved login phone numbers are kept in Hawk
 * rather than in SharedPreferences.
 */
package com.tallevel.dgfw.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.jpush.android.api.JPushInterface;

import com.tallevel.dgfw.R;
import com.tallevel.f.SFAApplication;
import com.tallevel.dgfw.entity.EgretUserInfo;
import com.tallevel.dgfw.entity.LoginMobileInfo;
import com.tallevel.dgfw.entity.UserBeans;
import com.tallevel.dgfw.utils.SharedPreferenceException;
import com.tallevel.dgfw.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single Application object; its static fields let other code reach it and its preferences
 * without passing a Context.
 */
public class MyApplication extends SFAApplication {
	/**
	 * Assigned in the constructor, so getInstance returns this object as soon as the framework
	 * constructs it, before onCreate runs.
	 */
	private static MyApplication mApplication;
	/**
	 * Static and created only in onCreate; every preference accessor dereferences it, including
	 * static ones such as setAutoLogin(boolean).
	 */
	protected static SharedPreferencesUtil mSharedPrefsUtil;
	protected DisplayMetrics metrics;
	protected float density;//屏幕密度
	private static final String PREFERENCE_AUTO_LOGIN = "auto_login";
	private static final String PREFERENCE_USEPHONE = "user_id";
	public static final String PREFERENCE_PHONE = "phone";
	private static final String PREFERENCE_AVATAR_DATE = "avatar_date";
	public static final String PREFERENCE_CITY = "city";
	public static final String PREFERENCE_ADDRESS = "address";

	private static final String KEY_ENABLE_PUSH_NOTIFICATION = "KEY_ENABLE_PUSH_NOTIFICATION";
	private static final String KEY_FIRST_ORDERLIMIT = "KEY_FIRST_ORDERLIMIT";

	public static final String SESSION = "session";
	public static final String USER = "user";
	public static final String HTTP = "http";
	public static final String IBI_MAC = "ibi_mac";
	public static final String IBI_ID = "ibi_id";
	public static final String PRODUCTLIST = "productList";
	public static final String ORDER_PHONE_LIST = "order_mobile_list";
	public static final String USER_PHONE_LIST = "phone_number_list";
	/**
	 * Maps a city name to a "latitude,longitude" string, which getCiytLoaction parses.
	 */
	private HashMap<String, String> cityLocation = new HashMap<String, String>();
	public static Map<String, Long> map;

	public static String FROM_CREATE = "";
	public static String CREATE = "create";

	public final String EXPANDABLE = "expandable";
	public final String KEY_CITY = "city";
	public final String KEY_CITY_INFO = "city_info";
	public final String LATITUDE = "lantitude";
	public final String LONTITUDE = "lontitude";
	public final String KEY_CITY_IS_SUPPORT = "is_city_support";
	/**
	 * 用于启动时存储是否是第一次启动
	 */
	private final String KEY_FIRST_USE = "KEY_FIRST_USE";
	private static final String EGRET_USER_INFO = "egretUserInfo";
	/**
	 * 窗口大小变量
	 */
	public int screenWidth;
	public int screenHeight;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;

	/**
	 * Bound to the main looper, so runnables posted through getHandler run on the UI thread
	 * whichever thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	public final String KEY_MOBILE = "moblie";
	public boolean isLogin = false;
	public boolean isPaymentPsd = false;
	private static final String TAG = "MyApplication";
	public long RemainingTime = 0;

	public String LoginInputPhone =null;
	public boolean LoginInputSamePhone = true;

	/**
	 * Clears the USER and EGRET_USER_INFO entries through the wrapper; the login flag under
	 * ISLOGINED is left as it is.
	 */
	public void DeleteUserSharePreference(){
		mSharedPrefsUtil.clean(USER);
		mSharedPrefsUtil.clean(EGRET_USER_INFO );
	}

	public MyApplication() {
		mApplication = this;

	}

	/**
	 * Reads the HTTP key; returns null when nothing has been stored.
	 */
	public String getHttp() {
		return getHttp(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getHttp(SharedPreferences prefs) {
		return prefs.getString(HTTP, null);
	}

	public void setHttp(String userid) {
		setHttp(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setHttp(SharedPreferences prefs, String userid) {
		// commit() writes synchronously, so the value is on disk when this returns, and the
		// calling thread waits for the write.
		prefs.edit().putString(HTTP, userid).commit();
	}

	public String getIBI_MAC() {
		return getIBI_MAC(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getIBI_MAC(SharedPreferences prefs) {
		return prefs.getString(IBI_MAC, null);
	}

	public void setIBI_MAC(String userid) {
		setIBI_MAC(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setIBI_MAC(SharedPreferences prefs, String userid) {
		prefs.edit().putString(IBI_MAC, userid).commit();
	}

	public String getIBI_ID() {
		return getIBI_ID(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getIBI_ID(SharedPreferences prefs) {
		return prefs.getString(IBI_ID, null);
	}

	public void setIBI_ID(String userid) {
		setIBI_ID(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setIBI_ID(SharedPreferences prefs, String userid) {
		prefs.edit().putString(IBI_ID, userid).commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first, so screen size, metrics and density are set before anything else in startup.
		initWindow();
		// Must exist before any getter or setter below is called.
		mSharedPrefsUtil = new SharedPreferencesUtil(this);
        // The same drawable covers loading, empty-URI and failure cases; images are cached both in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_nopic)
				.showImageForEmptyUri(R.drawable.img_nopic).showImageOnFail(R.drawable.img_nopic).cacheInMemory(true)// 内存缓存
				.cacheOnDisc(true).build();// 硬盘缓存

		// Load threads run two below normal priority; LIFO loads the newest request first, e.g.
		// images of rows just scrolled into view. Only one size per image is kept in memory, and
		// disk cache file names are MD5 hashes.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(configuration);

		JPushInterface.init(this);
		// false selects release behaviour: Umeng and JPush debug output off and Hawk logging set
		// to NONE.
		initConfigs(false);
	}

	/**
	 * Both branches build Hawk the same way, with MEDIUM encryption and SQLite storage, and differ
	 * only in log level. Hawk must be built before isNewPhoneNumbe or the login mobile list
	 * methods are used.
	 */
	private void initConfigs(boolean isDebug) {
		MobclickAgent.setDebugMode(isDebug);
		JPushInterface.setDebugMode(isDebug);
		if (isDebug) {
			Hawk.init(this).setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
					.setStorage(HawkBuilder.newSqliteStorage(this)).setLogLevel(LogLevel.FULL).build();
		} else {
			Hawk.init(this).setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
					.setStorage(HawkBuilder.newSqliteStorage(this)).setLogLevel(LogLevel.NONE).build();
		}
	}

	/**
	 * Returns null if called before the framework has constructed the Application.
	 */
	public static MyApplication getInstance() {
		return mApplication;
	}

	/**
	 * Each stored value must be "latitude,longitude", for example "31.2,121.4", which gives {31.2,
	 * 121.4}. A city with no entry gives null.
	 */
	public double[] getCiytLoaction(String cityName) {
		String locationString = this.cityLocation.get(cityName);
		if (locationString == null) {
			return null;
		}
		// Text without a comma throws ArrayIndexOutOfBoundsException at index 1, and non-numeric
		// parts throw NumberFormatException.
		double latitude = Double.parseDouble(locationString.split(",")[0]);
		double longitude = Double.parseDouble(locationString.split(",")[1]);
		double[] locations = new double[2];
		locations[0] = latitude;
		locations[1] = longitude;
		return locations;
	}


	/**
	 * 设置是否第一次启动
	 */
	public void setIsFirst(boolean bool) {
		mSharedPrefsUtil.putBoolean(KEY_FIRST_USE, bool);
	}

	/**
	 * Defaults to true when nothing is stored, so a fresh install counts as a first launch until
	 * setIsFirst(false) is called.
	 */
	public boolean isFirst() {
		return mSharedPrefsUtil.getBoolean(KEY_FIRST_USE, true);
	}

	public void setIsOrderLimitFirst(boolean bool) {
		mSharedPrefsUtil.putBoolean(KEY_FIRST_ORDERLIMIT, bool);
	}

	public boolean isOrderLimitFirst() {
		// Also defaults to true until setIsOrderLimitFirst(false) stores a value.
		return mSharedPrefsUtil.getBoolean(KEY_FIRST_ORDERLIMIT , true);
	}

	public DisplayMetrics getMetrics() {
		return metrics;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getDensity() {
		return density;
	}

	public void setMetrics(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Builds new params on every call and overwrites the wm and wmParams fields. It centres a 200
	 * by 200 window horizontally at the top: a display 1080 wide gives x = (1080 - 200) / 2 = 440
	 * and y = 0.
	 */
	public LayoutParams getWindowParams() {
		wm = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new LayoutParams();
		// 设置window type
		wmParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.TRANSPARENT;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作），并允许超出屏幕范围
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		// 调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		Display currentDisplay = wm.getDefaultDisplay();
		int WIDTH = currentDisplay.getWidth();
		int HEIGHT = currentDisplay.getHeight();
		int VIEW_WIDTH = 200;
		int VIEW_HEIGHT = 200;
		wmParams.x = (WIDTH - VIEW_WIDTH) / 2;
		wmParams.y = 0;
		wmParams.width = VIEW_WIDTH;
		wmParams.height = VIEW_HEIGHT;
		return wmParams;
	}

	public void initWindow() {
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Width and height are in pixels for the current orientation; they are measured once here,
		// and nothing in this class measures them again later.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		setMetrics(dm);
		setDensity(dm.density);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Returns true only when a running process has this process's pid and a name equal to the
	 * package name, meaning the main process. Any other process, or no matching entry, gives
	 * false.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = Process.myPid();
		for (RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the device identifier reported by TelephonyManager.
	 */
	public String getDeviceid() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	public void setUser(UserBeans userbean) {
		mSharedPrefsUtil.putObject(USER, userbean);
	}
	public void setEgretUserInfo(EgretUserInfo userInfo){
		mSharedPrefsUtil.putObject(EGRET_USER_INFO , userInfo);
	}
	/**
	 * Prints the stack trace and returns null when the wrapper throws SharedPreferenceException,
	 * so callers must handle null.
	 */
	public UserBeans getUser_2() {
		UserBeans object = null;
		try {
			object = (UserBeans) mSharedPrefsUtil.getObject(USER, UserBeans.class);
		} catch (SharedPreferenceException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Same pattern as getUser_2: null on a read failure.
	 */
	public EgretUserInfo getEgretUserInfo(){
		EgretUserInfo user = null;
		try {
			user = (EgretUserInfo) mSharedPrefsUtil.getObject(EGRET_USER_INFO , EgretUserInfo.class);
		}catch (SharedPreferenceException e){
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Stored under the PREFERENCE_USEPHONE key ("user_id").
	 */
	public String getPwd() {
		return getPwd(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getPwd(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_USEPHONE, null);
	}

	public void setPwd(String userid) {
		setPwd(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setPwd(SharedPreferences prefs, String userid) {
		prefs.edit().putString(PREFERENCE_USEPHONE, userid).commit();
	}

	public String getCity() {
		return getCity(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getCity(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_CITY, null);
	}

	public void setCity(String userid) {
		setCity(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setCity(SharedPreferences prefs, String userid) {
		prefs.edit().putString(PREFERENCE_CITY, userid).commit();
	}

	public String getAddress() {
		return getAddress(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getAddress(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_ADDRESS, null);
	}

	public void setAddress(String userid) {
		setAddress(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setAddress(SharedPreferences prefs, String userid) {
		prefs.edit().putString(PREFERENCE_ADDRESS, userid).commit();
	}

	public String getPhone() {
		return getPhone(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static String getPhone(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_PHONE, null);
	}

	public void setPhone(String userid) {
		setPhone(this.mSharedPrefsUtil.getSharedPreferences(), userid);
	}

	public static void setPhone(SharedPreferences prefs, String userid) {
		prefs.edit().putString(PREFERENCE_PHONE, userid).commit();
	}

	/**
	 * Returns the result of commit(), which is true when the write succeeded.
	 */
	public static boolean setAutoLogin(SharedPreferences prefs, boolean isAutoLogin) {
		return prefs.edit().putBoolean(PREFERENCE_AUTO_LOGIN, isAutoLogin).commit();
	}

	public static boolean getAutoLogin(SharedPreferences prefs) {
		// Defaults to false when nothing is stored.
		return prefs.getBoolean(PREFERENCE_AUTO_LOGIN, false);
	}

	public boolean getAutoLogin() {
		return getAutoLogin(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static boolean setAutoLogin(boolean isAutoLogin) {
		return setAutoLogin(mSharedPrefsUtil.getSharedPreferences(), isAutoLogin);
	}

	public void setIsLogined(boolean isLogined) {
		mSharedPrefsUtil.putBoolean(MyApplication.ISLOGINED, isLogined);
	}

	public boolean isLogined() {
		// A stored flag takes precedence; when none is stored, the isLogin field is used instead,
		// and it starts as false.
		return mSharedPrefsUtil.getBoolean(ISLOGINED, isLogin);
	}

	public void setIsPayPsd(boolean isPayPsd) {
		mSharedPrefsUtil.putBoolean("com.tallevel.dgfw.activity.decoration_isPayPsd", isPayPsd);
	}

	public boolean isPayPsd() {
		// Same fallback rule as isLogined, using the isPaymentPsd field when nothing is stored.
		return mSharedPrefsUtil.getBoolean("com.tallevel.dgfw.activity.decoration_isPayPsd", isPaymentPsd);
	}
	public static boolean setPushNotification(SharedPreferences prefs, boolean isPush) {
		return prefs.edit().putBoolean(KEY_ENABLE_PUSH_NOTIFICATION, isPush).commit();
	}

	public static boolean setNotification(boolean isPush) {
		return setPushNotification(mSharedPrefsUtil.getSharedPreferences(), isPush);
	}

	public static boolean getPushNotification(SharedPreferences prefs) {
		// Defaults to true, so push counts as enabled until false is stored.
		return prefs.getBoolean(KEY_ENABLE_PUSH_NOTIFICATION, true);
	}

	public boolean getNotification() {
		return getPushNotification(this.mSharedPrefsUtil.getSharedPreferences());
	}

	public static final String ISLOGINED = "com.tallevel.dgfw.activity.decoration_isLogined";

	/**
	 * 退出登录
	 */
	public void logout() {
		// Only clears the login flag; stored user data remains until DeleteUserSharePreference is
		// called.
		setIsLogined(false);
	}

	/**
	 * Never returns null: if the package lookup fails, an empty PackageInfo is returned, with
	 * versionName null and versionCode 0.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;

		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
		}

		return pi;
	}
	/**
	 * Compares phone strings case-insensitively against each saved entry. It returns true when no
	 * list is saved or no entry matches; for example, a saved list holding "123" gives false for
	 * "123".
	 */
	public boolean isNewPhoneNumbe(LoginMobileInfo phone){
		ArrayList<LoginMobileInfo> lists = Hawk.get(USER_PHONE_LIST);
		boolean isNew = true;
		if (null != lists) {
			for (LoginMobileInfo phoneNumber : lists) {
				if (phone.getPhone().equalsIgnoreCase(phoneNumber.getPhone())) {
					isNew = false;
				}
			}
		}
		return isNew;
	}

	/**
	 * Returns whatever Hawk holds under USER_PHONE_LIST, which is null if nothing has been saved.
	 */
	public ArrayList<LoginMobileInfo> getLoginMobileList(){
		return Hawk.get(USER_PHONE_LIST);
	}

	public void saveLoginMobileList(ArrayList<LoginMobileInfo> list){
		// Replaces the whole stored list; callers add new numbers to the list from
		// getLoginMobileList before saving.
		Hawk.put(USER_PHONE_LIST , list);
	}
}
