/*
 * Mutable holder of framework settings, with each field's default taken from a constant in
 * ServerConfig or ServiceConfig. SmartMobile.init reads the database name, version and log file
 * name from it and keeps the instance for getSmartMobileSettings. Setters store values without
 * checks. Changes made after init reach only code that reads through the getters afterwards, since
 * the database helper and log file are already built by then.
 */
package com.hp.smartmobile.config;

/**
 * Always use SmartMobileSettings to modify the settings.
 */
public final class SmartMobileSettings {

    /** Protocol part of the server URL */
    private String mServerProtocol   = ServerConfig.DEFAULT_SERVER_PROTOCOL;
    /** Host part of the server URL, without port */
    private String mServerHost       = ServerConfig.DEFAULT_SERVER_HOST;
    /**
     * No range check: the setter accepts any int.
     */
    private int    mServerPort       = ServerConfig.DEFAULT_SERVER_PORT;
    /**
     * Starts from NEED_PROXY; ServerConfig.USE_SYS_PROXY has no field here.
     */
    private boolean mCustomProxy     = ServerConfig.NEED_PROXY;
    private String mProxyAddress     = ServerConfig.PROXY_HOST;
    private int mProxyPort           = ServerConfig.PROXY_PORT;
    /**
     * Same semicolon-separated pattern format as ServerConfig.NO_PROXY_HOST.
     */
    private String mNoProxyHost      = ServerConfig.NO_PROXY_HOST;
    private String mPushHost         = ServerConfig.DEFAULT_PUSH_HOST;
    /**
     * A literal rather than ServerConfig.DEFAULT_PUSH_PORT; the two currently match, but changing
     * the constant will not change this default.
     */
    private int mPushPort            = 1883;
    
    /**
     * Read once in SmartMobile.init to build the SQLite helper, so later changes do not affect
     * that helper.
     */
    private int mDBVersion              = ServiceConfig.DEFAULT_DB_VERSION;
    private String mDBName = ServiceConfig.DEFAULT_DB_NAME;
    private String mPackageDir = ServiceConfig.DEFAULT_PACKAGE_DIR;
    private String mPackageExt = ServiceConfig.DEFAULT_PACKAGE_EXT;
    /**
     * Both debug flags default to true rather than to a constant.
     */
    private boolean mDebugMode = true;
    private boolean mDebugApp = true;
    
    /**
     * Defaults to ServiceConfig.EXTERNAL_DIR, which has a leading dot.
     */
    private String mExternalDir = ServiceConfig.EXTERNAL_DIR;
    /**
     * configLog4j joins this to the logs folder with File.separator, so a value containing
     * separators would point into a subfolder of the logs folder.
     */
    private String mLogfileName = ServiceConfig.LOG_FILE_NAME;
    
	public String getServerProtocol() {
		return mServerProtocol;
	}
	public void setServerProtocol(String mServerProtocol) {
		this.mServerProtocol = mServerProtocol;
	}
	public String getServerHost() {
		return mServerHost;
	}
	public void setServerHost(String mServerHost) {
		this.mServerHost = mServerHost;
	}
	public int getServerPort() {
		return mServerPort;
	}
	public void setServerPort(int mServerPort) {
		this.mServerPort = mServerPort;
	}
    public String getProxyAddress() {
        return mProxyAddress;
    }
    public void setProxyAddress(String mProxyAddress) {
        this.mProxyAddress = mProxyAddress;
    }
	public String getPushHost() {
		return mPushHost;
	}
	public void setPushHost(String mPushHost) {
		this.mPushHost = mPushHost;
	}
    public int getProxyPort() {
        return mProxyPort;
    }
    public void setProxyPort(int mProxyPort) {
        this.mProxyPort = mProxyPort;
    }
	public int getPushPort() {
		return mPushPort;
	}
	public void setPushPort(int mPushPort) {
		this.mPushPort = mPushPort;
	}
    public String getNoProxyHost() {
        return mNoProxyHost;
    }
    public void setNoProxyHost(String mNoProxyHost) {
        this.mNoProxyHost = mNoProxyHost;
    }
	public int getDBVersion() {
		return mDBVersion;
	}
	public void setDBVersion(int mDBVersion) {
		this.mDBVersion = mDBVersion;
	}
	public String getDBName() {
		return mDBName;
	}
	public void setDBName(String mDBName) {
		this.mDBName = mDBName;
	}
	public String getPackageDir() {
		return mPackageDir;
	}
	public void setPackageDir(String mPackageDir) {
		this.mPackageDir = mPackageDir;
	}
	public String getPackageExt() {
		return mPackageExt;
	}
	public void setPackageExt(String mPackageExt) {
		this.mPackageExt = mPackageExt;
	}
	public boolean isDebugMode() {
		return mDebugMode;
	}
	public void setDebugMode(boolean mDebugMode) {
		this.mDebugMode = mDebugMode;
	}
    public boolean isDebugApp() {
        return mDebugApp;
    }
    public void setDebugApp(boolean mDebugApp) {
        this.mDebugApp = mDebugApp;
    }
    public boolean isCustomProxy() {
        return mCustomProxy;
    }
    public void setCustomProxy(boolean mCustomProxy) {
        this.mCustomProxy = mCustomProxy;
    }
    public String getExternalDir() {
		return mExternalDir;
	}
	public void setExternalDir(String mExternalDir) {
		this.mExternalDir = mExternalDir;
	}
	public String getLogfileName() {
		return mLogfileName;
	}
	public void setLogfileName(String mLogfileName) {
		this.mLogfileName = mLogfileName;
	}
	
}
