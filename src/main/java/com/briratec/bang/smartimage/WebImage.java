/*
 * getBitmap answers from the shared cache when it can, otherwise downloads and decodes the URL and
 * caches only a successful bitmap; a null or empty URL, a failed request or an undecodable body
 * all give null.
 */
package com.briratec.bang.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image at a URL, kept in a memory cache once downloaded.
 */
public class WebImage implements SmartImage {

	/**
	 * The budget is an eighth of the heap limit in bytes; sizeOf counts row bytes times height, so
	 * a 100 by 100 ARGB_8888 bitmap costs 400 times 100 = 40,000.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private final String mUrl;

	public WebImage(String url) {
		mUrl = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = getCachedBitmap(mUrl);
		if (bitmap != null || mUrl == null || mUrl.length() == 0) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			CACHE.put(mUrl, bitmap);
		}
		return bitmap;
	}

	public static Bitmap getCachedBitmap(String url) {
		return url == null ? null : CACHE.get(url);
	}
}
