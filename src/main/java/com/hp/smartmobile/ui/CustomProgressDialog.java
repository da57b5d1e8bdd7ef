/*
 * A progress dialog that shows its own layout with an optional message and can be built and shown
 * in one static call. The constructors store the message, and onCreate puts it into the layout's
 * text view once the window is created. Each instance keeps a reference to itself, which stop()
 * uses to dismiss it.
 */
package com.hp.smartmobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.smartmobile.R;

public class CustomProgressDialog extends ProgressDialog {

	private float alpha = 0.5f;
	private float dimAmount = 0.5f;
	private String mMsg;
	private TextView tv_msg;
	private RelativeLayout rlLevel3;

	public CustomProgressDialog(Context context, int theme, String msg) {
		super(context, theme);
		this.mMsg = msg;
		mdialog= this;
	}

	public CustomProgressDialog(Context context, String msg) {
		super(context);
		this.mMsg = msg;
		mdialog= this;
	}

	public CustomProgressDialog(Context context, String msg,
			float alpha, float dimAmount) {
		this(context, msg);
		// A value outside the open range (0, 1) is ignored and the default 0.5 stays. For example,
		// 1.0 or 0 keeps 0.5, while 0.3 is taken.
		if(alpha > 0 && alpha < 1) {
			this.alpha = alpha;
		}
		if(dimAmount > 0 && dimAmount < 1) {
			this.dimAmount = dimAmount;
		}
	}

	public CustomProgressDialog(Context context, int theme, String msg,
			float alpha, float dimAmount) {
		this(context, theme, msg);
		if(alpha > 0 && alpha < 1) {
			this.alpha = alpha;
		}
		if(dimAmount > 0 && dimAmount < 1) {
			this.dimAmount = dimAmount;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		tv_msg= (TextView) findViewById(R.id.tv_msg);
		// A null message leaves whatever text the layout itself defines.
		if(mMsg != null) {
			tv_msg.setText(mMsg);
		}
	}
	private CustomProgressDialog mdialog;
	public void stop(){
		if(mdialog!=null){
			mdialog.dismiss();
		}
	}
	/**
	 *
	 * @param cancelable 点击返回 是否可以 关闭progress dialog
	 */
	public static CustomProgressDialog show(Context context,
			boolean cancelable, String msg){
		// Uses the default theme. The dialog is already showing when it is returned, so the caller
		// only has to keep it in order to dismiss it later.
		CustomProgressDialog dialog =  new CustomProgressDialog(context, msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static CustomProgressDialog show(Context context,
			   boolean cancelable, String msg, float alpha, float dimAmount){
		CustomProgressDialog dialog =
				new CustomProgressDialog(context, msg, alpha, dimAmount);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
