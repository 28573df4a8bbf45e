/*
 * Stand-in for the device's media scanner, used by Robolectric in the tests only.
 * An app targeting SDK 23 hands the camera a file:// output; Android then asks the media scanner for a
 * content URI of that file, a call that Robolectric's media provider does not answer. This answers it
 * with the file itself, so the camera's output stays the file that the app reads back.
 */
package device;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.class)
public class ShadowMediaScanner {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
