/*
 * Maps App objects to rows of table APP through the SMSQLiteOpenHelper it is given. findAll reads
 * every row into a new App, and toValues writes the same eleven columns back for insert and
 * update; update and remove find the row by app id. Every public method is synchronized on the
 * instance, so one DAO never runs two of its reads or writes at once.
 */
package com.hp.smartmobile.persistance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hp.smartmobile.config.StorageConfig;
import com.hp.smartmobile.domain.App;

import java.util.ArrayList;
import java.util.List;

/**
 * AppDao on table APP, keyed by the app id.
 */
public class SMAppDao implements AppDao, StorageConfig {
	private final SMSQLiteOpenHelper mHelper;

	public SMAppDao(SMSQLiteOpenHelper helper) {
		mHelper = helper;
	}

	@Override
	public synchronized List<App> findAll() {
		List<App> apps = new ArrayList<App>();
		// All columns, no filter and no ordering: rows come back in whatever order SQLite returns
		// them.
		Cursor c = mHelper.getReadableDatabase().query(TABLE_APP, null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				App app = new App();
				// getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a
				// column, rather than returning -1.
				app.setId(c.getString(c.getColumnIndexOrThrow(COL_APP_ID)));
				app.setLabel(c.getString(c.getColumnIndexOrThrow(COL_APP_LABEL)));
				app.setCategory(c.getString(c.getColumnIndexOrThrow(COL_APP_CATEGORY)));
				app.setVersion(c.getString(c.getColumnIndexOrThrow(COL_APP_VERSION)));
				app.setLang(c.getString(c.getColumnIndexOrThrow(COL_APP_LANG)));
				app.setIcon(c.getString(c.getColumnIndexOrThrow(COL_APP_ICON)));
				app.setDescription(c.getString(c.getColumnIndexOrThrow(COL_APP_DESC)));
				app.setPath(c.getString(c.getColumnIndexOrThrow(COL_APP_PATH)));
				app.setStatus(c.getInt(c.getColumnIndexOrThrow(COL_APP_STATUS)));
				app.setExtends(c.getString(c.getColumnIndexOrThrow(COL_APP_EXTENDS)));
				app.setUpdateTime(c.getLong(c.getColumnIndexOrThrow(COL_APP_UPDATE_TIME)));
				apps.add(app);
			}
		} finally {
			// Closing in finally releases the cursor even when a column lookup throws.
			c.close();
		}
		return apps;
	}

	@Override
	public synchronized void insert(App app) {
		// CONFLICT_REPLACE turns insert into an upsert: an existing row with the same primary-key
		// id is deleted and the new one is stored.
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE_APP, null, toValues(app),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public synchronized void update(App app) {
		// When the id is not stored yet, no row changes and nothing reports it.
		mHelper.getWritableDatabase().update(TABLE_APP, toValues(app), COL_APP_ID + "=?",
				new String[] { app.getId() });
	}

	@Override
	public synchronized void remove(App app) {
		mHelper.getWritableDatabase().delete(TABLE_APP, COL_APP_ID + "=?", new String[] { app.getId() });
	}

	private static ContentValues toValues(App app) {
		ContentValues values = new ContentValues();
		values.put(COL_APP_ID, app.getId());
		values.put(COL_APP_LABEL, app.getLabel());
		values.put(COL_APP_CATEGORY, app.getCategory());
		values.put(COL_APP_VERSION, app.getVersion());
		values.put(COL_APP_LANG, app.getLang());
		values.put(COL_APP_ICON, app.getIcon());
		values.put(COL_APP_DESC, app.getDescription());
		values.put(COL_APP_PATH, app.getPath());
		values.put(COL_APP_STATUS, app.getStatus());
		values.put(COL_APP_EXTENDS, app.getExtends());
		values.put(COL_APP_UPDATE_TIME, app.getUpdateTime());
		return values;
	}
}
