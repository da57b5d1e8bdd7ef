/*
 * Stand-in for Hawk's HawkBuilder (Hawk is not served by any registry): keeps the builder calls
 * MyApplication makes and hands the chosen storage to Hawk. Values are not encrypted.
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HawkBuilder {
	public enum EncryptionMethod {
		MEDIUM
	}

	private final Context context;
	private SQLiteOpenHelper storage;
	private LogLevel logLevel = LogLevel.NONE;

	HawkBuilder(Context context) {
		this.context = context;
	}

	public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
		return this;
	}

	public HawkBuilder setStorage(SQLiteOpenHelper storage) {
		this.storage = storage;
		return this;
	}

	public HawkBuilder setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
		return this;
	}

	public void build() {
		Hawk.storage = storage != null ? storage : newSqliteStorage(context);
		Hawk.logLevel = logLevel;
	}

	/** A table of key and serialized value in the app's database "Hawk2". */
	public static SQLiteOpenHelper newSqliteStorage(Context context) {
		return new SQLiteOpenHelper(context, "Hawk2", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE hawk (hawk_key TEXT PRIMARY KEY, hawk_value TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}
}
