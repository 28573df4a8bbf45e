/*
 * Tests the poster's side. Server state is built through the JSON endpoints, including a real
 * multipart photo upload. MainActivity's posted list is paged and pulled to refresh, and
 * PosterTaskDetailActivity confirms or rejects a finished task. The second test holds the server
 * busy to bring up the list's load-failure view, then retries. Both tests end by reading a balance
 * from the server to check where the task's price went.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.PosterTaskDetailActivity;
import com.briratec.bang.activity.PreViewActivity;
import com.briratec.bang.view.LoadMoreView;
import com.briratec.bang.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: my posted tasks in the Tasks tab, then the poster's task detail. */
@RunWith(RobolectricTestRunner.class)
public class MyPostTaskTest {

	/**
	 * Posts a task priced 2 with no live photo and returns its tid.
	 */
	private static String add(String uid) {
		return TestSupport.get("task/add.json?posterId=" + uid + "&price=2&title=t&description=d&lat=30&lng=120"
				+ "&livePhotoRequired=0&address=a&expireTime=3600").optJSONObject("data").optString("tid");
	}

	/** A JPEG posted to photo/upload as the app's multipart request does; the stored name. */
	static String upload() throws Exception {
		// The JPEG is built with ImageIO on the JVM, not with Android's Bitmap, because the bytes
		// are sent straight from the test.
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().url() + "photo/upload").openConnection();
		c.setDoOutput(true);
		// The boundary "b" declared here must match the delimiters written into the body below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream()) {
			// The single part is named "photo". The blank line after its headers is required by
			// the multipart format before the file bytes begin.
			out.write("--b\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\n\r\n".getBytes());
			out.write(jpg.toByteArray());
			out.write("\r\n--b--\r\n".getBytes());
		}
		// The data field is the stored file name. It is later passed to attachPhoto and appears as
		// fileName= in preview URLs.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).optString("data");
	}

	@Test
	public void listPagesRefreshesAndPosterConfirmsDoneTask() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		String taker = TestSupport.login(app, "13508080801");
		String poster = TestSupport.login(app, "13508080802");
		// 40 covers all 18 tasks this test posts at a price of 2 each, which is 36.
		TestSupport.deposit(poster, 40);
		for (int i = 0; i < 16; i++) {
			add(poster);
		}
		// done is posted last, so it is the newest of the 17 tasks.
		String done = add(poster);
		// Taking, attaching a photo and finishing leave the task waiting for the poster's
		// confirmation.
		TestSupport.get("task/take.json?tid=" + done + "&takerId=" + taker);
		String photo = upload();
		TestSupport.get("task/attachPhoto.json?tid=" + done + "&photoName=" + photo);
		TestSupport.get("task/finish.json?tid=" + done + "&takerId=" + taker);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(1).performClick();
		PullToRefreshListView ptr = main.findViewById(R.id.post_list);
		final ListView lv = ptr.getRefreshableView();
		// The first page shows 15 of the 17 tasks.
		TestSupport.waitUntil(() -> TestSupport.rows(lv) == 15);
		// Positions past the header and the shown rows are footers. The one the adapter renders as
		// a LoadMoreView is clicked to load the next page.
		for (int i = TestSupport.rows(lv) + 1; i < lv.getCount(); i++) {
			if (lv.getAdapter().getView(i, null, lv) instanceof LoadMoreView) {
				lv.getAdapter().getView(i, null, lv).performClick();
			}
		}
		// 15 + 2 = 17 rows after the second page, with one footer left.
		TestSupport.waitUntil(() -> TestSupport.rows(lv) == 17);
		assertEquals(1, lv.getFooterViewsCount());

		// An 18th task is added before the refresh, so the refreshed first page starts with a task
		// the list has not seen.
		add(poster);
		// A touch down at y 10, moves to 50, 60 and 900, then lifting at 900 make an 890-pixel
		// downward drag, which starts a refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y : new int[] { 50, 60, 900 }) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 900, 0));
		assertTrue(ptr.isRefreshing());
		// The refresh resets the list to one page of 15 rows, not 18.
		TestSupport.waitUntil(() -> TestSupport.rows(lv) == 15 && !ptr.isRefreshing());

		// The header is at 0 and the newly added task at 1, so done is at 2.
		lv.performItemClick(null, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(done, detail.getStringExtra("tid"));
		Activity d = Robolectric.buildActivity(PosterTaskDetailActivity.class, detail).setup().get();
		TextView status = d.findViewById(R.id.status);
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.wait_to_confirm)));
		ViewGroup pics = d.findViewById(R.id.pics);
		// The poster's screen has no add button, so the one child is the attached photo.
		assertEquals(1, pics.getChildCount());
		// The thumbnail is downloaded asynchronously, so the test waits for its drawable.
		TestSupport.waitUntil(() -> ((ImageView) pics.getChildAt(0)).getDrawable() != null);
		pics.getChildAt(0).performClick();
		Intent preview = shadowOf(d).getNextStartedActivity();
		assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview URL ends with the stored name returned by upload.
		assertTrue(preview.getStringExtra("url").endsWith("fileName=" + photo));
		d.findViewById(R.id.call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The poster's call goes to the taker's phone.
		assertEquals("tel:13508080801", call.getDataString());
		d.findViewById(R.id.confirm).performClick();
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.confirmed)));
		// Confirming pays the taker 2, the task's price.
		assertEquals(2, TestSupport.get("user/getMoney.json?uid=" + taker).optInt("data"));
	}

	@Test
	public void loadFailsWhileServerHangsThenRetryAndReject() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		String taker = TestSupport.login(app, "13508080803");
		String poster = TestSupport.login(app, "13508080804");
		// 5 covers the one task at 2.
		TestSupport.deposit(poster, 5);
		String done = add(poster);
		TestSupport.get("task/take.json?tid=" + done + "&takerId=" + taker);
		TestSupport.get("task/attachPhoto.json?tid=" + done + "&photoName=" + upload());
		TestSupport.get("task/finish.json?tid=" + done + "&takerId=" + taker);

		LoadingView loading;
		ListView lv;
		Activity main;
		// A request that never ends holds the server, so the app's own requests time out.
		try (Socket hang = new Socket("127.0.0.1", new URL(TestSupport.server().url()).getPort())) {
			// Only a request line is sent, without the blank line that ends the headers, so the
			// server keeps waiting on this connection.
			hang.getOutputStream().write("GET /user/getMoney.json HTTP/1.1\r\n".getBytes());
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(1).performClick();
			lv = ((PullToRefreshListView) main.findViewById(R.id.post_list)).getRefreshableView();
			// The loading view is a sibling of the list under the same parent.
			loading = ((View) main.findViewById(R.id.post_list).getParent()).findViewById(R.id.loading);
			TestSupport.waitUntil(() -> TestSupport.texts(loading).contains(main.getString(R.string.loading_fail)));
		}
		// The socket was closed when the try block ended, so tapping the failure view retries
		// against a free server.
		loading.performClick();
		// One row: the single task, which now loads.
		TestSupport.waitUntil(() -> TestSupport.rows(lv) == 1);
		assertEquals(View.GONE, loading.getVisibility());

		lv.performItemClick(null, 1, 0);
		Activity d = Robolectric.buildActivity(PosterTaskDetailActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView status = d.findViewById(R.id.status);
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.wait_to_confirm)));
		// Rejecting moves the task to task_rejected and hides the confirm button.
		d.findViewById(R.id.reject).performClick();
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.task_rejected)));
		assertEquals(View.GONE, d.findViewById(R.id.confirm).getVisibility());
		// The poster's balance is back to 5. The price of 2, taken when the task was posted, is
		// returned.
		assertEquals(5, TestSupport.get("user/getMoney.json?uid=" + poster).optInt("data"));
	}
}
