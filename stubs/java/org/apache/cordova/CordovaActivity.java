// Stand-in for Apache Cordova 3.x CordovaActivity: the host screen of a web app. onCreate makes a
// vertical root layout; init puts the CordovaWebView in it with its clients; loadUrl loads a page,
// and stops it after the "loadUrlTimeoutValue" property (ms, default 20000) if it has not finished;
// loadUrl(url, time) first shows the "splashscreen" drawable property, if set, for time ms. As the
// CordovaInterface of its plugins it gives them a thread pool and forwards onActivityResult to the
// plugin that asked for it.
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {

    protected LinearLayout root;
    protected CordovaWebView appView;
    private final Bundle properties = new Bundle();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private CordovaPlugin activityResultCallback;
    private Dialog splashDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
    }

    public void setIntegerProperty(String name, int value) {
        properties.putInt(name, value);
    }

    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient,
            CordovaChromeClient webChromeClient) {
        appView = webView;
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void loadUrl(String url) {
        appView.loadUrlWithTimeout(url, properties.getInt("loadUrlTimeoutValue", 20000));
    }

    public void loadUrl(String url, int time) {
        int splash = properties.getInt("splashscreen", 0);
        if (splash != 0 && splashDialog == null) {
            ImageView image = new ImageView(this);
            image.setImageResource(splash);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
            splashDialog.setContentView(image);
            splashDialog.setCancelable(false);
            splashDialog.show();
            root.postDelayed(new Runnable() {
                public void run() {
                    removeSplashScreen();
                }
            }, time);
        }
        loadUrl(url);
    }

    public void removeSplashScreen() {
        if (splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        activityResultCallback = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        removeSplashScreen();
        threadPool.shutdown();
        super.onDestroy();
    }
}
