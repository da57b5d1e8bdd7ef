package com.tallevel.f;

import android.webkit.ConsoleMessage;

import com.hp.smartmobile.SmartMobile;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;

/**
 * Chrome client of the container's web view: the page's console messages go to the debug
 * console (SmartMobile's standard output).
 */
public class Mos3ChromeClient extends CordovaChromeClient {

	public Mos3ChromeClient(CordovaInterface cordova) {
		super(cordova);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		SmartMobile.singleton().println(consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}
}
