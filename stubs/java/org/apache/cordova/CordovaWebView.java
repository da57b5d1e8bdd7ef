// Stand-in for Apache Cordova 3.x CordovaWebView: a WebView with JavaScript on and the native bridge
// "cordovaNative" added. The page calls cordovaNative.exec(service, action, callbackId, argsJson);
// the service names a <feature> of res/xml/config.xml whose "android-package" param is the plugin
// class, created on its first call and initialized with the host (CordovaActivity) and this view.
// Answers come back through CallbackContext. bindButton(true) hands the back key to the page as a
// "backbutton" document event; otherwise back goes back in the history when it can.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {

    private static final String TAG = "CordovaWebView";

    /** Plugin class names by service, from config.xml. */
    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean backButtonBound;
    /** The host (the CordovaActivity this view was made in), handed to the plugins. */
    private CordovaInterface cordova;
    /** Bumped by every page load and every finished page; a load timer checks it. */
    int pageToken;

    public CordovaWebView(Context context) {
        super(context);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /** Android's WebView has no private browsing any more; the flag is ignored. */
    public CordovaWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "cordovaNative");
        if (getContext() instanceof CordovaInterface) {
            cordova = (CordovaInterface) getContext();
        }
        readConfig();
    }

    private void readConfig() {
        Context ctx = getContext();
        int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = ctx.getResources().getXml(id);
        try {
            String feature = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (ev == XmlPullParser.START_TAG && "param".equals(xml.getName())
                        && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                } else if (ev == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    feature = null;
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Cannot read config.xml: " + e);
        } finally {
            xml.close();
        }
    }

    public void bindButton(boolean override) {
        backButtonBound = override;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backButtonBound) {
                runJavascript("document.dispatchEvent(new Event('backbutton'));");
                return true;
            }
            if (canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The bridge the page calls: runs action of the plugin registered as service. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callback = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
                    "No plugin for service " + service));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(argsJson), callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
                        "Invalid action " + action + " for service " + service));
            }
        } catch (JSONException e) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LOG.e(TAG, "Cannot create plugin " + className + ": " + e);
                return null;
            }
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Evaluates js in the page, on the main thread. */
    void runJavascript(final String js) {
        Runnable run = new Runnable() {
            public void run() {
                evaluateJavascript(js, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /** Loads url; a page that has not finished after timeout ms is stopped and replaced by about:blank. */
    void loadUrlWithTimeout(final String url, int timeout) {
        final int token = ++pageToken;
        loadUrl(url);
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (token == pageToken) {
                    LOG.e(TAG, "Timed out loading " + url);
                    stopLoading();
                    loadUrl("about:blank");
                }
            }
        }, timeout);
    }
}
