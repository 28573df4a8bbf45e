// Stand-in for the Baidu map SDK: a marker is shown as a child view of the MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	final LatLng position;
	final View view;
	private Bundle mExtraInfo;

	Marker(LatLng position, View view) {
		this.position = position;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public void remove() {
		if (view.getParent() != null) {
			((MapView) view.getParent()).removeView(view);
		}
	}
}
