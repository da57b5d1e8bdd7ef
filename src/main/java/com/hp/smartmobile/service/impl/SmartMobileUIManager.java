/*
 * Shows the app's transient UI: a busy dialog, short messages, a search list in its own activity,
 * a popup menu and a single-choice combo box. The busy dialog, popup menu and combo box are each
 * held through a weak reference, so a new one first closes a previous one that is still alive,
 * without keeping a closed dialog from being collected. The search list is the one asynchronous
 * path: searchlist stores the callback and starts an agent activity, and onExternalActivityResult
 * later delivers the choice and clears the callback.
 */
package com.hp.smartmobile.service.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.service.IUIManager;
import com.hp.smartmobile.service.ServiceAgentAct;
import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.ui.CustomProgressDialog;
import com.hp.smartmobile.ui.SearchListAct;

import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class SmartMobileUIManager extends SmartMobileService implements IUIManager {
	private static final String TAG = "SmartMobileUIManager";

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	private WeakReference<CustomProgressDialog> mPDlg;
	private WeakReference<AlertDialog> mPopupMenu;
	private WeakReference<AlertDialog> mComboBox;

	public SmartMobileUIManager(IContextable context) {
		super(context);

	}

	@Override
	protected void onCreate() {
		OnStatusChangeListener listener = getInitializtionListener();
		if (listener != null)
			listener.onReady(this);
	}

	/**
	 * Request code that ties the search list result back to the callback stored by searchlist.
	 */
	public static final int REQUEST_SEARCHLIST_CODE = 100;

	@Override
	public synchronized void showBusyDialog(Context context, String message, DialogInterface.OnCancelListener cl) {
		// Uses half alpha and half dim amount by default.
		showBusyDialog(context, message, 0.5f, 0.5f, cl);

	}

	@Override
	public synchronized void showBusyDialog(Context context, String message, float alpha, float dimAmount,
			DialogInterface.OnCancelListener cl) {
		// Only one busy dialog is kept: a previous one that is still referenced is stopped first.
		if (mPDlg != null && mPDlg.get() != null)
			mPDlg.get().stop();
		CustomProgressDialog dlg;
		// The dialog can be cancelled only when a cancel listener is given.
		if (cl == null) {
			dlg = CustomProgressDialog.show(context, false, message, alpha, dimAmount);
		} else {
			dlg = CustomProgressDialog.show(context, true, message, alpha, dimAmount);
		}

		dlg.setOnCancelListener(cl);
		mPDlg = new WeakReference<CustomProgressDialog>(dlg);

	}

	@Override
	public synchronized void stopBusyDialog(Context context) {
		// Does nothing if no dialog was shown or the dialog has been collected.
		if (mPDlg != null && mPDlg.get() != null)
			mPDlg.get().stop();
	}

	@Override
	public void showInstantMessage(Context context, String message, long timeout) {
		Toast toast;

		// Timeouts under 3000 ms give the short toast length and longer ones the long length; for
		// example, 2000 is short and 3000 is long.
		if (timeout < 3000) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

		}
		toast.show();
	}

	public static final String ARG_TITLE = "title";
	public static final String ARG_ITEMS = "items";
	private UIManagerCallBack uiManagerCallBack;

	@Override
	public void searchlist(Context context, String title, JSONArray items, UIManagerCallBack callback) {

		// Only one callback is kept, so a second searchlist call before the first result replaces
		// the first callback.
		uiManagerCallBack = callback;

		// launch internal use activity
		Intent intent = new Intent(context, ServiceAgentAct.class);
		intent.putExtra("EXTERNAL_ACTIVITY_NAME", SearchListAct.class);
		intent.putExtra("EXTERNAL_REQUESTCODE", REQUEST_SEARCHLIST_CODE);
		intent.putExtra("EXTERNAL_REQUEST_SERVICE", "UI_SERVICE");

		// NEW_TASK is required when an activity is started from a context that may not be an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Each item's "text" field becomes its label, unlike the "caption" key the menus read. An
		// item that fails to parse logs a warning and leaves null at its index.
		String[] text = new String[items.length()];
		if (text.length > 0) {
			for (int i = 0; i < items.length(); i++) {

				try {
					text[i] = items.getJSONObject(i).getString("text");
				} catch (JSONException e) {
					getLogger().warn(e.toString(), e);
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString(ARG_TITLE, title);
		// The full items JSON is passed as a string beside the labels, so the item data travels
		// along with them.
		bundle.putString(ARG_ITEMS, items.toString());
		bundle.putSerializable("text", text);
		intent.putExtra("EXTERNAL_ACTIVITY_EXTRAS", bundle);
		context.startActivity(intent);

	}

	public static final String ITEM_TEXT = "caption";

	@Override
	protected void onExternalActivityResult(int requestCode, int resultCode, Intent data) {
		super.onExternalActivityResult(requestCode, resultCode, data);

		// While a callback is set, any result clears it, even one with another request code, so
		// each callback fires at most once.
		if (uiManagerCallBack != null) {
			if (REQUEST_SEARCHLIST_CODE == requestCode) {

				if (resultCode == Activity.RESULT_OK) {
					// The "choice" extra is handed on unparsed, as a string.
					String indexString = data.getStringExtra("choice");
					uiManagerCallBack.ecSuccess(indexString);
				} else {
					uiManagerCallBack.ecFail(null);
				}
			}

			uiManagerCallBack = null;
		}

	}

	@Override
	public void showPopupMenu(Activity act, String title, JSONArray items, DialogInterface.OnClickListener ocl) {

		// A previous menu that is still open is dismissed, so only one shows at a time.
		if (mPopupMenu != null && mPopupMenu.get() != null)
			mPopupMenu.get().dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(act);
		// If any item fails to parse, the rest of this block is skipped, and the dialog still
		// shows but without title, items or cancel listener.
		try {
			int len = items.length();
			String[] captions = new String[len];
			for (int i = 0; i < len; i++) {
				captions[i] = items.getJSONObject(i).getString(ITEM_TEXT);
			}
			adb.setTitle(title);
			adb.setItems(captions, ocl);
			// Cancelling the menu reports which = -1 to the same click listener.
			adb.setOnCancelListener(cancelAsClick(ocl));
		} catch (JSONException e) {
			getLogger().warn(e.toString(), e);
		}
		AlertDialog dlg = adb.create();
		dlg.show();
		mPopupMenu = new WeakReference<AlertDialog>(dlg);
	}

	@Override
	public void showComboBox(Activity act, String title, JSONArray items, int initialIndex,
			final DialogInterface.OnClickListener ocl, boolean cancelable, DialogInterface.OnCancelListener oncl) {
		if (mComboBox != null && mComboBox.get() != null)
			mComboBox.get().dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(act);
		try {
			int len = items.length();
			String[] captions = new String[len];
			for (int i = 0; i < len; i++) {
				captions[i] = items.getJSONObject(i).getString(ITEM_TEXT);
			}
			adb.setTitle(title);
			// A negative initial index selects the first item.
			adb.setSingleChoiceItems(captions, (initialIndex < 0) ? 0 : initialIndex,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The caller's listener runs before the box closes. The field is then reset,
					// so a later call finds no box to dismiss.
					ocl.onClick(dialog, which);
					if (mComboBox != null && mComboBox.get() != null) {
						mComboBox.get().dismiss();
						mComboBox = null;
					}

				}
			});
		} catch (JSONException e) {
			getLogger().warn(e.toString(), e);
		}
		adb.setCancelable(cancelable);
		// An explicit cancel listener takes precedence; otherwise a cancel is reported as a click
		// with which = -1.
		adb.setOnCancelListener(oncl != null ? oncl : cancelAsClick(ocl));
		AlertDialog dlg = adb.create();
		dlg.show();
		mComboBox = new WeakReference<AlertDialog>(dlg);
	}

	/** A dismissed menu tells its click listener which == -1. */
	private static DialogInterface.OnCancelListener cancelAsClick(final DialogInterface.OnClickListener ocl) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ocl.onClick(dialog, -1);
			}
		};
	}

}
