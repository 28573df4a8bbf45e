// Stand-in for the Baidu map SDK: keeps the map's state and listeners; no map is drawn.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final MapView mView;
	MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	OnMapLongClickListener longClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapStatusChangeListener mStatusListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	/**
	 * These do nothing here, while the real map draws its type and the location mark.
	 */
	public void setMapType(int type) {}

	public void setMyLocationEnabled(boolean enabled) {}

	public void setMyLocationData(MyLocationData data) {}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		mMarkerClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		mStatusListener = l;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		longClickListener = l;
	}

	/** Moves the map (on the next main-loop turn, as after an animation) and reports it as a user's move would be. */
	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		final MapStatus to = new MapStatus(s.target != null ? s.target : status.target, s.zoom != 0 ? s.zoom : status.zoom);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mStatusListener != null) {
				mStatusListener.onMapStatusChangeStart(status);
			}
			status = to;
			mView.requestLayout();
			if (mStatusListener != null) {
				mStatusListener.onMapStatusChange(to);
				mStatusListener.onMapStatusChangeFinish(to);
			}
		});
	}

	/** The marker is an ImageView child of the MapView (its tag is the Marker); a click on it is a marker click. */
	public Marker addOverlay(MarkerOptions options) {
		ImageView v = new ImageView(mView.getContext());
		v.setImageBitmap(options.icon.bitmap);
		final Marker m = new Marker(options.position, v);
		v.setTag(m);
		v.setOnClickListener(view -> {
			if (mMarkerClickListener != null) {
				mMarkerClickListener.onMarkerClick(m);
			}
		});
		mView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return m;
	}
}
