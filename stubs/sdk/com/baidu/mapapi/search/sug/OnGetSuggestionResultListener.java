// Stand-in for the Baidu search SDK (a geo server, which cannot be had here): receives suggestions.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
