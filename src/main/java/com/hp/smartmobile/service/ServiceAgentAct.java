/*
 * Acts as a go-between activity: it starts the activity class named in its intent for a result,
 * passes that result to the service it looks up by name through SmartMobile's service locator, and
 * then closes itself.
 */
package com.hp.smartmobile.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hp.smartmobile.SmartMobile;

/**
 * Starts an activity for a service (extras EXTERNAL_ACTIVITY_NAME, EXTERNAL_ACTIVITY_EXTRAS,
 * EXTERNAL_REQUESTCODE) and hands its result to the service named by EXTERNAL_REQUEST_SERVICE.
 */
public class ServiceAgentAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on the first creation; after a recreate the target activity is already
		// running, and launching it again would start it twice.
		if (savedInstanceState == null) {
			Intent in = getIntent();
			Intent intent = new Intent(this, (Class<?>) in.getSerializableExtra("EXTERNAL_ACTIVITY_NAME"));
			Bundle extras = in.getBundleExtra("EXTERNAL_ACTIVITY_EXTRAS");
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivityForResult(intent, in.getIntExtra("EXTERNAL_REQUESTCODE", 0));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SmartMobileService service = SmartMobile.singleton().getServiceLocator()
				.lookupService(getIntent().getStringExtra("EXTERNAL_REQUEST_SERVICE"));
		if (service != null) {
			service.onExternalActivityResult(requestCode, resultCode, data);
		}
		// Finishes whether or not a service was found, so the agent does not stay on screen.
		finish();
	}
}
