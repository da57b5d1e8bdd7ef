/*
 * Generic SQLite access for AtmobileObject subclasses, with one table per concrete DAO. Every row
 * carries an _ID and a _CLASS column, where _CLASS holds the Java class name. object2Cv writes
 * both columns and cursor2Object reads them back, recreating the stored class by reflection;
 * subclasses extend both methods by calling super and then adding their own columns. Writes use
 * the helper's writable database and the finders its readable one, and each row found is passed to
 * cursor2Object.
 */
package com.tallevel.f.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.tallevel.f.persist.Columns;
import com.tallevel.f.vo.AtmobileObject;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public abstract class AtmobileDao<T extends AtmobileObject> {
    
    private static final String TAG = "AtMobileDao";
    
    /**
     * Each operation asks this helper for a database on every call rather than keeping one open.
     */
    protected SQLiteOpenHelper dbHelper;
    
    public AtmobileDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    
    /**
     * Every query and write targets this table; each subclass supplies its own name.
     */
    protected abstract String tableName();
    
    /**
     * Key column for update, delete and findById, and the null-column hack passed to insert; it
     * defaults to _ID, which LogDatabase declares INTEGER PRIMARY KEY.
     */
    protected String idColumnName() {
        return Columns._ID;
    }
    
    public T insert(T object) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = object2Cv(object);
        // The key is removed so SQLite assigns the row id itself, since an INTEGER PRIMARY KEY
        // column takes the generated rowid.
        values.remove(idColumnName());
        long id = db.insert(tableName(), idColumnName(), values);
        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is treated as a
        // failed write and reported as null.
        if (id <= 0) {
            return null;
        }
        return object;
    }
    
    public int update(T object) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = object2Cv(object);
        // Every mapped column is rewritten, including _ID and _CLASS, on the row whose key equals
        // object.getId(). Returns the number of rows changed, which is 0 when no row has that id.
        return db.update(tableName(), values, idColumnName() + "=?",
                new String[] { String.valueOf(object.getId()) });
    }
    
    public int delete(T object) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches by id alone and returns the number of rows removed, 0 if none matched.
        return db.delete(tableName(), idColumnName() + "=?",
                new String[] { String.valueOf(object.getId()) });
    }
    
    public ArrayList<T> findAll() {
        ArrayList<T> result = new ArrayList<T>();
        // With a null key column both finders skip the query: findAll returns an empty list and
        // findById returns null.
        if (idColumnName() != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName());
            Cursor cursor = null;
            try {
                // Selects all columns and all rows with no ordering requested; an empty table
                // yields an empty list.
                cursor = qb.query(db, null, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // An element can be null when cursor2Object fails on that row.
                            result.add(cursor2Object(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if mapping a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }
    
    public T findById(long id) {
        if (idColumnName() != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName());
            Cursor cursor = null;
            try {
                cursor = qb.query(db, null, idColumnName() + "=?",
                        new String[] { String.valueOf(id) }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is mapped, and the finally block still
                        // closes the cursor before the value is returned.
                        return cursor2Object(cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
    
    protected ContentValues object2Cv(T object) {
        ContentValues values = new ContentValues();
        // Recording the runtime class lets cursor2Object rebuild the same subclass later.
        values.put(Columns._ID, object.getId());
        values.put(Columns._CLASS, object.getClass().getName());
        return values;
    }
    
    public T cursor2Object(Cursor cursor) {
        T object = null;
        try {
            String className = cursor.getString(cursor.getColumnIndex(Columns._CLASS));
            // Requires the stored class to be loadable and to have an accessible no-argument
            // constructor. The cast to T is unchecked, so a class of the wrong type only fails
            // where the result is used.
            object = (T)Class.forName(className).newInstance();
            object.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        } catch (Exception e) {
            // Any failure, such as an unknown class name or an instantiation error, is logged, and
            // the row maps to null instead of aborting the query.
            getLogger().warn(e.toString(), e);
            object = null;
        }
        return object;
    }
    
    private static Logger getLogger() {
        return Logger.getLogger(TAG);
    }
}
