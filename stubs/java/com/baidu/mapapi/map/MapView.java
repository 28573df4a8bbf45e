// Stand-in for the Baidu map SDK: a plain view with the markers placed around the map's centre; a long press is a long click on the map at its centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(v -> {
			if (mMap.longClickListener == null) {
				return false;
			}
			mMap.longClickListener.onMapLongClick(mMap.status.target);
			return true;
		});
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * These do nothing here, while the real MapView needs them to pause and free its map.
	 */
	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Web Mercator pixels per degree near the centre, ignoring the latitude's stretch.
		double k = 256 * Math.pow(2, mMap.status.zoom) / 360;
		LatLng c = mMap.status.target;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			LatLng p = ((Marker) v.getTag()).position;
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			int x = (r - l) / 2 + (int) ((p.longitude - c.longitude) * k) - w / 2;
			int y = (b - t) / 2 - (int) ((p.latitude - c.latitude) * k) - h;
			v.layout(x, y, x + w, y + h);
		}
	}
}
