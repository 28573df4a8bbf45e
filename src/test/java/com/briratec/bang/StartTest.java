/*
 * Checks both launch paths of StartActivity in one run. The second build counts as a later launch
 * only because the first launch is recorded. The first launch shows GuideView with three pages,
 * and tapping the last page starts MainActivity. The later launch shows SplashView, starts
 * MainActivity only after about two seconds and finishes itself.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.StartActivity;
import com.briratec.bang.view.GuideView;
import com.briratec.bang.view.SplashView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the guide on a first launch, the splash later, both ending in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchesShowSplash() {
		Activity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewGroup parent = first.findViewById(R.id.parent);
		assertTrue(parent.getChildAt(0) instanceof GuideView);
		ViewPager pager = first.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Idling lets the pager lay out page 2, so the child to click exists.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(2).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		Activity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		parent = later.findViewById(R.id.parent);
		assertTrue(parent.getChildAt(0) instanceof SplashView);
		// Nothing has started at 1900 ms and MainActivity has started by 2100 ms, so the splash
		// delay falls inside that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(later).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent main = shadowOf(later).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(later.isFinishing());
	}
}
