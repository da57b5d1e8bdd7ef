// Stand-in for Apache Cordova 3.x CallbackContext: the answer channel of one exec call. It sends a
// PluginResult to the page by evaluating
//   cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback)
// in the web view (status is the ordinal of PluginResult.Status). NO_RESULT sends nothing; once a
// result without keepCallback has gone, later results are dropped.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

    private static final String TAG = "CallbackContext";

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                LOG.e(TAG, "Callback " + callbackId + " already answered; result dropped");
                return;
            }
            finished = !result.keepCallback;
        }
        if (result.status == PluginResult.Status.NO_RESULT) {
            return;
        }
        webView.runJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.status == PluginResult.Status.OK) + "," + result.status.ordinal() + ",["
                + (result.message == null ? "" : result.message) + "]," + result.keepCallback + ");");
    }
}
