// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	/** Keeps a copy: callers may recycle the bitmap afterwards. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap.copy(bitmap.getConfig(), false));
	}
}
