/*
 * Logs in from the mine tab under Robolectric, first walking through the login window's input
 * checks, then a wrong code and finally the code the server recorded. After login it checks that
 * the requests added no Volley dispatcher threads and that the profile and tasks tab follow the
 * new state.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.briratec.bang.TestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.briratec.bang.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: logging in through LoginWindow from the Mine tab, and the screens following the login state. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static void waitToast(final String text) {
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static long dispatchers() {
		// Counts live threads that are Volley NetworkDispatchers; a new request queue would start
		// more.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void logInWithSmsCodeFromMineTab() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = main.findViewById(R.id.tabhost);
		// Child 2 of the tab host is the mine tab.
		click(tabs.getChildAt(2));
		click(main.findViewById(R.id.profile));
		// The login window opens as a popup, read back from the application's shadow.
		PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		View v = window.getContentView();
		TextView phone = v.findViewById(R.id.phone), code = v.findViewById(R.id.code);

		click(v.findViewById(R.id.get_code));
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("1380013");
		click(v.findViewById(R.id.login));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		click(v.findViewById(R.id.login));
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		click(v.findViewById(R.id.get_code));
		waitToast("验证码已发送到手机中...");
		String sent = TestSupport.server().lastCode("13800138000");
		long dispatchers = dispatchers();
		// Picks a six-digit code sure to differ from the one sent.
		code.setText(sent.equals("999999") ? "111111" : "999999");
		click(v.findViewById(R.id.login));
		waitToast("验证码错误");
		// A wrong code must keep the window open.
		assertTrue(window.isShowing());

		code.setText(sent);
		click(v.findViewById(R.id.login));
		waitToast("登录成功");
		assertFalse(window.isShowing());
		assertEquals(dispatchers, dispatchers()); // the requests share one queue and its threads
		assertTrue(TestSupport.texts(main.findViewById(R.id.profile)).contains("13800138000"));
		click(tabs.getChildAt(1));
		// The tasks tab's overlay, shown while logged out, must now be hidden.
		assertFalse(main.findViewById(R.id.overlayout).isShown());
	}
}
