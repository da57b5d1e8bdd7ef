/*
 * Wraps one private preferences file. Every write uses commit, which writes synchronously, and
 * objects are stored as Gson JSON text and read back into a given class.
 */
package com.tallevel.dgfw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 应用的偏好存储；对象以 JSON 文本保存
 */
public class SharedPreferencesUtil {

	private static final String NAME = "dgfw_preferences";
	private final SharedPreferences prefs;
	private final Gson gson = new Gson();

	public SharedPreferencesUtil(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public void clean(String key) {
		prefs.edit().remove(key).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putObject(String key, Object value) {
		// Putting a null string removes the key, so getObject returns null afterwards.
		prefs.edit().putString(key, value == null ? null : gson.toJson(value)).commit();
	}

	/** 未保存时返回 null */
	public Object getObject(String key, Class<?> clazz) throws SharedPreferenceException {
		String json = prefs.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			// Malformed JSON or JSON that does not fit clazz surfaces as SharedPreferenceException
			// naming the key.
			return gson.fromJson(json, clazz);
		} catch (RuntimeException e) {
			throw new SharedPreferenceException("read " + key, e);
		}
	}
}
