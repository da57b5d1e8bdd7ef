package com.hp.smartmobile.ui;

import java.util.Comparator;

/**
 * Orders rows by their sort letter, "#" (no group) last, then by group.
 */
public class GroupNameComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = String.valueOf(o1.getSortLetters());
		String l2 = String.valueOf(o2.getSortLetters());
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		return String.valueOf(o1.getGroup()).compareTo(String.valueOf(o2.getGroup()));
	}
}
