// Stand-in for the Baidu location SDK: positions from android.location.LocationManager, with the city from Geocoder, delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.StandInGeocoder;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager mManager;
	private final List<BDLocationListener> mListeners = new ArrayList<>();
	private final List<LocationListener> mUpdates = new ArrayList<>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		Location last = null;
		try {
			for (String p : mManager.getProviders(true)) {
				Location l = mManager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
				LocationListener u = this::locate;
				mUpdates.add(u);
				// A span of 0 asks for updates as often as the provider gives them, unlike Baidu,
				// where 0 locates once.
				mManager.requestLocationUpdates(p, mOption.scanSpan, 0, u, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission: no positions, as the real SDK
		}
		if (last != null) {
			locate(last);
		}
	}

	public void stop() {
		for (LocationListener u : mUpdates) {
			mManager.removeUpdates(u);
		}
		mUpdates.clear();
	}

	private void locate(final Location l) {
		StandInGeocoder.fromLocation(l.getLatitude(), l.getLongitude(), list -> {
			if (mUpdates.isEmpty()) {
				return;
			}
			BDLocation b = new BDLocation(l, list == null || list.isEmpty() ? null : list.get(0));
			for (BDLocationListener listener : mListeners) {
				listener.onReceiveLocation(b);
			}
		});
	}
}
