package com.hp.smartmobile.service;

/**
 * IStorageManager
 * setMemoryProp keeps a value in memory only.
 * setProperty sets a value in memory; persistProperty stores it on the device immediately.
 */
public interface IStorageManager {
	void setProperty(String key, String value);
	void persistProperty(String key, String value);
	String readProperty(String key);
	String getProperty(String key);
	void setMemoryProp(String key,String value);
	String getMemoryProp(String key);
	void removeProperty(String key);
	void clearAllProperties();
	/**
	 * Memory-only values have their own clear method, separate from clearAllProperties.
	 */
	void clearAllMemoryProps();
}
