/*
 * Hosts the app's Cordova web view and decides which page it loads. onCreate builds the web view
 * and its client, and when SmartMobile settings are in debug mode it adds an on-screen console, a
 * command input and a broadcast receiver before initApp runs. initApp first sends a device record
 * through logUser, then loads either the debug page or the installed mobilet's index file. The
 * console and receiver fields are set only on the debug path, so onResume and onDestroy check them
 * for null. showpushDialog keeps one dialog and reuses it for every push message.
 */
package com.tallevel.f;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.f.vo.LogObject;
import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.TextViewOutput;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.log4j.Logger;

public class MainActivity extends CordovaActivity
{
	private static final String TAG = "MainActivity";

    /**
     * Set only by addDebugLayout; onDestroy unregisters it only when non-null.
     */
    private BroadcastReceiver mCommandReceiver;
	/**
	 * Wraps the on-screen debug TextView and serves as SmartMobile's standard output while in
	 * debug mode.
	 */
	private TextViewOutput mDebugConsole;

    /**
     * push 提示框
     */
    private AlertDialog pushDialog;

    private CordovaWebView webView;

	private Logger getLogger() {
        return Logger.getLogger(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The web view is created here rather than by the base class so it can get a white
        // background and a client chosen by platform level before init.
        webView = new CordovaWebView(this);
        webView.setBackgroundColor(Color.WHITE);
        CordovaWebViewClient webViewClient;
        // API 11 is the cut-off: below it the plain Cordova client is used, from 11 up the
        // IceCream variant.
        if(Build.VERSION.SDK_INT < 11) {
            /**
             * For old Android platform
             */
            webViewClient = new CordovaWebViewClient(this, webView);
        } else {
            webViewClient = new IceCreamCordovaWebViewClient(this, webView);
        }
        // Init must finish before the debug layout is inflated into root and before initApp loads
        // any URL.
        super.init(webView, webViewClient, new Mos3ChromeClient(this));

        if (SmartMobile.singleton().getSmartMobileSettings().isDebugMode()) {
            addDebugLayout();
            enableRemoteDebug();
        }

        initApp();
    }

    @SuppressLint("NewApi")
    protected void enableRemoteDebug() {
        // setWebContentsDebuggingEnabled exists only from API 19, so older devices just skip
        // remote debugging.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    protected void addDebugLayout() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.debug_layout, root);

        TextView debugConsole = (TextView) view.findViewById(R.id.debug_console);
        mDebugConsole = new TextViewOutput(debugConsole);
        // From here on, SmartMobile output goes to the on-screen console instead of its default
        // output.
        SmartMobile.singleton().setStandardOutput(mDebugConsole);

        EditText debugInput = (EditText) view.findViewById(R.id.debug_input);
        debugInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                // Only the IME "send" action runs a command; other actions return false so the
                // system handles them. Text is cleared only when Commands accepts it.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                	String value = v.getEditableText().toString();
                	if (Commands.doCommand(MainActivity.this, value)) {
                		v.getEditableText().clear();
                		handled = true;
                	} else {
                    	Toast.makeText(MainActivity.this, "Unknown command", Toast.LENGTH_SHORT).show();
                	}
                }
                return handled;
			}        	
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACTION_LOAD");
        intentFilter.addAction("BROADCAST_ACTION_REFRESH");
        intentFilter.addAction("BROADCAST_ACTION_SHOW_CONSOLE");
        intentFilter.addAction("BROADCAST_ACTION_HIDE_CONSOLE");
        intentFilter.addAction("BROADCAST_ACTION_CLEAR_CONSOLE");

        mCommandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("BROADCAST_ACTION_LOAD")) {
                    int alen = intent.getExtras().getInt("argsLen");
                    if( alen > 0) {
                        String[] args = new String[alen];
                        for( int i=0; i< alen; i++) {
                            args[i] = intent.getExtras().getString("arg"+i);
                        }
                        loadUrl(args[0]);
                        return;
                    }
                } else if (intent.getAction().equals("BROADCAST_ACTION_REFRESH")) {
					appView.reload();
				} else if (intent.getAction().equals("BROADCAST_ACTION_SHOW_CONSOLE")) {
					// mDebugConsole is always set before the receiver is registered, so these
					// console actions can use it without a null check.
					mDebugConsole.show();
				} else if (intent.getAction().equals("BROADCAST_ACTION_HIDE_CONSOLE")) {
					mDebugConsole.hide();
				} else if (intent.getAction().equals("BROADCAST_ACTION_CLEAR_CONSOLE")) {
					mDebugConsole.clear();
                }
            }
        };
        // Registered only on this debug path, so mCommandReceiver stays null in normal mode. It is
        // not exported: only this app's own broadcasts (Commands) reach it.
        if (Build.VERSION.SDK_INT >= 26) {
            // The three-argument registerReceiver overload with flags is used only from API 26;
            // older levels use the two-argument form.
            registerReceiver(mCommandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCommandReceiver, intentFilter);
        }
    }

    private void initApp() {
    	// logUser runs before any page load and handles all of its own failures, so a logging
    	// error never stops the app from loading.
    	logUser();
    	
    	if (SmartMobile.singleton().getSmartMobileSettings().isDebugMode()) {
    		// In debug mode the installed app is skipped entirely and the configured debug page is
    		// loaded instead.
    		loadUrl(AppProps.singleton().getDebugPageUrl());
    	} else {
			String id = AppProps.singleton().getMobiletId();
			IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
    		App app = appMgr.getApp(id);
			// When no app is registered under the mobilet id, no URL is loaded at all.
			if (app != null) {
				String path = app.getPath();
				getLogger().debug("App path:"+path);
				// Any exception in this block, for example a missing "index" key in the app's
				// JSON, is logged and leaves the page unloaded.
				try {
					String index = app.getJsonExtends().getString("index");
					getLogger().debug("App index:"+index);
					
		            // The existence and directory checks only write to the log; they do not affect
		            // which URL is built.
		            File file = new File(path);
		            if (!file.exists()) {
		                getLogger().debug("no exist");
		            } else if (file.isFile()) {
		                getLogger().debug("is file");
		            } else {
		                String[] files = file.list();
		                for (int i = 0; i < files.length; i++) {
		                	getLogger().debug(files[i]);
		                }
		            }
					String indexPath = "file://" + path + "/" + index;
					getLogger().debug(indexPath);
			        
					// The splash drawable is set before the timed load, so the 3000 ms load uses
					// this image as its splash screen.
					super.setIntegerProperty("splashscreen", R.drawable.splash);
					loadUrl(indexPath, 3000);
				} catch (Exception e) {
					getLogger().warn(e.toString(), e);
				}
			}
    	}
    }
    
    @Override
    public void onDestroy() {
        if (mCommandReceiver != null) {
        	unregisterReceiver(mCommandReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        Log.i("applog", "MainActivity onResume");

        super.onResume();

        // mDebugConsole is non-null only in debug mode; each resume points SmartMobile output back
        // at it.
        if (mDebugConsole != null) {
            SmartMobile.singleton().setStandardOutput(mDebugConsole);
        }
    }

    @Override
    protected void onPause()
    {
		Log.d(TAG, "onPause");
    	postProfile();
        super.onPause();
    }

    private void postProfile() {
    }

    private void logUser() {
    	try {
    		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
    		App app = appMgr.getApp(AppProps.singleton().getMobiletId());

    		// GPS is tried first and network second; when neither has a last-known fix, latitude
    		// and longitude are sent as -1.
    		Location location = null;
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			ContainerInfo cinfo = resMgr.getContainerInfo();
			// Device type "phone" is reported as "Phone" and any other value as "Tablet". The
			// record is serialized with Gson and handed to AsynLogUser together with the server
			// URL.
			LogObject logObject = LogObject.newLogUser(
					"",
					AppProps.singleton().getMobiletId(), 
					cinfo.getDeviceId(), 
					app.getVersion(), 
					cinfo.getContainerVersion(),
					"Android",
					cinfo.getDeviceType().equals("phone") ? "Phone" : "Tablet",
					Constants.DEVICE_MODEL,
					getResources().getConfiguration().locale.toString(),
					Constants.DEVICE_OS_VERSION,
					cinfo.getScreenX(),
					cinfo.getScreenY(),
					cinfo.getDpi(),					
					location != null ? location.getLatitude() : -1,
					location != null ? location.getLongitude() : -1);

			Gson gson = new Gson();
			String logString = gson.toJson(logObject);
			
			AsynLogUser asynLogUser = AsynLogUser.getInstance(this);
			asynLogUser.logUser(AppProps.singleton().getServerUrl(), logString);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		getLogger().debug("logUser done");
    }

    public void showpushDialog(String alert) {
        // The dialog is built on the first call only; later calls reuse it and only change the
        // title.
        if (pushDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon);
            builder.setTitle(alert);
            builder.setPositiveButton(android.R.string.ok, null);

            pushDialog = builder.create();
            pushDialog.setCancelable(true);
        } else {
            // the dialog is reused, so show the current message
            pushDialog.setTitle(alert);
        }
        try {
            // show can throw, for example when the activity is no longer in a usable window state;
            // the exception is logged and the message is dropped.
            pushDialog.show();
        } catch(Exception e) {
        	getLogger().warn(e.toString(), e);
        }
    }
}
