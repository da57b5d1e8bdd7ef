/*
 * CordovaWebView whose key-up handler consumes the back key, so releasing back never reaches the
 * superclass's handling; all other keys go to CordovaWebView. It also offers a helper that shows a
 * Toast through the view's own context.
 */
package com.tallevel.dgfw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Toast;

import org.apache.cordova.CordovaWebView;

public class NobackWebView extends CordovaWebView {

    private static Boolean isExit = false;
	public NobackWebView(Context context) {
		super(context);
		
	}

	public NobackWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NobackWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NobackWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 拦截返回键
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyUp(keyCode,event);
	}
	
	/**
	 * The duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void toastMessage(String msg, int duration){
		Toast.makeText(getContext(), msg, duration).show();
	}
	
}
