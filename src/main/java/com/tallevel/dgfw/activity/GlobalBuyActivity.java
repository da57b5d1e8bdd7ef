/*
 * Points the shared Cordova web view screen at the bundled page's nationalShop route, with a load
 * time of 3000 and a URL-load timeout of 5000.
 */
package com.tallevel.dgfw.activity;

/**
 * 全球购
 */
public class GlobalBuyActivity extends CordovaWebViewActivity {
    @Override
    protected String getH5URL() {
        return "file:///android_asset/www/index.html#/nationalShop";
    }

    @Override
    protected int getLoadTime() {
        return 3000;
    }

    @Override
    public int getLoadUrlTimeout() {
        return 5000;
    }
}
