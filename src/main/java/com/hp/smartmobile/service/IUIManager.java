/*
 * Declares the dialog and selection UI that a host provides: a busy dialog shown and later stopped
 * by context, brief messages, a popup menu, a combo box and a search list. Choices from menus and
 * combo boxes come back through DialogInterface listeners, and the search list's outcome comes
 * through the nested callback.
 */
package com.hp.smartmobile.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONArray;

public interface IUIManager {
	
	/**
	 * Receives the outcome of searchlist; both methods take an untyped object, so callers must
	 * know what the implementation passes.
	 */
	public interface UIManagerCallBack{
		
		void ecSuccess(Object obj);
		void ecFail(Object obj);
	}
	
	public void showBusyDialog(Context context, String message, DialogInterface.OnCancelListener cancelListener);
	/**
	 * Same as the other overload, but it also takes the dialog's alpha and dim amount as floats.
	 */
	public void showBusyDialog(Context context, String message, float alpha, float dimAmount, DialogInterface.OnCancelListener cancelListener);
	/**
	 * Takes only a context, so it is matched to showBusyDialog by context rather than by a
	 * returned handle.
	 */
	public void stopBusyDialog(Context context);
	public void showInstantMessage(Context context, String message, long longOrShort);

	public void showPopupMenu(Activity activity, String title, JSONArray buttonNames,
			DialogInterface.OnClickListener listener);

	public void showComboBox(Activity activity, String title, JSONArray items,
			int defaultIndex, DialogInterface.OnClickListener listener, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener);

	public void searchlist(Context context, String title, JSONArray items,
			UIManagerCallBack callBack);
}
