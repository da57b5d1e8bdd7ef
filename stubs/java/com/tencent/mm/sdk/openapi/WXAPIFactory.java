/*
 * Stand-in for the WeChat SDK's WXAPIFactory (billing, not rebuilt). The API it makes answers as
 * an installed WeChat that can pay, so the app makes its prepay request; but no pay request is
 * ever sent (sendReq answers false), so nothing gets paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
