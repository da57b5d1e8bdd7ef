/*
 * Holds server connection settings and fixed app identifiers in one lazily created, shared
 * instance. Address, port, protocol, virtual directory and debug page URL start with defaults and
 * can be changed through setters; getServerUrl combines the first three.
 */
package com.tallevel.f;

public class AppProps {

	private static AppProps instance = null;
	public static AppProps singleton() {
		if(instance==null) {
			instance = new AppProps();
		}
		return instance;
	}
	
	private String serverAddress = "web2.example";
	private String serverPort = "80";
	private String protocol = "http";
	
	private String virtualDir = "/upgrade";
	
	private String distributeUrl ="";
	
	private AppProps() {
	}

	public String getServerUrl() {
		return getServerProtocol()+"://"+getServerAddress()+":"+getServerPort();
	}
	/**
	 * Returns the same field as getProtocol.
	 */
	public String getServerProtocol() {
		return protocol;
	}

	public String getMobiletId() {
		return "DG_MOS";
	}

	public int getDbVersion() {
		return 19;
	}

	public String getDownloadFolder() {
		return "com.tallevel.dgfw";
	}

	public String getServerPort() {
		return serverPort;
	}
	
	public void setServerPort(String port) {
		this.serverPort = port;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public String getDistributeUrl() {
		return distributeUrl;
	}
	
	public String getVirtualDir() {
		return virtualDir;
	}
	public void setVirtualDir(String virtualDir) {
		if ((!virtualDir.startsWith("/"))&&(!virtualDir.startsWith("\\"))){
			this.virtualDir = "/"+virtualDir;
		}else{
			this.virtualDir = virtualDir;
		}
	}

    private String debugPageUrl = "http://appsvr.example:8086/www/index.html";

    public String getDebugPageUrl() {
        return debugPageUrl;
    }

    public void setDebugPageUrl(String url) {
        this.debugPageUrl = url;
    }
}
