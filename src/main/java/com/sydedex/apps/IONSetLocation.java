/*
 * Runnable task handed a location and address before being run.
 */
package com.sydedex.apps;

import android.location.Location;

public interface IONSetLocation extends Runnable{
	void setLocation(Location location);
	void setAdress(String adString) ;
}
