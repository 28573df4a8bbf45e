package com.briratec.bang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app: photo names, bitmaps saved to the cache directory for upload, the gallery,
 * and the cache directory's size and clearing.
 */
public class FileUtil {

	/**
	 * A millisecond timestamp, so two calls within the same millisecond give the same name.
	 */
	public static String createFileName() {
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Saves the bitmap as a JPEG in the cache directory, named after the source path's file;
	 * returns the file, or null when it could not be written.
	 */
	public static File saveBitmapToFile(Context ctx, String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Without a path the name is a timestamp. A file of the same name already in the cache
		// directory is overwritten.
		File f = new File(ctx.getCacheDir(), path == null ? createFileName() : new File(path).getName());
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				// Saved as JPEG at quality 80 whatever the name's extension.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return f;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static File saveBitmapToFile(Context ctx, Bitmap bitmap) {
		return saveBitmapToFile(ctx, null, bitmap);
	}

	/**
	 * Returns everything after "fileName=", or the whole URL when it is absent. For example,
	 * "x?fileName=a.jpg" gives "a.jpg".
	 */
	public static String getFileName(String url) {
		int i = url.indexOf("fileName=");
		return i < 0 ? url : url.substring(i + "fileName=".length());
	}

	public static void saveBitmapToGallery(Context ctx, Bitmap bitmap) {
		MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, createFileName(), null);
	}

	/** Size of the cache directory in megabytes. */
	public static double getCacheDirSize(Context ctx) {
		// Converts bytes to megabytes; for example, 3,145,728 bytes gives 3.0.
		return sizeOf(ctx.getCacheDir()) / 1024.0 / 1024.0;
	}

	private static long sizeOf(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		for (File child : f.listFiles()) {
			size += sizeOf(child);
		}
		return size;
	}

	/** Deletes everything in the cache directory; true when all of it is gone. */
	public static boolean clearCache(Context ctx) {
		boolean ok = true;
		for (File child : ctx.getCacheDir().listFiles()) {
			// &= keeps going after a failure, so every child is still tried.
			ok &= delete(child);
		}
		return ok;
	}

	private static boolean delete(File f) {
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				// The children's results are ignored. If any child remains, the parent's delete
				// fails, and that failure is what gets reported.
				delete(child);
			}
		}
		return f.delete();
	}
}
