/*
 * Tests PostTaskActivity end to end. The geocoder's shadow supplies reverse-geocoding results. The
 * text rows are filled through their input activities, whose results are fed back by hand, and the
 * bonus and time rows through wheel pop-ups. The first test checks the screen, the "post"
 * broadcast, the stored task and the balance. The second walks the validation toasts in the order
 * the screen checks its fields and ends on the server's low-balance refusal.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.StandInGeocoder;
import com.briratec.bang.activity.AddressInputActivity;
import com.briratec.bang.activity.PostTaskActivity;
import com.briratec.bang.activity.TaskDescInputActivity;
import com.briratec.bang.activity.TaskTitleInputActivity;
import com.briratec.bang.model.Task;

import java.util.Arrays;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: posting a task from PostTaskActivity. */
@RunWith(RobolectricTestRunner.class)
public class PostTaskTest {

	/**
	 * The Robolectric application is used for logins and intents, and its shadow records the
	 * broadcasts checked later.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static Address address(String line, String city, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setLocality(city);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** Opens the row's input screen, saves the text there and hands its result back. */
	private static void input(Activity post, int row, Class<? extends Activity> screen, String text) {
		post.findViewById(row).performClick();
		Intent started = shadowOf(post).getNextStartedActivity();
		// The row must start exactly the expected input screen.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity in = Robolectric.buildActivity(screen, started).setup().get();
		((EditText) in.findViewById(R.id.input)).setText(text);
		in.findViewById(R.id.op).performClick();
		// Robolectric does not deliver results between activities, so the input screen's result
		// code and intent are handed to the poster screen by hand.
		shadowOf(post).receiveResult(started, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
	}

	/** Pops up the row's wheel, turns its wheels to the items and confirms. */
	private static void wheel(Activity post, int row, int[] wheels, int... items) {
		post.findViewById(row).performClick();
		ViewGroup parent = post.findViewById(R.id.parent);
		// The wheel pop-up is added as the last child of R.id.parent.
		View w = parent.getChildAt(parent.getChildCount() - 1);
		assertTrue(w.isShown());
		// wheels and items are paired by index, so items needs at least wheels.length values.
		for (int i = 0; i < wheels.length; i++) {
			((WheelView) w.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		w.findViewById(R.id.ok).performClick();
		// Runs the work the ok tap posts, so the row's text is updated before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void postsTheTaskAsEntered() {
		String uid = TestSupport.login(app, "13900000501");
		TestSupport.deposit(uid, 10);
		// The first address returned becomes the screen's address, because the start intent
		// carries an empty address and city.
		shadowOf(StandInGeocoder.get()).setFromLocation(Arrays.asList(address("Renmin Square", "Shanghai", 31.2, 121.4)));
		Intent start = new Intent(app, PostTaskActivity.class).putExtra("lat", 31.2).putExtra("lng", 121.4)
				.putExtra("city", "").putExtra("address", "");
		Activity post = Robolectric.buildActivity(PostTaskActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Renmin Square", text(post, R.id.address));

		// The spaces around the title are trimmed: the check below expects "Walk the dog".
		input(post, R.id.title_input, TaskTitleInputActivity.class, " Walk the dog ");
		input(post, R.id.detail_input, TaskDescInputActivity.class, "Twice round the park");
		// yes sets livePhotoRequired to 1, as the stored task shows.
		post.findViewById(R.id.yes).performClick();
		// Bonus item 6 shows as "7元", so item n stands for n + 1 yuan.
		wheel(post, R.id.bonus_input, new int[] { R.id.bonus }, 6);
		// 1 hour and 30 minutes, stored below as 5400 seconds.
		wheel(post, R.id.time_input, new int[] { R.id.hour, R.id.min }, 1, 30);
		assertEquals("Walk the dog", text(post, R.id.task_title));
		assertEquals("7元", text(post, R.id.bonus));
		assertEquals("1小时30分钟", text(post, R.id.time));

		Address district = new Address(Locale.CHINA);
		district.setAddressLine(0, "Huangpu");
		// The second result has an address line but no coordinates or city.
		shadowOf(StandInGeocoder.get()).setFromLocation(Arrays.asList(address("Nanjing Road 2", "Shanghai", 31.24, 121.48), district));
		post.findViewById(R.id.address_input).performClick();
		Intent started = shadowOf(post).getNextStartedActivity();
		// The address screen gets the city of the current address, "Shanghai".
		assertEquals("Shanghai", started.getStringExtra("city"));
		Activity pick = Robolectric.buildActivity(AddressInputActivity.class, started).setup().get();
		((EditText) pick.findViewById(R.id.address)).setText("Nanjing");
		// Typing starts a search, and idling lets the search finish and fill the list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = pick.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Nanjing Road 2 | ", TestSupport.texts(row));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // no point: skipped
		assertTrue(!pick.isFinishing());
		list.performItemClick(row, 0, 0);
		// The chosen address is passed back by hand, as with the text inputs.
		shadowOf(post).receiveResult(started, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("Nanjing Road 2", text(post, R.id.address));

		post.findViewById(R.id.post).performClick();
		TestSupport.waitUntil(() -> post.isFinishing());
		assertEquals("发布任务成功", ShadowToast.getTextOfLatestToast());
		// The last broadcast sent is the "post" broadcast, which carries the new Task as a
		// parcelable.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("post", sent.getAction());
		assertEquals("Walk the dog", sent.<Task>getParcelableExtra("task").title);
		// lastMinId=0 asks for the first page of this poster's tasks, so item 0 is the only task
		// posted.
		JSONObject t = TestSupport.get("task/postedBy.json?lastMinId=0&posterId=" + uid).optJSONArray("data").optJSONObject(0);
		assertEquals("Twice round the park", t.optString("description"));
		assertEquals(7, t.optInt("price"));
		assertEquals(1, t.optInt("livePhotoRequired"));
		assertEquals("Nanjing Road 2", t.optString("address"));
		// The stored latitude comes from the picked address (31.24), not from the start extras
		// (31.2).
		assertEquals(31.24, t.optDouble("lat"), 1e-9);
		// expireTime is absolute and in seconds: now + 5400. The 60-second tolerance covers the
		// time the test takes to run.
		assertEquals(5400, t.optLong("expireTime") - System.currentTimeMillis() / 1000, 60);
		// The deposit of 10 minus the price of 7 leaves 3.
		assertEquals(3, TestSupport.get("user/getMoney.json?uid=" + uid).optInt("data"));
	}

	@Test
	public void missingFieldsAndLowBalanceAreToldOf() {
		// No deposit is made, so the post at the end fails on the balance.
		String uid = TestSupport.login(app, "13900000502");
		// No address or city extras are given, and the screen shows unknown_address.
		Intent start = new Intent(app, PostTaskActivity.class).putExtra("lat", 31.2).putExtra("lng", 121.4);
		Activity post = Robolectric.buildActivity(PostTaskActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(post.getString(R.string.unknown_address), text(post, R.id.address));

		// Each post attempt names the first missing field, in this order: title, description,
		// bonus, time.
		post.findViewById(R.id.post).performClick();
		assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());
		input(post, R.id.title_input, TaskTitleInputActivity.class, "Shop");
		post.findViewById(R.id.post).performClick();
		assertEquals("请输入任务详情", ShadowToast.getTextOfLatestToast());
		input(post, R.id.detail_input, TaskDescInputActivity.class, "Milk");
		post.findViewById(R.id.post).performClick();
		assertEquals("请选择任务赏金", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.bonus_input).performClick(); // closed by a tap beside it, it must pop up again
		post.findViewById(R.id.cover).performClick();
		// Lets the pop-up's closing work run before the row is tapped again.
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 is a bonus of 1.
		wheel(post, R.id.bonus_input, new int[] { R.id.bonus }, 0);
		post.findViewById(R.id.post).performClick();
		assertEquals("请选择任务时间", ShadowToast.getTextOfLatestToast());
		// Only the hour wheel is turned, to item 2. The minute wheel keeps its current item.
		wheel(post, R.id.time_input, new int[] { R.id.hour }, 2);

		post.findViewById(R.id.post).performClick(); // no address known: it is sent empty
		// The balance check happens on the server, so the reply arrives asynchronously.
		TestSupport.waitUntil(() -> "账户余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!post.isFinishing());
		// Nothing was stored for this poster.
		assertEquals(0, TestSupport.get("task/postedBy.json?lastMinId=0&posterId=" + uid).optJSONArray("data").length());
	}
}
