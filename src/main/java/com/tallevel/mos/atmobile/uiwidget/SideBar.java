package com.tallevel.mos.atmobile.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SearchListActivity's letter index: hp's SideBar showing the letters of the list's rows; touching
 * one scrolls the list to the first row under it.
 */
public class SideBar extends com.hp.smartmobile.ui.SideBar {

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(final ListView list) {
		Set<String> letters = new LinkedHashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			letters.add(((Content) list.getItemAtPosition(i)).getLetter());
		}
		b = letters.toArray(new String[letters.size()]);
		setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				for (int i = 0; i < list.getCount(); i++) {
					if (s.equals(((Content) list.getItemAtPosition(i)).getLetter())) {
						list.setSelection(i);
						return;
					}
				}
			}
		});
	}
}
