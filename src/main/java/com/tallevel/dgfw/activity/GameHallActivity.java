/*
 * Game hall screen. It loads the H5 URL from the intent extra h5url, with load time 3000 and load
 * timeout 10000.
 */
package com.tallevel.dgfw.activity;

/**
 * 游戏大厅类
 *
 */
public class GameHallActivity extends CordovaWebViewActivity {

    // h5地址由intent传入
    @Override
    protected String getH5URL() {
        String h5url = getIntent().getExtras().getString("h5url");
        return h5url;
    }

    @Override
    protected int getLoadTime() {
        return 3000;
    }

    @Override
    public int getLoadUrlTimeout() {
        return 10000;
    }



}
