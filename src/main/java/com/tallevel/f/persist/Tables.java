/*
 * Table name constants shared by the schema and the DAOs.
 */
package com.tallevel.f.persist;

public class Tables {
    public static final String LOG = "LOG";
}
