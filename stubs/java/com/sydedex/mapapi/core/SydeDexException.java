// Stand-in for the map SDK's (com.sydedex.mapapi) error: what a failed map service call throws.
package com.sydedex.mapapi.core;

public class SydeDexException extends Exception {

	public SydeDexException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
