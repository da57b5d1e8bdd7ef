/*
 * Shows short messages through one reused Toast, so a new message replaces the visible text
 * instead of queuing behind it.
 */
package com.tallevel.dgfw.service;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一界面只用一个 Toast：新消息替换正在显示的文字，不排队
 */
public class ToastShowInfo {
	private Context context;
	private Toast toast;

	public ToastShowInfo(Context context) {
		this.context = context;
	}

	public void toastShow(String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
