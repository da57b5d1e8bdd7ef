/*
 * Compile-time defaults for the server, push endpoint and proxy, plus relative API paths.
 * SmartMobileSettings copies the server, proxy and push-host values into its mutable fields when
 * it is constructed, so runtime changes go through that class instead.
 */
package com.hp.smartmobile.config;

/**
 * Constants for the SmartMobile system
 */
public final class ServerConfig {    
	public static final String DEFAULT_SERVER_PROTOCOL = "http";  
	public static final String DEFAULT_SERVER_HOST = "203.0.113.10";
	public static final int DEFAULT_SERVER_PORT = 8080;
	
    /**The host of the push internal*/
	public static final String  DEFAULT_PUSH_HOST 				= "";
	/**The port of the push internal*/
	public static final int  DEFAULT_PUSH_PORT 					= 1883;
	
    public static final boolean USE_SYS_PROXY = true;
    public static final boolean NEED_PROXY = false;
    /**
     * Semicolon-separated host patterns with * wildcards and a trailing separator.
     */
    public static final String  NO_PROXY_HOST = "192.168.*.*;localhost;127.0.0.1;";
    public static final String PROXY_HOST = "web-proxy.example";
    public static final int PROXY_PORT = 8080;
	
	/**
	 * Service paths have no leading slash and no host part.
	 */
	public static final String METADATA_SERVICE					= "mobile/api/mobi/metadata";
	public static final String DOWNLOAD_APP_DIFF_SERVICE		= "mobile/api/mobi/downloadDiff";
	public static final String DOWNLOAD_CONTAINER_SERVICE 		= "mobile/api/container/download";
	public static final String DOWNLOAD_CONTAINER_SERVICE_NAME 	= "downloadContainer";
	public static final String PING_SERVICE						= "mobile/api/common/ping";
	public static final String SYNC_TIME                        = "mobile/api/ping";
}
