/*
 * A Serializable seat whose coach number, row and column are fixed at construction.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 座位信息：车厢号、排号、座位列号
 */
public class SeatBeans implements Serializable {
	private static final long serialVersionUID = 1L;
	private String coachNo;
	private String row;
	private String column;

	public SeatBeans(String coachNo, String row, String column) {
		this.coachNo = coachNo;
		this.row = row;
		this.column = column;
	}

	public String getCoachNo() {
		return coachNo;
	}

	/**
	 * 座位号：排号加列号，例如 12排A列 为 "12A"
	 */
	public String getSeatStr() {
		// Plain concatenation: a null row or column appears as the text "null", as in "nullA".
		return row + column;
	}
}
