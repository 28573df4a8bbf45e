// Stand-in for the Baidu search SDK: an android.location.Address seen as Baidu's reverse geocoding result.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.StandInGeocoder;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final String mAddress;
	private AddressComponent mDetail;

	/** A null address makes a RESULT_NOT_FOUND result with no address and no address detail. */
	ReverseGeoCodeResult(Address a) {
		if (a == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
			mAddress = null;
		} else {
			mAddress = StandInGeocoder.text(a);
			mDetail = new AddressComponent();
			mDetail.city = a.getLocality();
		}
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mDetail;
	}
}
