// Stand-in for Apache Cordova 3.x CordovaInterface: what a plugin sees of its host (CordovaActivity
// implements it): the activity, a thread pool for long work, and who gets onActivityResult.
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();

    void setActivityResultCallback(CordovaPlugin plugin);
}
