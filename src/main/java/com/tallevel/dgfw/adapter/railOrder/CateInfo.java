/*
 * Holds the display text for one row of the category list.
 */
package com.tallevel.dgfw.adapter.railOrder;

public class CateInfo {
	private String mtext;

	public CateInfo(String mtext ) {
		this.mtext = mtext;
	}

	public String getMtext() {
		return mtext;
	}

	public void setMtext(String mtext) {
		this.mtext = mtext;
	}

}
