// Stand-in for Apache Cordova 3.x CordovaWebViewClient: the WebViewClient of a CordovaWebView. A
// finished page tells the view, so the load timer of CordovaActivity.loadUrl stops.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    private final CordovaWebView appView;

    /** The host is reached through the view; cordova is kept for the 3.x signature. */
    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.appView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        appView.pageToken++;
    }
}
