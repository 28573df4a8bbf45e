// Stand-in for the Baidu search SDK: suggestions are android.location.Geocoder's matches for the city and keyword, answered on the main thread.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.StandInGeocoder;

public class SuggestionSearch {

	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		String name = option.city == null ? option.keyword : option.city + " " + option.keyword;
		StandInGeocoder.fromName(name, list -> {
			if (mListener != null) {
				mListener.onGetSuggestionResult(new SuggestionResult(list));
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
