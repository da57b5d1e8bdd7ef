/*
 * Loads whatever page the caller passes in the "h5url" extra into the Cordova web view, with the
 * same 3000 and 5000 timing values.
 */
package com.tallevel.dgfw.activity;

public class ViewSupportTrainActivity extends CordovaWebViewActivity {
	@Override
	protected String getH5URL() {
		String url = getIntent().getExtras().getString("h5url");
		return url;
	}
	/**
	 * h5页面加载耗时时间
	 */
	@Override
	protected int getLoadTime(){
		return 3000;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * h5页面是否加载完毕超时时间
	 */
	@Override
	public int getLoadUrlTimeout(){
		return 5000;
	}
}
