/*
 * Loads the bundled web app's carrtLuggage route, with a load time of 3000 and a URL-load timeout
 * of 5000.
 */
package com.tallevel.dgfw.activity;

public class CarrtLuggageActivity extends CordovaWebViewActivity {

	@Override
	protected String getH5URL() {
		return "file:///android_asset/www/index.html#/carrtLuggage";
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
		return 5000;
	}

}
