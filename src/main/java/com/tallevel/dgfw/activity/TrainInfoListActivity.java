/*
 * Opens the bundled HTML station search route in the Cordova web view, with a load time of 3000
 * and a load timeout of 5000.
 */
package com.tallevel.dgfw.activity;

public class TrainInfoListActivity extends CordovaWebViewActivity {
	@Override
	protected String getH5URL() {
		return "file:///android_asset/www/index.html#/searchStation";
	}

	/**
	 * h5页面加载耗时时间
	 */
	@Override
	protected int getLoadTime(){
		return 3000;
	}

	/**
	 * h5页面是否加载完毕超时时间
	 */
	@Override
	public int getLoadUrlTimeout(){
		return 5000;
	}
}
