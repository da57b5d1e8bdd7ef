/*
 * Stand-in for Hawk (com.orhanobut.hawk, not served by any registry): a small key-value store.
 * Values are Java-serialized, Base64-encoded and kept in the SQLite table made by HawkBuilder.
 */
package com.orhanobut.hawk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Hawk {
	static SQLiteOpenHelper storage;
	static LogLevel logLevel = LogLevel.NONE;

	public static HawkBuilder init(Context context) {
		return new HawkBuilder(context);
	}

	public static <T> boolean put(String key, T value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A value must be Serializable here, or writeObject throws and put logs and returns
			// false; Hawk itself converts values with Gson and does not need Serializable.
			out.writeObject(value);
			out.close();
			ContentValues row = new ContentValues();
			row.put("hawk_key", key);
			row.put("hawk_value", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			return storage.getWritableDatabase().replace("hawk", null, row) != -1;
		} catch (Exception e) {
			log("put " + key, e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		Cursor c = storage.getReadableDatabase().query("hawk", new String[] {"hawk_value"},
				"hawk_key = ?", new String[] {key}, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			byte[] bytes = Base64.decode(c.getString(0), Base64.NO_WRAP);
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			log("get " + key, e);
			return null;
		} finally {
			c.close();
		}
	}

	private static void log(String what, Exception e) {
		if (logLevel == LogLevel.FULL) {
			Log.e("Hawk", what, e);
		}
	}
}
