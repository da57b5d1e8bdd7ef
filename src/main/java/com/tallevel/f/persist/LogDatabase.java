/*
 * Opens the log database file and creates its single LOG table when the file is first created,
 * using the Columns and Tables names the DAOs rely on.
 */
package com.tallevel.f.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabase extends SQLiteOpenHelper {
    
    private static final String DB = "logatmobile.db";
    private static final int DATABASE_VERSION = 1;
    
    public LogDatabase(Context context) {
        super(context, DB, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring _ID as INTEGER PRIMARY KEY lets SQLite fill the key on insert; LOG_TIME stores
        // epoch milliseconds taken from Date.getTime.
        String tableLog = "CREATE TABLE " + Tables.LOG + " ("
                + Columns._ID + " INTEGER PRIMARY KEY, "
                + Columns._CLASS + " TEXT, "
                + Columns.LOG_DEST + " TEXT, "
                + Columns.LOG_STRING + " TEXT, "
                + Columns.LOG_TIME + " INTEGER"
                + ");";
        db.execSQL(tableLog);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
