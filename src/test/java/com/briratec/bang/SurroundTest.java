/*
 * Checks the main map's markers for nearby tasks. Four tasks are posted at known points, and the
 * device's location and its reverse-geocoded address are set through shadows before MainActivity
 * opens. A marker is a map child whose tag is a Marker with extra info at a given latitude. Two
 * tasks at one point open TaskListActivity, a single task opens TaskDetailActivity, and a long
 * press or the post button opens PostTaskActivity with the position. Moving the map changes which
 * markers show.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.baidu.mapapi.StandInGeocoder;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.PostTaskActivity;
import com.briratec.bang.activity.TaskDetailActivity;
import com.briratec.bang.activity.TaskListActivity;
import com.briratec.bang.model.Task;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: nearby tasks on the map around the own position. */
@RunWith(RobolectricTestRunner.class)
public class SurroundTest {

	/**
	 * Every task sits on this longitude; the latitude offsets are 0, 0.01 and 0.2, and 0.2 is the
	 * one left off the first map.
	 */
	private static final double LAT = 29.8683, LNG = 121.544;

	/**
	 * Posts a task through the backend and returns the tid from the answer's data object; the
	 * title goes into the query as given, so it must already be URL safe.
	 */
	private static String add(String uid, String title, double lat, double lng) {
		return TestSupport.get("task/add.json?posterId=" + uid + "&title=" + title + "&description=d&price=1"
				+ "&livePhotoRequired=0&expireTime=3600&address=a&lat=" + lat + "&lng=" + lng)
				.optJSONObject("data").optString("tid");
	}

	/** The map's task marker at the latitude (all are at LNG), or null. */
	private static View marker(MapView map, double lat) {
		// Each child's tag is cast to Marker; markers without extra info are skipped, and
		// latitudes compare exactly because the test posts and looks up the same double values.
		for (int i = 0; i < map.getChildCount(); i++) {
			Marker m = (Marker) map.getChildAt(i).getTag();
			if (m.getExtraInfo() != null && m.getPosition().latitude == lat && m.getPosition().longitude == LNG) {
				return map.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void markersOfNearbyTasksOpenTheirScreens() {
		Application app = RuntimeEnvironment.getApplication();
		String uid = TestSupport.login(app, "13900000401");
		// Posting a task costs its price, so a deposit of 10 covers four tasks at price 1.
		TestSupport.deposit(uid, 10);
		add(uid, "a1", LAT, LNG);
		add(uid, "a2", LAT, LNG);
		String b = add(uid, "b", LAT + 0.01, LNG);
		add(uid, "far", LAT + 0.2, LNG);

		Address here = new Address(Locale.CHINA);
		here.setLocality("Ningbo");
		here.setAddressLine(0, "Zhongshan Road 1");
		// Reverse geocoding the position returns this one address, which the post button later
		// passes on as city and address.
		shadowOf(StandInGeocoder.get()).setFromLocation(Arrays.asList(here));
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MapView map = main.findViewById(R.id.bmapView);
		// Tasks arrive asynchronously, so the wait ends once both nearby markers exist.
		TestSupport.waitUntil(() -> marker(map, LAT) != null && marker(map, LAT + 0.01) != null);
		assertNull(marker(map, LAT + 0.2));

		marker(map, LAT).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskListActivity.class.getName(), i.getComponent().getClassName());
		// a1 and a2 share one point and so become one marker that carries both tasks.
		assertEquals(2, i.<Task>getParcelableArrayListExtra("tasks").size());
		marker(map, LAT + 0.01).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(b, i.getStringExtra("tid"));

		// A long press posts at the map's position, which here is the own location.
		map.performLongClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(PostTaskActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(LAT, i.getDoubleExtra("lat", 0), 1e-9);

		main.findViewById(R.id.post).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(PostTaskActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(LNG, i.getDoubleExtra("lng", 0), 1e-9);
		assertEquals("Ningbo", i.getStringExtra("city"));
		assertEquals("Zhongshan Road 1", i.getStringExtra("address"));

		// Centering on the far task makes its marker appear and removes the marker at the starting
		// point, so markers follow the area shown.
		map.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(LAT + 0.2, LNG)).build()));
		TestSupport.waitUntil(() -> marker(map, LAT + 0.2) != null);
		assertNull(marker(map, LAT));
	}
}
