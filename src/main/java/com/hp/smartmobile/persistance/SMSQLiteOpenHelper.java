/*
 * Opens the framework's SQLite database on the Android context taken from IContextable, and
 * creates table APP with the eleven columns that SMAppDao reads and writes, keyed by app id. When
 * the version number rises, the table is dropped and created again empty.
 */
package com.hp.smartmobile.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.config.StorageConfig;

/**
 * The framework's database: table APP holds the installed apps.
 */
public class SMSQLiteOpenHelper extends SQLiteOpenHelper {

	public SMSQLiteOpenHelper(IContextable context, String name, int version) {
		// getRawContext must return an android Context, or the cast throws ClassCastException; the
		// null factory means default cursors are used.
		super((Context) context.getRawContext(), name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + StorageConfig.TABLE_APP + " ("
				+ StorageConfig.COL_APP_ID + " TEXT PRIMARY KEY, "
				+ StorageConfig.COL_APP_LABEL + " TEXT, "
				+ StorageConfig.COL_APP_CATEGORY + " TEXT, "
				+ StorageConfig.COL_APP_VERSION + " TEXT, "
				+ StorageConfig.COL_APP_LANG + " TEXT, "
				+ StorageConfig.COL_APP_ICON + " TEXT, "
				+ StorageConfig.COL_APP_DESC + " TEXT, "
				+ StorageConfig.COL_APP_PATH + " TEXT, "
				+ StorageConfig.COL_APP_STATUS + " INTEGER, "
				+ StorageConfig.COL_APP_EXTENDS + " TEXT, "
				+ StorageConfig.COL_APP_UPDATE_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table loses every stored app row; onCreate then rebuilds it with the
		// current schema.
		db.execSQL("DROP TABLE IF EXISTS " + StorageConfig.TABLE_APP);
		onCreate(db);
	}
}
