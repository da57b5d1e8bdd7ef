/*
 * Stores string key-value pairs in three ways: plainly in the app's default shared preferences,
 * encrypted with EncrUtil in those same preferences, or only in an in-memory map that lasts as
 * long as this object. Plain and encrypted values share one key space, so clearAllProperties and
 * removeProperty affect both kinds. A key written by persistProperty reads back through
 * getProperty in its stored encrypted form. The manager reports ready as soon as it is created.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.IStorageManager;
import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.utils.EncrUtil;

import java.util.HashMap;

public class SmartMobileStorageManager extends SmartMobileService implements IStorageManager {

	/**
	 * Memory-only values, which none of the preference methods touch.
	 */
	private HashMap<String, String> memoryProps = new HashMap<String, String>();

	public SmartMobileStorageManager(IContextable context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		OnStatusChangeListener listener = getInitializtionListener();
		if (listener != null)
			listener.onReady(this);
	}

	@Override
	public void setProperty(String key, String value) {

		Context context = (Context) getContext().getRawContext();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a following getProperty sees the new value.
		editor.commit();
	}

	@Override
	public String getProperty(String key) {
		Context context = (Context) getContext().getRawContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing key returns null.
		return sp.getString(key, null);
	}

	@Override
	public void clearAllProperties() {
		Context context = (Context) getContext().getRawContext();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// This clears every key in the app's default preferences, including the encrypted ones
		// written by persistProperty.
		editor.clear();
		editor.commit();

	}

	@Override
	public void setMemoryProp(String key, String value) {
		memoryProps.put(key, value);
	}

	@Override
	public String getMemoryProp(String key) {
		return memoryProps.get(key);
	}

	@Override
	public void clearAllMemoryProps() {
		memoryProps.clear();
	}

	/*
	 * @see
	 * com.hp.smartmobile.service.IStorageManager#persistProperty(java.lang.String
	 * , java.lang.String) Encrypted before persisted into the preference
	 */
	@Override
	public void persistProperty(String key, String value) {
		Context context = (Context) getContext().getRawContext();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, EncrUtil.encrypt(value));
		editor.commit();

	}

	/*
	 * @see
	 * com.hp.smartmobile.service.IStorageManager#readProperty(java.lang.String)
	 * Decrypted before return value from the preference
	 */
	@Override
	public String readProperty(String key) {
		String value = null;
		Context context = (Context) getContext().getRawContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Whatever is stored under the key passes through decrypt, so this is meant for keys
		// written by persistProperty, not by setProperty.
		value = EncrUtil.decrypt(sp.getString(key, null));
		return value;
	}

	@Override
	public void removeProperty(String key) {
		Context context = (Context) getContext().getRawContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

}
