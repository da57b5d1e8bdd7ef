/*
 * Draws a fixed column of index letters, giving each an equal slice of the view's height, and
 * turns touches into a chosen letter. dispatchTouchEvent maps the touch's Y to a slice and stores
 * it in mChoose. It then notifies the listener and shows the letter in the optional TextView, and
 * onDraw paints that letter blue. Lifting or cancelling the touch clears the choice and hides the
 * TextView.
 */
package com.hp.smartmobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside SearchListAct's list: touching a letter shows it large and tells the
 * listener.
 */
public class SideBar extends View {
	/** the letters shown, top to bottom */
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * Index of the highlighted letter; -1 when no finger is down.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.length == 0) {
			return;
		}
		// Integer slice height, e.g. 540 px / 27 letters = 20 px. Any remainder is left blank at
		// the bottom.
		int singleHeight = getHeight() / b.length;
		mPaint.setAntiAlias(true);
		// Text is 80% of a slice or of the width, whichever is smaller, so letters neither overlap
		// nor clip at the sides.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < b.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			float x = getWidth() / 2f - mPaint.measureText(b[i]) / 2f;
			// Baseline at the bottom of slice i, so each letter sits inside its own slice.
			canvas.drawText(b[i], x, singleHeight * (i + 1), mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Same slicing as onDraw, e.g. y=215 on a 540 px view gives 215/540*27 = 10, which is "K".
		// Values past either end are ignored by the range check below.
		int c = b.length == 0 ? -1 : (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != mChoose && c >= 0 && c < b.length) {
			mChoose = c;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consumes every event so the rest of the gesture keeps coming here.
		return true;
	}
}
