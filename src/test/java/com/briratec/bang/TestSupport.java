package com.briratec.bang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import server.BangServer;

/** Shared by the tests: one replacement backend per run, and waiting for the app's answers. */
public final class TestSupport {
	private static BangServer server;

	/** Starts the backend once and points the app at it, before HttpUtil is first loaded. */
	public static BangServer server() {
		if (server == null) {
			try {
				server = BangServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			System.setProperty("bang.host", server.url());
		}
		return server;
	}

	/** Runs the main looper until the condition holds: the app's requests answer on other threads. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a view tree shows, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
