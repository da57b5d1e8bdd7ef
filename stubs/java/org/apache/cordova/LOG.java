// Stand-in for Apache Cordova 3.x LOG: the logging helper the app calls, written to Android's log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
