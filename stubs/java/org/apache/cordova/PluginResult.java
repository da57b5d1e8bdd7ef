// Stand-in for Apache Cordova 3.x PluginResult: a plugin's answer to one exec call, a status, an
// optional message (kept as JSON text) and whether the page's callback stays open for more answers.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    public enum Status { NO_RESULT, OK, JSON_EXCEPTION, ERROR }

    final Status status;
    final String message;
    boolean keepCallback;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message == null ? null : message.toString();
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message == null ? null : JSONObject.quote(message);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
