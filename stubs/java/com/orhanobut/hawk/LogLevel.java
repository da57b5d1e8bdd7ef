/* Stand-in for Hawk's LogLevel (Hawk is not served by any registry). */
package com.orhanobut.hawk;

public enum LogLevel {
	NONE, FULL
}
