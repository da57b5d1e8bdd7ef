/*
 * A dialog showing only a spinning ProgressBar, which taps outside it don't close.
 */
package com.tallevel.dgfw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 请求进行中显示的进度框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		show();
	}

	public void cancelDialog() {
		// Dismisses only while showing, so a repeated call does nothing.
		if (isShowing()) {
			dismiss();
		}
	}
}
