/*
 * Drives the settings screen end to end in Robolectric for a logged-in user who reaches it from
 * the main screen's third tab. A 3 MB file in the cache directory is reported and then cleared,
 * and the feedback form's checks are walked through to a successful send. The about screen's
 * version line is checked, and then the user logs out. The stored login and the one MainActivity
 * instance are shared by every step, so after logout the same main screen's profile and map
 * overlay are checked.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.briratec.bang.TestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.bang.activity.AboutActivity;
import com.briratec.bang.activity.FeedbackActivity;
import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.SettingActivity;
import com.briratec.bang.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the settings screen's cache, feedback, about and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		// The backend must be up before any screen sends a request; server() starts it only on its
		// first call in the run.
		TestSupport.server();
	}

	/**
	 * Clicks the button, asserts that the next started intent targets the expected class, and
	 * builds that activity from the same intent so its extras reach it; returns the activity after
	 * setup.
	 */
	private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		click(from.findViewById(button));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void cacheFeedbackAboutAndLogout() throws Exception {
		TestSupport.login(RuntimeEnvironment.getApplication(), "13700137000");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = main.findViewById(R.id.tabhost);
		// The third tab holds the settings entry; the second tab is used at the end to see the map
		// overlay.
		click(tabs.getChildAt(2));
		File junk = new File(main.getCacheDir(), "junk");
		// setLength makes the file 3 * 1024 * 1024 bytes long without writing them, which the
		// screen reports as 3.0M.
		try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
			f.setLength(3 * 1024 * 1024);
		}
		Activity setting = open(main, R.id.setting, SettingActivity.class);
		TextView size = setting.findViewById(R.id.cache_size);
		assertEquals("3.0M", size.getText().toString());
		click(setting.findViewById(R.id.clear_cache));
		// The cache is cleared off the main thread; the toast marks the end, and only then are the
		// label and the file checked.
		TestSupport.waitUntil(() -> "缓存已清空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.0M", size.getText().toString());
		assertFalse(junk.exists());

		// The form checks content before contact, and each empty field gets its own toast before
		// anything is sent.
		Activity feedback = open(setting, R.id.feed_back, FeedbackActivity.class);
		click(feedback.findViewById(R.id.send));
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.content)).setText("Map is slow");
		click(feedback.findViewById(R.id.send));
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.contract)).setText("a@b.c");
		click(feedback.findViewById(R.id.send));
		TestSupport.waitUntil(() -> feedback.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

		Activity about = open(setting, R.id.about, AboutActivity.class);
		assertEquals(about.getString(R.string.version) + " 1.0",
				((TextView) about.findViewById(R.id.version)).getText().toString());

		// Before logout the profile shows the phone; afterwards it shows the login prompt and the
		// map tab's overlay is shown, all on the same main activity, which is never rebuilt.
		assertTrue(TestSupport.texts(main.findViewById(R.id.profile)).contains("13700137000"));
		click(setting.findViewById(R.id.logout));
		assertTrue(setting.isFinishing());
		assertFalse(SharedPreferenceUtil.isLogin(main));
		assertEquals("", SharedPreferenceUtil.getCellPhone(main));
		assertTrue(TestSupport.texts(main.findViewById(R.id.profile)).contains(main.getString(R.string.to_login)));
		click(tabs.getChildAt(1));
		assertTrue(main.findViewById(R.id.overlayout).isShown());
	}
}
