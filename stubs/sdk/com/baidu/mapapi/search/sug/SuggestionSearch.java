// Stand-in for the Baidu search SDK (a geo server, which cannot be had here): places of PlaceTable whose names hold the keyword, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (String[] p : PlaceTable.PLACES) {
			if (p[0].contains(option.keyword) && PlaceTable.inCity(p, option.city)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p[0];
				info.city = p[2];
				info.district = p[3];
				info.pt = PlaceTable.at(p);
				found.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
		handler.post(() -> listener.onGetSuggestionResult(result));
		return true;
	}
}
