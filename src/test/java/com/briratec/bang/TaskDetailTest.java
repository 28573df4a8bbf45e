/*
 * Exercises TaskDetailActivity as a taker, as a poster, and for closed tasks, with all state kept
 * on the backend. Tasks are posted at price 3 with a live photo required, and each screen is built
 * from a tid and waited on until its loading view is gone. fields joins the visible texts in a
 * fixed order, so one assertion covers the whole layout. A claim sends a claim broadcast with the
 * task and records the taker, a cancel refunds the poster, and taken or expired tasks show their
 * state with no operation.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briratec.bang.activity.TaskDetailActivity;
import com.briratec.bang.model.Task;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a task's detail screen; claim, cancel and the status labels. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

	/**
	 * One application context for every call, so each login replaces the stored user that the
	 * screens act as.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * expire goes in as expireTime: 3600 posts an open task and -1 one that has already expired.
	 */
	private static String add(String uid, String title, int expire) {
		return TestSupport.get("task/add.json?posterId=" + uid + "&title=" + title + "&description=Near+the+gate"
				+ "&price=3&livePhotoRequired=1&expireTime=" + expire + "&address=North+Gate&lat=30.5&lng=114.3")
				.optJSONObject("data").optString("tid");
	}

	/** The detail screen of the task, once loaded. */
	private Activity open(String tid) {
		Activity a = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app, TaskDetailActivity.class)
				.putExtra("tid", tid)).setup().get();
		// The loading view turning GONE marks the detail answer as received and the fields as
		// filled.
		TestSupport.waitUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		return a;
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Hidden views read as an empty string, so comparisons cover only what the user sees.
		return v.isShown() ? ((TextView) v).getText().toString() : "";
	}

	private static String fields(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.task_title, R.id.poster_name, R.id.desc, R.id.bonus, R.id.address, R.id.pic_req }) {
			sb.append(text(a, id)).append('|');
		}
		return sb.append(text(a, R.id.operation)).toString();
	}

	@Test
	public void anotherUserClaimsTheTask() {
		String poster = TestSupport.login(app, "13900000601");
		TestSupport.deposit(poster, 10);
		String tid = add(poster, "Fetch+parcel", 3600);
		String lost = add(poster, "Lost", 3600);
		// The last login decides who the app acts as, here the taker, not the poster or the rival.
		String rival = TestSupport.login(app, "13900000603");
		String taker = TestSupport.login(app, "13900000602");

		Activity a = open(tid);
		// The title appears with + decoded, the poster appears as their phone, the price is
		// formatted ￥3.00, and livePhotoRequired=1 appears as its label.
		assertEquals("Fetch parcel|13900000601|Near the gate|￥3.00|North Gate|是|" + a.getString(R.string.claim), fields(a));
		a.findViewById(R.id.operation).performClick();
		TestSupport.waitUntil(() -> "认领成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.task_claimed), text(a, R.id.claimed));
		assertEquals("", text(a, R.id.operation));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The latest broadcast is the claim, and its Task parcelable carries the claimed tid.
		assertEquals("claim", sent.get(sent.size() - 1).getAction());
		assertEquals(tid, sent.get(sent.size() - 1).<Task>getParcelableExtra("task").id);
		// The backend lists the task among those taken by the taker.
		assertEquals(tid, TestSupport.get("task/takenBy.json?lastMinId=0&takerId=" + taker).optJSONArray("data")
				.optJSONObject(0).optString("tid"));

		// Taken by someone else meanwhile: the claim fails and says so.
		Activity b = open(lost);
		// The rival takes the task on the backend after the screen has loaded, so the screen still
		// offers the claim that the server then refuses.
		TestSupport.get("task/take.json?tid=" + lost + "&takerId=" + rival);
		b.findViewById(R.id.operation).performClick();
		TestSupport.waitUntil(() -> "认领失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void posterCancelsAndClosedTasksShowTheirState() {
		// The other user logs in only to get an id for taking; the poster logs in last so the
		// screens act as the poster.
		String other = TestSupport.login(app, "13900000611");
		String poster = TestSupport.login(app, "13900000612");
		TestSupport.deposit(poster, 10);
		String tid = add(poster, "Mine", 3600);
		String taken = add(poster, "Taken", 3600);
		TestSupport.get("task/take.json?tid=" + taken + "&takerId=" + other);
		String expired = add(poster, "Late", -1);

		Activity a = open(tid);
		assertEquals(a.getString(R.string.cancel), text(a, R.id.operation));
		a.findViewById(R.id.operation).performClick();
		TestSupport.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.task_canceled), text(a, R.id.claimed));
		assertEquals("", text(a, R.id.operation));
		// 10 in, 3 to each task, the canceled one's back and the expired one's too.
		assertEquals(7, TestSupport.get("user/getMoney.json?uid=" + poster).optInt("data"));

		Activity b = open(taken);
		// The expected texts come from a, but they are resources, so any of the activities gives
		// the same string.
		assertEquals(a.getString(R.string.task_claimed), text(b, R.id.claimed));
		assertEquals("", text(b, R.id.operation));
		Activity c = open(expired);
		assertEquals(a.getString(R.string.task_expired), text(c, R.id.claimed));
		assertEquals("", text(c, R.id.operation));
	}
}
