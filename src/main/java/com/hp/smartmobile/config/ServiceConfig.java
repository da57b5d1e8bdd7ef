/*
 * Shared constants: service lookup names, directory and file names, the default log4j level,
 * identifiers and database defaults. SmartMobile reads LOGS_DIR, INTERNAL_DIR and
 * DEFAULT_LOG4J_LEVEL while setting up logging. SmartMobileSettings takes its database, package,
 * external-dir and log-file defaults from here.
 */
package com.hp.smartmobile.config;

import org.apache.log4j.Level;

public final class ServiceConfig {
	/**
	 * Each service name's value is the same text as its constant name.
	 */
	public static final String DOWNLOAD_SERVICE 	= "DOWNLOAD_SERVICE";
	public static final String RESOURCE_SERVICE 	= "RESOURCE_SERVICE";
	public static final String TRACK_SERVICE 		= "TRACK_SERVICE";
	public static final String MEDIA_SERVICE 		= "MEDIA_SERVICE";
	public static final String RECORD_SERVICE 		= "RECORD_SERVICE";
	public static final String PUSH_SERVICE 		= "PUSH_SERVICE";
	public static final String DIAGNOSE_SERVICE 	= "DIAGNOSE_SERVICE";
	public static final String STORAGE_SERVICE 		= "STORAGE_SERVICE";
	public static final String APP_SERVICE 			= "APP_SERVICE";
	public static final String PHONE_SERVICE 		= "PHONE_SERVICE";
	public static final String UI_SERVICE 			= "UI_SERVICE";
	public static final String EXTERNAL_SERVICE     = "EXTERNAL_SERVICE";
	public static final String EXTERNAL_REQUEST_SERVICE = "EXTERNAL_REQUEST_SERVICE";
	public static final String EXTERNAL_REQUESTCODE = "EXTERNAL_REQUESTCODE";
	public static final String EXTERNAL_ACTIVITY_NAME = "EXTERNAL_ACTIVITY_NAME";
	public static final String EXTERNAL_ACTIVITY_EXTRAS = "EXTERNAL_ACTIVITY_EXTRAS";
	
	/**
	 * Directory names are single path components that callers append to a base directory, as
	 * createExternalDir does with LOGS_DIR.
	 */
	public static final String APK_DIR 			= "apk";
	public static final String APP_DIR 			= "apps";
	public static final String DOWNLOAD_DIR 	= "downloads";
	public static final String CORDOVA_DIR 		= "cordova";

	public static final String APP_INFO_FILE 	= "Info.txt";
	public static final String TEMP_DIR         = "tmp";
    public static final String RESIZEIMAGES_DIR = "resizeimages";
    public static final String LOGS_DIR         = "logs";
    public static final String LOGS_ZIP         = "logs.zip";
    public static final String RECORD_DIR   = "records";
    
	/**
	 * Passed to Context.getDir, which stores the directory on disk under an app_ prefix.
	 */
	public static final String INTERNAL_DIR     = "smartmobile";
	public static final String EXTERNAL_DIR     = ".smartmobile";
    public static final String LOG_FILE_NAME    = "smart_mobile.log";
    
    /**
     * configLog4j applies this level whatever the settings hold.
     */
    public static final Level DEFAULT_LOG4J_LEVEL = Level.INFO;
    
    public static final String ENCRYPT_SEED = "ENCRYPT_SEED_PLACEHOLDER";
    public static final String MOBILET_ID = "sfa";
    
    public static final String DEFAULT_PACKAGE_DIR = "smartMobile";
    public static final String DEFAULT_PACKAGE_EXT = "amr";

    /**
     * Reaches SMSQLiteOpenHelper in SmartMobile.init through SmartMobileSettings.getDBName,
     * together with DEFAULT_DB_VERSION through getDBVersion.
     */
    public static final String DEFAULT_DB_NAME = "db_smart_mobile";
    public static final int DEFAULT_DB_VERSION = 1;

}
