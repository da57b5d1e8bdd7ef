package com.tallevel.f;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.tallevel.f.service.UploadOnbootReceiver;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.platform.AndroidContext;

/**
 * app 入口
 *
 */
public class SFAApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * 调试推送
         */
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        /**
         * 注册奔溃日志处理器
         */
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(this);
        AndroidContext ctx = new AndroidContext(this);
        SmartMobileSettings settings = new SmartMobileSettings();
        settings.setDebugMode(false);
        // Sets up push, crash handling and SmartMobile when the process starts. Push is
        // initialized in debug mode and the crash handler is installed before SmartMobile.
        // SmartMobile gets an Android context, settings with debug mode off and the service
        // locator. MainActivity reads that debug flag to choose between its debug page and the
        // installed mobilet. Its service lookups depend on this init having run. The image upload
        // is scheduled last, after SmartMobile is ready.
        SmartMobile.singleton().init(ctx, settings, new Mos3ServiceLocator(ctx, settings));
        UploadOnbootReceiver.scheduleImageUpload(this);
    }

    @Override
    public void onTerminate() {
        SmartMobile.singleton().destroy();

        super.onTerminate();
    }
}
