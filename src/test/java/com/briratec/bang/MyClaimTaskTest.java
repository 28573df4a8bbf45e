/*
 * Tests the claimer's side of a task under Robolectric. Server state is built first through the
 * JSON endpoints: a funded poster posts a task and the taker takes it. The screens are then driven
 * by clicks, and the camera, gallery and call intents they start are answered through the activity
 * shadows. shoot and gallery write real JPEG files where the screen will read them, choose taps
 * through the photo picker, and photos reads the server's image count. Each test waits with
 * TestSupport.waitUntil for asynchronous work, then checks both the screen and the server's copy
 * of the task.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.bang.activity.ClaimerTaskDetailActivity;
import com.briratec.bang.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: my claimed tasks, then the claimer's task detail: photos, finish, call. */
@RunWith(RobolectricTestRunner.class)
public class MyClaimTaskTest {

	/** A task posted by a funded poster and taken by the app's logged-in user; its tid. */
	static String taken(Activity app, String posterPhone, String takerPhone, int live) {
		// The taker logs in last, on the following request, so the app is left logged in as the
		// taker. The poster's deposit of 5 covers the task's price of 2.
		String poster = TestSupport.login(app, posterPhone);
		TestSupport.deposit(poster, 5);
		// live goes into livePhotoRequired. With 1, the detail screen goes straight to the camera,
		// and finishing needs a photo.
		String tid = TestSupport.get("task/add.json?posterId=" + poster + "&price=2&title=t&description=d&lat=30&lng=120"
				+ "&livePhotoRequired=" + live + "&address=a&expireTime=3600").optJSONObject("data").optString("tid");
		// The response of the take request is not checked; later tests see its effect through the
		// task's state.
		TestSupport.get("task/take.json?tid=" + tid + "&takerId=" + TestSupport.login(app, takerPhone));
		return tid;
	}

	/**
	 * The parent directories are created first, because the path a screen hands out may point into
	 * a directory that does not exist yet. The blank 60×40 bitmap is compressed at quality 90, so
	 * the file is a JPEG that can be decoded.
	 */
	static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Answers the camera the screen started, with a photo where it asked for one. */
	static void shoot(Activity a, int result) throws Exception {
		// Consumes the next started intent, so the caller must not have read the camera intent
		// already.
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		if (result == Activity.RESULT_OK) {
			// The file is written only on RESULT_OK, at the EXTRA_OUTPUT path the screen chose, as
			// a camera would. A cancel leaves no file behind.
			jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		}
		// The result data is null because the photo travels through the EXTRA_OUTPUT file, not the
		// result intent.
		shadowOf(a).receiveResult(cam, result, null);
	}

