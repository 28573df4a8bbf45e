/*
 * Tests ProfileSettingActivity, opened from MainActivity's Mine tab. It renames the user through
 * NameInputActivity, then changes the avatar by camera and by gallery pick, and checks the server,
 * SharedPreferenceUtil and the main screen's header after each step. MainActivity stays alive the
 * whole time, so its header must follow the changes. The toast count is tracked across the test: 1
 * after the rename, 2 after the camera avatar, 3 after the gallery avatar, 4 after the second
 * rename, and 5 after the failed pick.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.briratec.bang.TestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.NameInputActivity;
import com.briratec.bang.activity.ProfileSettingActivity;
import com.briratec.bang.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the profile screen changes the name and the avatar, and the Mine tab's header follows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		// Makes sure the test server is running before the first request.
		TestSupport.server();
	}

	@Test
	public void changeNameAndAvatar() throws Exception {
		// A new user's name starts as the login phone number, as the checks below expect.
		String uid = TestSupport.login(RuntimeEnvironment.getApplication(), "13900139000");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Child 2 of the tab host is the Mine tab.
		click(((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(2));
		click(main.findViewById(R.id.profile));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProfileSettingActivity.class.getName(), intent.getComponent().getClassName());
		Activity profile = Robolectric.buildActivity(ProfileSettingActivity.class, intent).setup().get();
		TextView name = profile.findViewById(R.id.name);
		assertEquals("13900139000", name.getText().toString());
		assertEquals("13900139000", ((TextView) profile.findViewById(R.id.phonenum)).getText().toString());

		click(profile.findViewById(R.id.name_setting));
		Activity input = Robolectric.buildActivity(NameInputActivity.class, shadowOf(profile).getNextStartedActivity())
				.setup().get();
		TextView edit = input.findViewById(R.id.input);
		assertEquals("13900139000", edit.getText().toString());
		// The unchanged name and the blank " " are refused without a toast; the toast count is
		// still 1 after "Bob" is saved.
		click(input.findViewById(R.id.op));
		edit.setText(" ");
		click(input.findViewById(R.id.op));
		edit.setText("Bob");
		click(input.findViewById(R.id.op));
		TestSupport.waitUntil(() -> input.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("修改名字成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Bob", name.getText().toString());
		// The main screen's header also shows the new name.
		assertTrue(TestSupport.texts(main.findViewById(R.id.profile)).contains("Bob"));
		// Calling user/update with only a uid reads back the stored user.
		assertEquals("Bob", TestSupport.get("user/update.json?uid=" + uid).getJSONObject("data").getString("nickname"));
		click(profile.findViewById(R.id.name_setting));
		// The next rename screen starts from the saved name.
		assertEquals("Bob", shadowOf(profile).getNextStartedActivity().getStringExtra("name"));

		click(profile.findViewById(R.id.avatar_setting));
		click(profile.findViewById(R.id.camera));
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 800×600 JPEG is written where the camera was asked to save its photo.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = TestSupport.get("user/update.json?uid=" + uid).getJSONObject("data");
		URL photo = new URL(TestSupport.server().url() + "photo/download?fileName=" + user.getString("avatar"));
		// The 800-pixel-wide shot is stored on the server 400 pixels wide.
		assertEquals(400, ImageIO.read(photo).getWidth());
		// The preferences hold the full download URL of the new avatar.
		assertEquals(photo.toString(), SharedPreferenceUtil.getAvatar(profile));
		ImageView header = main.findViewById(R.id.profile).findViewById(R.id.avatar);
		// The header reloads the avatar asynchronously; its bitmap ends up 400 pixels high.
		TestSupport.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight() == 400);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
		// The media-store row gives a DATA path, and the JPEG written there is what the screen
		// reads when it resolves the picked URI.
		Uri uri = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = profile.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		jpeg(new File(row.getString(0)));
		// Runs main-looper work posted within the next second before the avatar picker is opened
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(profile.findViewById(R.id.avatar_setting));
		click(profile.findViewById(R.id.gallery));
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());
		// The gallery pick stored a new avatar name on the server.
		assertTrue(!user.getString("avatar").equals(TestSupport.get("user/update.json?uid=" + uid).getJSONObject("data").getString("avatar")));

		// A screen showing the server's avatar keeps it when a name change is broadcast.
		click(main.findViewById(R.id.profile));
		// A fresh profile screen loads the avatar from the server.
		Activity again = Robolectric.buildActivity(ProfileSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ImageView avatar = again.findViewById(R.id.avatar);
		TestSupport.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 400);
		click(again.findViewById(R.id.name_setting));
		Activity rename = Robolectric.buildActivity(NameInputActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		((TextView) rename.findViewById(R.id.input)).setText("Ann");
		click(rename.findViewById(R.id.op));
		TestSupport.waitUntil(() -> ((TextView) again.findViewById(R.id.name)).getText().toString().equals("Ann"));
		// After the rename broadcast, the avatar is still the 400-pixel-high server image.
		assertEquals(400, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());

		// A pick whose query has no row is told of.
		Uri pathless = Uri.parse("content://pick/1");
		// The cursor registered for this URI reports no first row, so the screen cannot find a
		// file path for the pick.
		shadowOf(again.getContentResolver()).setCursor(pathless, new BaseCursor() { // no rows
			@Override
			public boolean moveToFirst() {
				return false;
			}

			// close does nothing, so closing this cursor succeeds.
			@Override
			public void close() {
			}
		});
		click(again.findViewById(R.id.avatar_setting));
		click(again.findViewById(R.id.gallery));
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pathless));
		// The failure toast is already shown without waiting, as the fifth toast of the test.
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals("修改头像失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * 800×600 at quality 90. Returns the file so the call can be chained.
	 */
	private static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
