// Stand-in for the Baidu location SDK: a position from android.location with its address, if one was found.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final Location mLocation;
	private final Address mAddress;

	BDLocation(Location location, Address address) {
		mLocation = location;
		mAddress = address;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public String getCity() {
		return mAddress == null ? null : mAddress.getLocality();
	}
}