	/** A photo in the device's media store, as the gallery offers them; its URI. */
	static Uri gallery(Activity a) throws Exception {
		// Inserting a row gives the media store a DATA path. The JPEG is written at that path, so
		// a screen that resolves the returned URI finds a real file.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor row = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			row.moveToFirst();
			jpeg(new File(row.getString(0)));
		}
		return uri;
	}

	/** Taps the add button and then the given way in the picker that pops up. */
	static void choose(Activity d, int way) {
		d.findViewById(R.id.add).performClick();
		// Fails early if the picker did not appear, before the way inside it is tapped.
		assertTrue(d.findViewById(way).isShown());
		d.findViewById(way).performClick();
		// Runs main-looper work posted within the next second, so whatever the tap starts,
		// including the picker's closing, completes before the caller reads the started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int photos(String tid) {
		// The server's imageList holds only attached photos, so it shows what actually reached the
		// server, whatever the screen displays.
		return TestSupport.get("task/byTid.json?tid=" + tid).optJSONObject("data").optJSONArray("imageList").length();
	}

	@Test
	public void claimerAddsPhotosFromCameraTwiceAndGalleryThenFinishes() throws Exception {
		// A bare activity serves only as a Context for the logins.
		Activity app = Robolectric.buildActivity(Activity.class).get();
		// livePhotoRequired is 0, so the add button opens the picker with both camera and gallery.
		String tid = taken(app, "13509090901", "13509090902", 0);

		// Child 1 of the tab host is the Tasks tab, and my_claim switches it to the claimed list.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(1).performClick();
		main.findViewById(R.id.my_claim).performClick();
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.claim_list)).getRefreshableView();
		TestSupport.waitUntil(() -> TestSupport.rows(lv) == 1);
		// Position 0 is the list's header, so position 1 is the one claimed task.
		lv.performItemClick(null, 1, 0);
		// The detail screen is built from the intent the list started, so it receives the same tid
		// extra.
		Activity d = Robolectric.buildActivity(ClaimerTaskDetailActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView status = d.findViewById(R.id.status);
		// wait_to_finish shows that the task has loaded in its taken state.
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.wait_to_finish)));

		// pics holds one child besides the photos: 1 at the start, 2 after the first shot, 3 after
		// the second, 4 after the gallery pick.
		ViewGroup pics = d.findViewById(R.id.pics);
		for (int n = 2; n <= 3; n++) {
			choose(d, R.id.camera);
			shoot(d, Activity.RESULT_OK);
			// Copied into an effectively final local, because the lambda cannot capture the loop
			// variable.
			int shown = n;
			TestSupport.waitUntil(() -> pics.getChildCount() == shown);
		}
		choose(d, R.id.gallery);
		Intent pick = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result carries the media-store URI as its data, as the gallery does.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(d)));
		TestSupport.waitUntil(() -> pics.getChildCount() == 4);
		// Once three photos are attached, the add button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.add).getVisibility());
		// All three photos reached the server, so each one was uploaded and attached, not only
		// shown.
		assertEquals(3, photos(tid));

		// The operation button finishes the task. The screen moves to wait_to_confirm, and the
		// server marks the task DONE.
		d.findViewById(R.id.operation).performClick();
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.wait_to_confirm)));
		assertEquals("DONE", TestSupport.get("task/byTid.json?tid=" + tid).optJSONObject("data").optString("state"));
		d.findViewById(R.id.call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the poster's phone, the number the poster logged in with.
		assertEquals("tel:13509090901", call.getDataString());
	}

	@Test
	public void livePhotoOpensTheCameraAndFinishNeedsAPhoto() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		// livePhotoRequired is 1 for this task.
		String tid = taken(app, "13509090903", "13509090904", 1);
		// The detail screen is opened straight from a tid extra, skipping the list.
		Activity d = Robolectric.buildActivity(ClaimerTaskDetailActivity.class,
				new Intent(app, ClaimerTaskDetailActivity.class).putExtra("tid", tid)).setup().get();
		TextView status = d.findViewById(R.id.status);
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.wait_to_finish)));
		// With no photo yet, finishing is refused with a toast.
		d.findViewById(R.id.operation).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// Runs any pending main-looper work, so a finish request that was sent anyway would show
		// up in the state check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TAKEN", TestSupport.get("task/byTid.json?tid=" + tid).optJSONObject("data").optString("state"));

		d.findViewById(R.id.add).performClick();
		// With a live photo required, the add tap skips the picker: no camera button exists in the
		// hierarchy, and the camera intent is already queued.
		assertNull(d.findViewById(R.id.camera));
		// A cancelled shot adds nothing, so a second tap must start the camera again.
		shoot(d, Activity.RESULT_CANCELED);
		d.findViewById(R.id.add).performClick();
		shoot(d, Activity.RESULT_OK);
		ViewGroup pics = d.findViewById(R.id.pics);
		// 2 children: one photo plus the add button.
		TestSupport.waitUntil(() -> pics.getChildCount() == 2);
		assertEquals(1, photos(tid));
		// With one photo attached, finishing is now accepted.
		d.findViewById(R.id.operation).performClick();
		TestSupport.waitUntil(() -> status.getText().equals(d.getString(R.string.wait_to_confirm)));
	}
}
