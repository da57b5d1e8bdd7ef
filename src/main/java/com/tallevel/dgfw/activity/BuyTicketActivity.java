/*
 * Loads the bundled web app's train index route in the Cordova-based activity, with a load time of
 * 3000 and a URL-load timeout of 50000.
 */
package com.tallevel.dgfw.activity;

public class BuyTicketActivity extends CordovaWebViewActivity {

    @Override
    protected String getH5URL() {
        return "file:///android_asset/www/index.html#/trainIndex";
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
        return 50000;
    }

}
