package com.tallevel.mos.atmobile.uiwidget;

import android.content.Context;

import com.hp.smartmobile.ui.GroupNameComparator;
import com.hp.smartmobile.ui.SortModel;
import com.tallevel.dgfw.R;

/**
 * Orders SearchListActivity's rows: the hot cities first, in their given order, then by letter and
 * within a letter by pinyin.
 */
public class PinyinComparator extends GroupNameComparator {
	private final String mHotCities;

	public PinyinComparator(Context context) {
		mHotCities = context.getString(R.string.hot_cities);
	}

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean hot1 = mHotCities.equals(o1.getSortLetters());
		boolean hot2 = mHotCities.equals(o2.getSortLetters());
		if (hot1 || hot2) {
			return hot1 == hot2 ? 0 : hot1 ? -1 : 1;
		}
		int c = super.compare(o1, o2);
		return c != 0 ? c : ((Content) o1).getKeywords()[0].compareToIgnoreCase(((Content) o2).getKeywords()[0]);
	}
}
