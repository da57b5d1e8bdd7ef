/*
 * Hosts an H5 page in a Cordova web view and covers each page load with a full-screen animation
 * dialog. onCreate stores the load timeout before super.onCreate, then sets up the dialog and the
 * web view. It installs a web view client, picked by platform level, whose page-start and
 * page-finish hooks call startLoad and endLoad. It then loads the URL and load time supplied by
 * the subclass. The back key clears the splash and the dialog and always finishes the activity.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.widget.AnimationDialog;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

/**
 * 描述：h5主页面基类
 *
 */
@SuppressLint("NewApi")
public abstract  class CordovaWebViewActivity extends CordovaActivity{

    /**
     * Created in onCreate and handed to init together with the client that was built around it.
     */
    private CordovaWebView webView;

    private Animation anim_train;
    private ImageView img_anim_train;
    private ImageView img_anim_line1;
    private ImageView img_anim_line2;
    private ImageView img_anim_line3;

    private ImageView img_anim_cloud1;
    private ImageView img_anim_cloud2;
    private ImageView img_anim_cloud3;
    private ImageView img_anim_cloud4;

    private Animation relativc_anim;
    private ImageView relativc_anim_img1;
    private Animation relativc_anim2;
    private ImageView relativc_anim_img2;
    private Animation relativc_anim3;
    private ImageView relativc_anim_img3;


    /**
     * Duration of each pass of the shared translate animation in trainLineAnim.
     */
    private long LINE_SPEED = 200;
    private long CLOUD_SPEED = 2000;
    private long DELAY_TIME = 1550;
    private long DELAY_TIME2 = 1000;
    private Dialog loadDialog;
    private AnimationSet set1;
    private AnimationSet set2;
    private AnimationSet set3;
    private Handler myHandler;

    /**
     * Shown on each page start that is not a blank page and closed on each page finish. startLoad,
     * endLoad and onKeyDown all need onCreate to have created it first.
     */
    private AnimationDialog animationDialog = null;

    /**
     * Moves a view from x 0 to x 2 with no vertical change. The same instance is reused for every
     * view passed to trainLineAnim.
     */
    private Animation anim = new TranslateAnimation(0,2,0,0);

    /**
     * Stored as the integer property loadUrlTimeoutValue at the very start of onCreate.
     */
    public abstract int getLoadUrlTimeout();
    /**
     * URL given to loadUrl as the last step of onCreate.
     */
    protected abstract String getH5URL();
    /**
     * Second argument of the loadUrl call at the end of onCreate.
     */
    protected abstract int getLoadTime();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate so the property is already set when the base activity is
        // created.
        super.setIntegerProperty("loadUrlTimeoutValue", getLoadUrlTimeout());
        super.onCreate(savedInstanceState);
        //初完成动画加载对话框
        animationDialog = new AnimationDialog(this);
        // The user cannot cancel the dialog while a page loads. onKeyDown makes it cancelable
        // again, but only after it has been dismissed.
        animationDialog.setCancelable(false);
        Window dialogWindow = animationDialog.getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog cover the whole
        // screen.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        webView = new CordovaWebView(this);

        webView.setBackgroundColor(getResources().getColor(R.color.white));

        // setMediaPlaybackRequiresUserGesture is not available on older levels, so it is only
        // called above Jelly Bean. Build.VERSION.SDK is a string and has to be parsed before the
        // comparison.
        if(Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.JELLY_BEAN) webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        webView.bindButton(false);


        // Both branches override the same two hooks. Only the base class differs: the plain client
        // below Honeycomb and the IceCream client otherwise.
        CordovaWebViewClient webViewClient;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            webViewClient = new CordovaWebViewClient(this, webView) {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    endLoad();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Blank-page loads do not raise the dialog, so only real navigations show the
                    // loading animation.
                    if(!url.equals("about:blank")){
                        startLoad();
                    }
                }

            };
        } else {
            webViewClient = new IceCreamCordovaWebViewClient(this, webView) {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    endLoad();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if(!url.equals("about:blank")){
                        startLoad();
                    }
                }

            };

        }
        // The chrome client's progress override only passes the call to the base class.
        this.init(webView,webViewClient,new CordovaChromeClient(CordovaWebViewActivity.this){
            @Override
            public void onProgressChanged(WebView view, int progress){
                super.onProgressChanged(view, progress);
            }
        });
        // Load your application
        loadUrl(getH5URL(), getLoadTime());
    }

    /**
     * Repeats the 2-pixel shift on img every LINE_SPEED ms without end. Because fill-after is off,
     * the view snaps back to its start after each pass.
     */
    private void trainLineAnim(ImageView img){
        anim.setDuration(LINE_SPEED);
        anim.setFillAfter(false);
        anim.setRepeatCount(Animation.INFINITE);
        img.startAnimation(anim);
    }

    /**
     * The isShowing check stops repeated page-start events, for example from redirects, from
     * showing the dialog a second time.
     */
    private void startLoad(){
        if(!animationDialog.isShowing()){
            animationDialog.show();

        }
    }

    /**
     * Does anything only while the dialog is up: it closes the dialog and removes the Cordova
     * splash. A page finish with no visible dialog changes nothing.
     */
    private void endLoad(){
        if(animationDialog.isShowing()){
            animationDialog.dismiss();
            animationDialog.cancel();
            removeSplashScreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leaves the activity, even when the web view has history. The splash and
        // dialog are cleared first, and returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.removeSplashScreen();
            animationDialog.cancel();
            animationDialog.dismiss();
            animationDialog.setCancelable(true);
            animationDialog.setCanceledOnTouchOutside(true);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
