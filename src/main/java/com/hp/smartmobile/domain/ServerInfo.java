/*
 * Holds the server's protocol, host and port, each starting from the ServerConfig defaults, so an
 * instance is usable before any setter runs.
 */
package com.hp.smartmobile.domain;

import com.hp.smartmobile.config.ServerConfig;

/**
 * The container's server: protocol, host and port.
 */
public class ServerInfo {
	private String serverProtocal = ServerConfig.DEFAULT_SERVER_PROTOCOL;
	/**
	 * Filled from DEFAULT_SERVER_HOST, so serverRoot carries a host value.
	 */
	private String serverRoot = ServerConfig.DEFAULT_SERVER_HOST;
	private int serverPort = ServerConfig.DEFAULT_SERVER_PORT;

	public String getServerProtocal() {
		return serverProtocal;
	}

	public void setServerProtocal(String serverProtocal) {
		this.serverProtocal = serverProtocal;
	}

	public String getServerRoot() {
		return serverRoot;
	}

	public void setServerRoot(String serverRoot) {
		this.serverRoot = serverRoot;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
