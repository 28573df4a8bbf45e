// Stand-in for the Baidu search SDK: reverse geocoding by android.location.Geocoder, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.StandInGeocoder;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		StandInGeocoder.fromLocation(option.location.latitude, option.location.longitude, list -> {
			if (mListener != null) {
				mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(list == null || list.isEmpty() ? null : list.get(0)));
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
