/*
 * Dialog whose content is built in onCreate from values set beforehand: the minimum and maximum
 * times in minutes since midnight, the step and the initial hour and minute. Each multiple of the
 * step from minimum to maximum becomes a slot, labeled "HH:mm" in a NumberPicker, and the last
 * slot not after the initial time is preselected. OK dismisses the dialog and then reports the
 * chosen slot as hour and minute. setMinTime and setMaxTime take effect only when called before
 * onCreate runs.
 */
package com.tallevel.f.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a time of day between a minimum and a maximum time ("H:m"), in steps of the given
 * minutes. OK tells the OnTimeSetListener; back or cancel cancels the dialog.
 */
public class TimePickerDialog extends Dialog {

	public interface OnTimeSetListener {
		void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute);
	}

	private final int mMode;
	private final int mStep;
	private final int mHour;
	private final int mMinute;
	private int mMinTime = 0;
	private int mMaxTime = 23 * 60 + 59;
	private OnTimeSetListener mListener;
	private final List<Integer> mSlots = new ArrayList<Integer>();

	/**
	 * @param mode 1: hours and minutes
	 * @param step minutes between two choices
	 */
	public TimePickerDialog(Activity context, int mode, int step, int hourOfDay, int minute) {
		super(context);
		mMode = mode;
		// A step of zero or less becomes 1, which keeps the rounding in onCreate from dividing by
		// zero.
		mStep = step > 0 ? step : 1;
		mHour = hourOfDay;
		mMinute = minute;
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		mListener = listener;
	}

	/** @param time "H:m", the earliest time offered */
	public void setMinTime(String time) {
		// An unparseable time keeps the previous value.
		mMinTime = parse(time, mMinTime);
	}

	/** @param time "H:m", the latest time offered */
	public void setMaxTime(String time) {
		mMaxTime = parse(time, mMaxTime);
	}

	private static int parse(String time, int def) {
		try {
			String[] hm = time.trim().split(":");
			// "9:5" gives 545 minutes. "9" has no minute part and throws, which is caught below.
			// The range is not checked, so "25:00" gives 1500.
			return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
		} catch (Exception e) {
			return def;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(String.format(Locale.ENGLISH, "%02d:%02d - %02d:%02d", mMinTime / 60, mMinTime % 60,
				mMaxTime / 60, mMaxTime % 60));
		// Rounds the minimum up to the step: 9:05 (545) with step 15 gives 555, which is 9:15.
		int first = (mMinTime + mStep - 1) / mStep * mStep;
		for (int t = first; t <= mMaxTime; t += mStep) {
			mSlots.add(t);
		}
		// When no multiple fits, such as 10:01 to 10:10 with step 15, the single slot is the
		// unrounded minimum.
		if (mSlots.isEmpty()) {
			mSlots.add(mMinTime);
		}
		String[] labels = new String[mSlots.size()];
		int selected = 0;
		int wanted = mHour * 60 + mMinute;
		for (int i = 0; i < labels.length; i++) {
			int t = mSlots.get(i);
			labels[i] = String.format(Locale.ENGLISH, "%02d:%02d", t / 60, t % 60);
			// Slots ascend, so selected ends at the last slot not after the wanted time. If every
			// slot is later, the first slot stays selected.
			if (t <= wanted) {
				selected = i;
			}
		}
		final NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(0);
		picker.setMaxValue(labels.length - 1);
		picker.setDisplayedValues(labels);
		picker.setValue(selected);
		picker.setWrapSelectorWheel(false);

		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is read before dismiss, so the listener receives a dialog that is
				// already dismissed.
				int t = mSlots.get(picker.getValue());
				dismiss();
				if (mListener != null) {
					mListener.onTimeSet(TimePickerDialog.this, t / 60, t % 60);
				}
			}
		});
		Button cancel = new Button(getContext());
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		LinearLayout buttons = new LinearLayout(getContext());
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(picker);
		content.addView(buttons);
		setContentView(content);
	}
}
