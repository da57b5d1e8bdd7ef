/*
 * An EditText that owns a PopupWindow holding a white ListView. setAdapter builds both, and
 * showPopWindow and dismissPopWindow do nothing until it has run. The popup opens below the field
 * and matches the field's width.
 */
package com.tallevel.dgfw.adapter.railOrder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 带下拉提示列表的输入框：列表在输入框下方弹出
 */
public class DropEditText extends EditText {
	private PopupWindow mPopupWindow;
	private ListView mListView;

	public DropEditText(Context context) {
		super(context);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(ListAdapter adapter) {
		// Each call builds a new list and popup and replaces the previous references.
		mListView = new ListView(getContext());
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setAdapter(adapter);
		mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// 不抢输入框的焦点，边显示边输入
		mPopupWindow.setFocusable(false);
		// Because a background drawable is set, a touch outside the popup dismisses it.
		mPopupWindow.setOutsideTouchable(true);
	}

	public void showPopWindow() {
		// A window token is required, so nothing is shown before the field is attached to a
		// window. A popup that is already showing is left as it is.
		if (mPopupWindow != null && !mPopupWindow.isShowing() && getWindowToken() != null) {
			// The width is read at show time, so the popup matches the field's current laid-out
			// width.
			mPopupWindow.setWidth(getWidth());
			mPopupWindow.showAsDropDown(this);
		}
	}

	public void dismissPopWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
