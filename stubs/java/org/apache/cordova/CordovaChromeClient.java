// Stand-in for Apache Cordova 3.x CordovaChromeClient: the WebChromeClient of a CordovaWebView,
// made for its host. The bridge runs through CordovaWebView.exec, so it adds nothing to Android's.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

    protected final CordovaInterface cordova;

    public CordovaChromeClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }
}
