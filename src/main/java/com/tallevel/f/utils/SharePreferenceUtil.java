package com.tallevel.f.utils;

import android.content.Context;

import java.util.Set;

public class SharePreferenceUtil {

	/** @return the value of key in the preferences file prefsName, or null */
	public static String getString(Context context, String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static Set<String> getStringSet(Context context, String prefsName, String key, Set<String> defValues) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getStringSet(key, defValues);
	}
}
