/*
 * Maps LocalLog objects to the LOG table by adding destination, payload string and timestamp
 * columns to the _ID and _CLASS columns handled by the base DAO.
 */
package com.tallevel.f.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallevel.f.persist.Columns;
import com.tallevel.f.persist.Tables;
import com.tallevel.f.vo.LocalLog;

public class LocalLogDao extends AtmobileDao<LocalLog> {
    
    public LocalLogDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }
    
    @Override
    protected String tableName() {
        return Tables.LOG;
    }

    @Override
    protected ContentValues object2Cv(LocalLog object) {
        // The base values come first so _ID and _CLASS are present; insert later drops _ID.
        ContentValues values = super.object2Cv(object);
        values.put(Columns.LOG_DEST, object.getLogDest());
        values.put(Columns.LOG_STRING, object.getLogString());
        values.put(Columns.LOG_TIME, object.getLogTime());
        return values;
    }

    @Override
    public LocalLog cursor2Object(Cursor cursor) {
        // The base call creates the instance from _CLASS and sets its id before the log fields are
        // read from the same cursor row.
        LocalLog object = super.cursor2Object(cursor);
        object.setLogDest(cursor.getString(cursor.getColumnIndex(Columns.LOG_DEST)));
        object.setLogString(cursor.getString(cursor.getColumnIndex(Columns.LOG_STRING)));
        object.setLogTime(cursor.getLong(cursor.getColumnIndex(Columns.LOG_TIME)));
        return object;
    }
}
