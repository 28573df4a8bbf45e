/*
 * Tests PreViewActivity, opened from the thumbnails on the two task detail screens. Tasks are set
 * up with MyClaimTaskTest.taken and MyPostTaskTest.upload. The claimer deletes a local photo and a
 * server photo, and the poster saves a photo to the media store. Each preview result is fed back
 * to the detail screen by hand, and the tests check the thumbnails left and the server's image
 * list.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.bang.activity.ClaimerTaskDetailActivity;
import com.briratec.bang.activity.PosterTaskDetailActivity;
import com.briratec.bang.activity.PreViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a photo's preview, from the server or a local file; delete by the claimer, save by the poster. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	/** Taps the thumbnail at index on the detail screen and opens the preview it asks for. */
	private static Activity preview(Activity d, int index) {
		ViewGroup pics = d.findViewById(R.id.pics);
		pics.getChildAt(index).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(PreViewActivity.class.getName(), i.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(PreViewActivity.class, i).setup().get();
		// The preview hides its thumbnail once the full image is in place, so the drawable check
		// below can run immediately after.
		TestSupport.waitUntil(() -> p.findViewById(R.id.thumbnail).getVisibility() == View.GONE);
		assertTrue(((ImageView) p.findViewById(R.id.pic)).getDrawable() != null);
		return p;
	}

	@Test
	public void claimerDeletesLocalAndServerPhotosOfATakenTask() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		// livePhotoRequired is 1, so the add tap opens the camera directly, with no picker.
		String tid = MyClaimTaskTest.taken(app, "13507070701", "13507070702", 1);
		// The photo is attached before the screen opens, so it loads as a server photo.
		TestSupport.get("task/attachPhoto.json?tid=" + tid + "&photoName=" + MyPostTaskTest.upload());
		Activity d = Robolectric.buildActivity(ClaimerTaskDetailActivity.class,
				new Intent(app, ClaimerTaskDetailActivity.class).putExtra("tid", tid)).setup().get();
		ViewGroup pics = d.findViewById(R.id.pics);
		// 2 children: the server photo and the add button.
		TestSupport.waitUntil(() -> pics.getChildCount() == 2);
		d.findViewById(R.id.add).performClick();
		MyClaimTaskTest.shoot(d, Activity.RESULT_OK);
		// 3 children: the server photo, the new local photo and the add button.
		TestSupport.waitUntil(() -> pics.getChildCount() == 3);

		// Deleting from the higher index down keeps the index of each photo still to be deleted
		// unchanged.
		for (int index = 1; index >= 0; index--) {
			Activity p = preview(d, index);
			TextView op = p.findViewById(R.id.op);
			assertEquals(p.getString(R.string.delete), op.getText());
			op.performClick();
			TestSupport.waitUntil(() -> p.isFinishing());
			// The preview's result reaches the detail screen only when passed by hand. The count
			// then drops by one each round: 3, then 2, then 1.
			shadowOf(d).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			assertEquals(index + 1, pics.getChildCount());
		}
		// The server list is empty, so deleting the server photo removed it on the server too.
		assertEquals(0, TestSupport.get("task/byTid.json?tid=" + tid).optJSONObject("data").optJSONArray("imageList").length());
	}

	@Test
	public void posterSavesTheOriginalToTheGallery() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		String tid = MyClaimTaskTest.taken(app, "13507070703", "13507070704", 0);
		TestSupport.get("task/attachPhoto.json?tid=" + tid + "&photoName=" + MyPostTaskTest.upload());
		// taken left the taker logged in, so the poster logs in again before opening the poster's
		// screen.
		TestSupport.login(app, "13507070703");
		Activity d = Robolectric.buildActivity(PosterTaskDetailActivity.class,
				new Intent(app, PosterTaskDetailActivity.class).putExtra("tid", tid)).setup().get();
		// The poster's screen has no add button, so its one child is the photo.
		TestSupport.waitUntil(() -> ((ViewGroup) d.findViewById(R.id.pics)).getChildCount() == 1);
		Activity p = preview(d, 0);
		TextView op = p.findViewById(R.id.op);
		assertEquals(p.getString(R.string.save), op.getText());
		op.performClick();
		TestSupport.waitUntil(() -> p.isFinishing());
		assertEquals("已保存到图库", ShadowToast.getTextOfLatestToast());
		// Exactly one image is in the media store: the saved photo.
		try (Cursor c = p.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
	}
}
