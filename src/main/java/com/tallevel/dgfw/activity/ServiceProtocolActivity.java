/*
 * Opens the service agreement page in the shared web view screen, with load time 3000 and URL
 * timeout 10000.
 */
package com.tallevel.dgfw.activity;

public class ServiceProtocolActivity extends CordovaWebViewActivity {
	@Override
	protected String getH5URL() {
		return "http://www.provider.example/app/Privacy.html";
	}

	@Override
	protected int getLoadTime() {
		return 3000;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public int getLoadUrlTimeout() {
		return 10000;
	}
}
