/*
 * Opens MainActivity logged out and walks the three tabs, checking which views each shows, then
 * that the mine tab's setting entry starts SettingActivity.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the main screen's title bar and its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void tabsShowTheirContent() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = main.findViewById(R.id.tabhost);
		assertEquals(3, tabs.getChildCount());
		View post = main.findViewById(R.id.post);
		assertTrue(main.findViewById(R.id.bmapView).isShown());
		// On the first tab the map is shown and the post view visible.
		assertEquals(View.VISIBLE, post.getVisibility());

		tabs.getChildAt(1).performClick();
		// selectTab's commit only runs when the main looper is idled, so the shown and hidden
		// fragments are settled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// Logged out, the tasks tab shows its login overlay and the post view is gone.
		assertTrue(main.findViewById(R.id.overlayout).isShown());
		assertTrue(TestSupport.texts(main.findViewById(R.id.overlayout)).contains(main.getString(R.string.login_tosee_task)));
		assertEquals(View.GONE, post.getVisibility());
		assertTrue(!main.findViewById(R.id.bmapView).isShown());

		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.texts(main.findViewById(R.id.profile)).contains(main.getString(R.string.to_login)));
		// The tasks fragment is hidden now, taking its overlay with it.
		assertTrue(!main.findViewById(R.id.overlayout).isShown());
		main.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
