/*
 * Shows centered custom toasts built from the toast layout with the application context, and also
 * shows an order-limit alert dialog. A single static Toast is kept so that each new toast first
 * cancels the previous one instead of queuing behind it. The resource-id overloads resolve the
 * string and then delegate to the text overloads.
 */
package com.tallevel.dgfw.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.application.MyApplication;

public class ToastUtils {
	
	/**
	 * The last toast shown; it is read only by cancelToast and is replaced by each new toast.
	 */
	private static Toast mToast;
	
	public enum ToastStatus{
		OK, ERROR;
	}
	/**
	 * 显示Toast
	 * @param message 为String型
	 * @param isLong 是否显示长时间
	 */
	public static void showToast(String message, boolean isLong) {
		// A blank or missing message, as judged by StringUtil.isVoid, shows nothing and leaves any
		// current toast on screen.
		if (!StringUtil.isVoid(message)) {
			cancelToast();
			View view = LayoutInflater.from(MyApplication.getInstance())
					.inflate(R.layout.toast, null);
			TextView mMessageTextView = (TextView) view.findViewById(R.id.tv_message);
			mMessageTextView.setText(message);
			mToast = new Toast(MyApplication.getInstance());
			mToast.setView(view);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			if (isLong) {
				mToast.setDuration(Toast.LENGTH_LONG);
			} else {
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}
	
	public static void showToast(int resId, ToastStatus status) {
		String message = MyApplication.getInstance().getResources().getString(resId);
		showToast(message, status);
	}
	
	public static void showToast(Object message, ToastStatus status) {
		if(!StringUtil.isVoid(message)) {
			cancelToast();
			View view = LayoutInflater.from(MyApplication.getInstance())
					.inflate(R.layout.toast, null);
			TextView mMessageTextView = (TextView) view.findViewById(R.id.tv_message);
			ImageView mImageViewStatus = (ImageView) view.findViewById(R.id.iv_toast);
			mImageViewStatus.setVisibility(View.GONE);
			// Assigns the OK or ERROR drawable to the icon, whose visibility was set to GONE just
			// above.
			switch (status) {
			case OK:
				mImageViewStatus.setBackgroundResource(R.drawable.toast_ok);
				break;
			case ERROR:
				mImageViewStatus.setBackgroundResource(R.drawable.toast_error);
				break;
			}
			mMessageTextView.setText(message.toString());
			mToast = new Toast(MyApplication.getInstance());
			mToast.setView(view);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			// This overload always shows the toast for the long duration, whatever the status.
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.show();
		}
	}
	
	/**
	 * 显示Toast
	 * @param message 字符串资源id
	 * @param isLong 是否显示长时间
	 */
	public static void showToast(int message, boolean isLong) {
		String str = MyApplication.getInstance().getResources().getString(message);
		showToast(str, isLong);
	}
	
	/**
	 * 取消当前Toast
	 */
	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	public static void showOrderLimitAlertDialog(final int maxNum,
			Context context,
			boolean asContextTip) {
		// Shows the dialog when the application's first-time flag is set or when the caller forces
		// it. The flag is cleared immediately, so later unforced calls do nothing.
		if (MyApplication.getInstance().isOrderLimitFirst() || asContextTip) {
			final String message = "根据铁路相关规定，单个用户每天限点"
					+ maxNum + "份餐食."
					+ "如需团体出行，请在【团餐预定】中进行提前预订。";
			MyApplication.getInstance().setIsOrderLimitFirst(false);
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so the back key and outside touches do not dismiss it; only the
			// close button does.
			builder.setCancelable(false);
			final AlertDialog dlg = builder.create();
			dlg.show();
			View view = LayoutInflater.from(context).inflate(R.layout.alertorderlimit, null);
			TextView show = (TextView) view.findViewById(R.id.showmessage);
			show.setText(message);
			Button close = (Button) view.findViewById(R.id.close);
			
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			// The custom view goes into the dialog's window after show(), because the dialog
			// builds its default layout when first shown and would otherwise replace it.
			Window window = dlg.getWindow();
			window.setContentView(view);
		}
	}
}
