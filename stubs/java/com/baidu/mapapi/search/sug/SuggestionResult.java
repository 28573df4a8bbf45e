// Stand-in for the Baidu search SDK: android.location.Address matches seen as Baidu's suggestions.
package com.baidu.mapapi.search.sug;

import android.location.Address;

import com.baidu.mapapi.StandInGeocoder;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public LatLng pt;
	}

	private List<SuggestionInfo> mSuggestions;

	/** No matches make a RESULT_NOT_FOUND result whose suggestion list is null. */
	SuggestionResult(List<Address> list) {
		if (list == null || list.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
			return;
		}
		mSuggestions = new ArrayList<>();
		for (Address a : list) {
			SuggestionInfo info = new SuggestionInfo();
			info.key = StandInGeocoder.text(a);
			if (a.hasLatitude() && a.hasLongitude()) {
				info.pt = new LatLng(a.getLatitude(), a.getLongitude());
			}
			mSuggestions.add(info);
		}
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
