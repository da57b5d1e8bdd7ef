// Stand-in for the map SDK's (com.sydedex.mapapi) geocoder, a map service: it answers through
// Android's Geocoder. An address on a street (one with a thoroughfare) is typed as the SDK types
// it, by premises "StreetAndRoad". The API key is not checked.
package com.sydedex.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.sydedex.mapapi.core.SydeDexException;

import java.util.List;

public class Geocoder {

	private final android.location.Geocoder geocoder;

	public Geocoder(Context context, String key) {
		geocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws SydeDexException {
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, maxResults);
			if (addresses != null) {
				for (Address address : addresses) {
					if (address.getPremises() == null && address.getThoroughfare() != null) {
						address.setPremises("StreetAndRoad");
					}
				}
			}
			return addresses;
		} catch (Exception e) {
			throw new SydeDexException(String.valueOf(e.getMessage()));
		}
	}
}
