/*
 * Callback for a choice, given either as text or as a SeatBeans.
 */
package com.tallevel.dgfw.tools;

import com.tallevel.dgfw.entity.SeatBeans;

/**
 * 座位（及派送时间）选择回调
 */
public interface SelectSeatInterface {
	void callback(String data);

	void setSeat(SeatBeans seat);
}
