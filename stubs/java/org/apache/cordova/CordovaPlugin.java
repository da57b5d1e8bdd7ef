// Stand-in for Apache Cordova 3.x CordovaPlugin: base class of the native plugins that the page
// reaches through CordovaWebView.exec. CordovaWebView creates each one on its first call, from the
// class named in res/xml/config.xml, and initializes it with the host and the web view.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false for an action this plugin does not know; subclasses handle theirs first. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }

    /** Called by CordovaActivity for a result started through startActivityForResult(plugin, ...). */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
