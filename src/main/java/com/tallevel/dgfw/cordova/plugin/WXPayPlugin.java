package com.tallevel.dgfw.cordova.plugin;

/**
 * 微信支付：记录正在进行的支付类型
 */
public class WXPayPlugin {
	/** 支付类型（WXPayAsyncTask 发起支付时写入） */
	public static String optType;
}
