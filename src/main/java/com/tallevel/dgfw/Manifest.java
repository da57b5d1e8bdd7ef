/*
 * Holds the custom permission name as a string constant.
 */
package com.tallevel.dgfw;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tallevel.dgfw.permission.JPUSH_MESSAGE";
    }
}
