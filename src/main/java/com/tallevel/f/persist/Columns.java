/*
 * Column name constants shared by the LOG table schema in LogDatabase and by the DAO mappings.
 */
package com.tallevel.f.persist;

public class Columns {
    public static final String _ID = "_ID";
    public static final String _CLASS = "_CLASS";
    public static final String LOG_DEST = "log_dest";
    public static final String LOG_STRING = "log_string";
    public static final String LOG_TIME = "log_time";
}
