package com.tallevel.dgfw.example;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The Android system's part in binding one of the app's own services, which Robolectric leaves
 * to its user: the service is created once, and the caller gets its name and binder on the main
 * thread. Other bindings go to Robolectric as before. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContextImpl extends ShadowContextImpl {

	private static final Map<String, Service> services = new HashMap<>();
	private static Application owner;

	@Override
	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		final ComponentName name = intent.getComponent();
		final String app = RuntimeEnvironment.getApplication().getPackageName();
		if (name == null || !app.equals(name.getPackageName())) {
			return super.bindService(intent, connection, flags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connection.onServiceConnected(name, service(name, intent).onBind(intent));
			}
		});
		return true;
	}

	@SuppressWarnings("unchecked")
	private static synchronized Service service(ComponentName name, Intent intent) {
		if (owner != RuntimeEnvironment.getApplication()) {
			// a new application (a new test) is a new process: its services are created anew
			services.clear();
			owner = RuntimeEnvironment.getApplication();
		}
		Service service = services.get(name.getClassName());
		if (service == null) {
			try {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent)
						.create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name.getClassName(), service);
		}
		return service;
	}
}
