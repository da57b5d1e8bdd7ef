package com.hp.smartmobile;

/**
 * Standard output of the debug console (see SmartMobile.setStandardOutput).
 */
public interface IOutput {
	void println(String msg);

	void print(String msg);
}
