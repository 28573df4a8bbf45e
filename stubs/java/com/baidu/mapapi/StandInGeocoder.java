// Stand-in helper of the Baidu SDK stand-in: addresses come from android.location.Geocoder, answered on the main thread.
package com.baidu.mapapi;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

public final class StandInGeocoder {

	public interface Answer {
		void onAddresses(List<Address> list); // null on failure
	}

	private static Geocoder sGeocoder;
	private static Context sApp;

	/** The one Geocoder all lookups use (tests may set its answers). */
	public static synchronized Geocoder get() {
		Context app = ActivityThread.currentApplication();
		if (sGeocoder == null || sApp != app) {
			sApp = app;
			sGeocoder = new Geocoder(app);
		}
		return sGeocoder;
	}

	public static void fromLocation(final double lat, final double lng, final Answer a) {
		if (Build.VERSION.SDK_INT >= 33) {
			get().getFromLocation(lat, lng, 1, listener(a));
		} else {
			inBackground(() -> get().getFromLocation(lat, lng, 1), a);
		}
	}

	public static void fromName(final String name, final Answer a) {
		if (Build.VERSION.SDK_INT >= 33) {
			get().getFromLocationName(name, 10, listener(a));
		} else {
			inBackground(() -> get().getFromLocationName(name, 10), a);
		}
	}

	/** The address as one line of text. */
	public static String text(Address a) {
		return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
	}

	/** The blocking lookup (before SDK 33) on its own thread; a failure answers null. */
	private static void inBackground(final Callable<List<Address>> lookup, final Answer a) {
		new Thread(() -> {
			List<Address> l = null;
			try {
				l = lookup.call();
			} catch (Exception e) {
			}
			post(a, l);
		}).start();
	}

	private static Geocoder.GeocodeListener listener(final Answer a) {
		return new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> l) {
				post(a, l);
			}

			@Override
			public void onError(String message) {
				post(a, null);
			}
		};
	}

	private static void post(final Answer a, final List<Address> l) {
		new Handler(Looper.getMainLooper()).post(() -> a.onAddresses(l));
	}
}
