package com.tallevel.f.vo;

/**
 * A log waiting to be sent: the URL it goes to, its JSON and when it was made.
 */
public class LocalLog extends AtmobileObject {
	private String logDest;
	private String logString;
	private long logTime;

	public String getLogDest() {
		return logDest;
	}

	public void setLogDest(String logDest) {
		this.logDest = logDest;
	}

	public String getLogString() {
		return logString;
	}

	public void setLogString(String logString) {
		this.logString = logString;
	}

	public long getLogTime() {
		return logTime;
	}

	public void setLogTime(long logTime) {
		this.logTime = logTime;
	}
}
