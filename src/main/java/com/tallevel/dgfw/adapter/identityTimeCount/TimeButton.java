/*
 * Wraps the caller's click listener. Each handled click first runs that listener, then disables
 * the button and counts down, updating the label every second. When the countdown ends, the
 * original text and the enabled state are restored. Detaching the view cancels the running timer.
 */
package com.tallevel.dgfw.adapter.identityTimeCount;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后倒计时 lenght 毫秒，期间显示"N秒" + textAfter 且不可点，结束后恢复 textBefore
 */
public class TimeButton extends Button implements View.OnClickListener {

	/**
	 * Countdown length in milliseconds. Call setLenght before the click that should use the new
	 * length.
	 */
	private long lenght = 60 * 1000;
	private String textAfter = "";
	private String textBefore = "";
	private View.OnClickListener mOnClickListener;
	private CountDownTimer timer;

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		setText(textBefore);
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// View.setOnClickListener makes the view clickable, so the previous clickable state is
		// saved here and restored afterwards.
		boolean clickable = isClickable();
		mOnClickListener = l;
		super.setOnClickListener(this);
		setClickable(clickable);
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
		// While the button is disabled, touches can't start a second timer, so the timer field
		// holds the only running countdown.
		setEnabled(false);
		timer = new CountDownTimer(lenght, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// For example, with 60000 ms, a tick with 59999 ms left shows "59秒" plus
				// textAfter, because the integer division drops the remainder.
				setText(millisUntilFinished / 1000 + "秒" + textAfter);
			}

			@Override
			public void onFinish() {
				setText(textBefore);
				setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}
}
