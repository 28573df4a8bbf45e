/*
 * Launches StartActivity and prints each screen it reaches with the texts it shows, as a run of
 * the app rather than a set of assertions. On a first launch the guide's ViewPager is found and
 * its last page is tapped; otherwise the splash delay is run out. The next started activity is
 * then built from its intent, looked up by class name, and printed too.
 */
package com.briratec.bang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.bang.activity.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in Robolectric against the replacement backend and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// Without a bang.host system property a backend is started here and its address printed;
		// when the property is set, the app is left to use that host.
		if (System.getProperty("bang.host") == null) {
			System.out.println("backend: " + TestSupport.server().url());
		}
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		show(start);
		ViewPager guide = find(start.getWindow().getDecorView(), ViewPager.class);
		if (guide != null) { // a first launch: the user swipes to the last page and taps it
			guide.setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			guide.getChildAt(2).performClick();
		}
		// Two seconds of looper time let the splash delay pass; on the guide path the tap has
		// already queued the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first search that checks v itself before its children; it returns the first view of
	 * the type in child order, or null when the tree has none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void show(Activity a) {
		System.out.println("screen: " + a.getClass().getSimpleName());
		System.out.println("shows: " + TestSupport.texts(a.getWindow().getDecorView()));
	}
}
