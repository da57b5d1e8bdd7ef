package com.tallevel.mos.atmobile.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its listener when the soft keyboard hides (KEYBOARD_STATE_HIDE) or shows
 * (KEYBOARD_STATE_SHOW), seen from its height growing back or shrinking.
 */
public class KeyboardBasedFrameLayout extends FrameLayout {
	public static final int KEYBOARD_STATE_HIDE = 2;
	public static final int KEYBOARD_STATE_SHOW = 3;

	public interface OnKeyboardStateChangeListener {
		void onKeyBoardStateChange(KeyboardBasedFrameLayout keyboardBasedFrameLayout, int state);
	}

	private OnKeyboardStateChangeListener mListener;

	public KeyboardBasedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onKeyBoardStateChange(this, h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}
}
