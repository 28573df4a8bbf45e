package com.briratec.bang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.briratec.bang.model.User;
import com.briratec.bang.utils.LoginUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import server.BangServer;

/** Shared by the tests: one replacement backend per run, and waiting for the app's answers. */
public final class TestSupport {
	/**
	 * This is static, so one backend serves every test class in the JVM.
	 */
	private static BangServer server;

	/** Starts the backend once and points the app at it, before HttpUtil is first loaded. */
	public static BangServer server() {
		if (server == null) {
			try {
				// Port 0 takes any free port, and url() reports the one chosen.
				server = BangServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			// This must happen before the app's HttpUtil is loaded, which reads the host only
			// once; tests call server() in @Before or through get/login first.
			System.setProperty("bang.host", server.url());
		}
		return server;
	}

	/** A GET to the backend, as the app sends them; the answer's JSON. */
	public static JSONObject get(String pathAndQuery) {
		// The path and query are appended as given, so callers encode them themselves ('+' for
		// spaces, URLEncoder for JSON).
		try (InputStream in = new URL(server().url() + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs the phone in on the backend and stores the user as the app does; returns the user id. */
	public static String login(Context ctx, String phone) {
		get("user/sendCode.json?type=1&mobile=" + phone);
		// lastCode returns the code just sent by sendCode, so sendCode must come first.
		User user = User.parser(get("user/login.json?mobile=" + phone + "&code=" + server().lastCode(phone))
				.optJSONObject("data"));
		// The app acts as the user stored last.
		LoginUtil.saveLoginStatus(ctx, user);
		return user.id;
	}

	/** A paid Alipay deposit, the way DepositActivity makes one: order, the pay SDK, the server's check. */
	public static void deposit(String uid, int amount) {
		try {
			String order = get("pay/zfb/getOrderInfo.json?uid=" + uid + "&total_amount=" + amount).optString("data");
			// While the flag is set, payV2 reports the order as paid; it is cleared right after so
			// that other tests are not affected.
			PayTask.paidForTest = true;
			Map<String, String> paid = new PayTask(null).payV2(order, true);
			PayTask.paidForTest = false;
			// The check expects "result" as a JSON object, while payV2 returns it as a string.
			JSONObject result = new JSONObject().put("memo", paid.get("memo"))
					.put("result", new JSONObject(paid.get("result"))).put("resultStatus", paid.get("resultStatus"));
			get("pay/zfb/check.json?result=" + URLEncoder.encode(result.toString(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds: the app's requests answer on other threads. */
	public static void waitUntil(Callable<Boolean> condition) {
		// The wait gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling first runs the callbacks the app's threads have posted before the
				// condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// The short sleep lets the request threads make progress between checks.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion errors pass through unwrapped so that their message stays visible.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A tap, and the main looper run until it is handled. */
	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's rows, without its header and footer views. */
	public static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts a view tree shows, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Invisible or gone subtrees give nothing, and empty texts are skipped.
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
