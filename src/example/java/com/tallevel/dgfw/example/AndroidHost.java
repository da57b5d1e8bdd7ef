package com.tallevel.dgfw.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The part of an install that Robolectric leaves to its user: the manifest's permissions are
 * granted. (Binding the app's own services is ShadowHostContextImpl's part.)
 */
public class AndroidHost {

	public static void install(Application app) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}
}
