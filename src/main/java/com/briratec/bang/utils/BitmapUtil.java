/*
 * Decodes image files to bitmaps of a requested size, turned upright by their EXIF orientation,
 * and keeps recent results in an LRU cache held by a single instance. getImage looks in the cache
 * under a key made of path and size; on a miss it decodes from disk and caches the result. Static
 * helpers also read EXIF rotation, decode at full size and snapshot a View into a bitmap.
 */
package com.briratec.bang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.util.LruCache;
import android.view.View;

import java.io.IOException;

public class BitmapUtil {
	/**
	 * Counts entries, not bytes, since sizeOf is not overridden, so at most 20 bitmaps are kept.
	 */
	private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			20);
	private static BitmapUtil instance = new BitmapUtil();

	private BitmapUtil() {

	}

	public static BitmapUtil getInstance() {
		if (instance == null) {
			instance = new BitmapUtil();
		}
		return instance;
	}

	public Bitmap getImage(String file_path, int dst_width, int dst_height) {
		Bitmap bitmap = null;
		if (file_path == null) {
			return null;
		}

		if ((bitmap = getImageFromCache(cacheKey(file_path, dst_width, dst_height))) == null) {
			bitmap = getImageFromDisk(file_path, dst_width, dst_height);
		}

		return bitmap;
	}

	public static Bitmap getBitmapFromView(View addViewContent) {
		// The view is measured with no constraints and laid out at its measured size, so a view
		// that is not on screen gets a size before its drawing cache is built.
		addViewContent.setDrawingCacheEnabled(true);
		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());

		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		return Bitmap.createBitmap(cacheBitmap);
	}

	/** Each size of a file is cached on its own. */
	private static String cacheKey(String file_path, int dst_width, int dst_height) {
		return file_path + "@" + dst_width + "x" + dst_height;
	}

	private Bitmap getImageFromCache(String key) {
		// A bitmap that a screen has recycled since is decoded again.
		Bitmap bitmap = imageCache.get(key);
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	private Bitmap getImageFromDisk(String file_path, int dst_width,
			int dst_height) {
		if (file_path == null) {
			return null;
		}

		Bitmap bitmap = decodeBitmapByCorrectSampleSizeByOrientation(file_path,
				dst_width, dst_height);
		// Only successful decodes are cached, so a failed path is tried again on the next call.
		if (bitmap == null) {
			return null;
		}
		imageCache.put(cacheKey(file_path, dst_width, dst_height), bitmap);
		return bitmap;
	}

	private static Bitmap decodeBitmapByCorrectSampleSizeByOrientation(
			String file_path, int container_width, int container_height) {
		int orientation = getImageRotation(file_path);
		Bitmap b = decodeBitmapByCorrectSampleSize(file_path, container_width,
				container_height);
		// Rotation happens after scaling, so a 90 or 270 degree turn returns a bitmap of
		// container_height by container_width.
		if (orientation != 0) {
			Matrix matrix = new Matrix(); 
			matrix.postRotate(orientation);
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
		}
		return b;
	}

	public static int getImageRotation(String file_path) {
		int rotation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(file_path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Mirrored orientations and any other value give 0, as does a file whose EXIF cannot
			// be read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	private static Bitmap decodeBitmapByCorrectSampleSize(String file_path,
			int container_width, int container_height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file_path, options);
		int heightRatio = Math.max(options.outHeight / container_height, 1);
		int widthRatio = Math.max(options.outWidth / container_width, 1);
		options.inJustDecodeBounds = false;
		// The smaller ratio keeps the decoded image at least as large as the container on both
		// sides: a 4000x3000 file for 400x400 gives ratios 10 and 7, so 7, which the decoder may
		// round down to a power of two.
		options.inSampleSize = heightRatio >= widthRatio ? widthRatio
				: heightRatio;
		Bitmap b = BitmapFactory.decodeFile(file_path, options);
		// Stretches to exactly the container size without keeping the aspect ratio; the
		// intermediate is recycled only when a new bitmap was made.
		Bitmap b2 = Bitmap.createScaledBitmap(b, container_width,
				container_height, false);
		if (b != b2) {
			b.recycle();
			b = null;
		}
		return b2;
	}

	public static Bitmap decodeBitmapByOriginSize(String file_path) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file_path, options);
		int orientation = getImageRotation(file_path);
		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

}
