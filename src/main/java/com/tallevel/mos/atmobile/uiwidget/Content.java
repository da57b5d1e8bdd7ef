package com.tallevel.mos.atmobile.uiwidget;

import com.hp.smartmobile.ui.SortModel;

/**
 * One row of SearchListActivity: a city (type 1) or a district under it (type 2), with the letter
 * it is grouped under and its pinyin keywords.
 */
public class Content extends SortModel {
	private final String[] keywords;
	private int type;

	public Content(String letter, String name, String id, String[] keywords) {
		setSortLetters(letter);
		setName(name);
		setId(id);
		this.keywords = keywords;
	}

	public String getLetter() {
		return getSortLetters();
	}

	public String[] getKeywords() {
		return keywords;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
