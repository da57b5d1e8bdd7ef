/*
 * Declares read access to container, server and service information, plus a location that callers
 * can both store and read back through the same object.
 */
package com.hp.smartmobile.service;

import android.location.Location;

import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.domain.ServiceInfo;

/**
 * Provides resource information: container, server, service and location.
 */
public interface IResourceManager {

	ContainerInfo getContainerInfo();
	ServerInfo getServerInfo();
	ServiceInfo getServiceInfo();
	
	public void setLocation(Location location);
	public Location getLocation();
	
}
