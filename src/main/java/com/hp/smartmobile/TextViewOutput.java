/*
 * Sends console text into one TextView by appending, with println adding a newline; show, hide and
 * clear act on that same view.
 */
package com.hp.smartmobile;

import android.view.View;
import android.widget.TextView;

/**
 * IOutput that writes into a TextView (the debug console).
 */
public class TextViewOutput implements IOutput {
	private final TextView mTextView;

	public TextViewOutput(TextView textView) {
		mTextView = textView;
	}

	@Override
	public void println(String msg) {
		mTextView.append(msg + "\n");
	}

	@Override
	public void print(String msg) {
		mTextView.append(msg);
	}

	public void show() {
		mTextView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE, unlike INVISIBLE, also gives up the view's space in the layout.
		mTextView.setVisibility(View.GONE);
	}

	public void clear() {
		mTextView.setText("");
	}
}
