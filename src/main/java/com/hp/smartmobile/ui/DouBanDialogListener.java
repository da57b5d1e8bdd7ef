/*
 * Callbacks for page-loading events. onPageBegin answers with one of the three ACTION constants,
 * and the other methods report the start, an error, or the finish for a given URL.
 */
package com.hp.smartmobile.ui;

public interface DouBanDialogListener {
	
	/** 未处理登录页面*/
	public static final int ACTION_UNPROCCESS = 0;
	/** 已经处理登录页面*/
	public static final int ACTION_PROCCESSED = 1;
	/** 文件下载*/
	public static final int ACTION_DIALOG_PROCCESS = 2;
	
	/***
	 * @param url
	 * @return 当前页面的处理状态，1为已经处理，0为为处理，2为隐藏登录页面文件下载
	 */
	public int onPageBegin(String url);
	
	public boolean onPageStart(String url);
	
	public void onReceivedError(int errorCode, String description,
            String failingUrl);

    public void onPageFinished(String url);
}
