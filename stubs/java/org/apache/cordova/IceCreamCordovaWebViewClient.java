// Stand-in for Apache Cordova 3.x IceCreamCordovaWebViewClient: the client the app picks on API 11
// and up. Current WebViews need nothing more, so it behaves as CordovaWebViewClient.
package org.apache.cordova;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
