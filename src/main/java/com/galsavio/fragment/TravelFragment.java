/*
 * Shows a remote web page in a WebView but waits to load it until the tab is first visible to the
 * user. At that point it adds the latitude and longitude saved in the "userLocation" preferences
 * to the base query. onCreateView builds the view and the web settings, and setUserVisibleHint
 * does the one load.
 */
package com.galsavio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsavio.tufang.R;

/**
 * 滴吧出行: the taxi web page at the saved location, loaded when the tab is first shown.
 */
public class TravelFragment extends Fragment {

	private String url = "http://webapp.diditaxi.com.cn/?maptype=wgs&phone=10000000000&channel=YOUR_CHANNEL_ID";
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_travel, null);
		view.findViewById(R.id.top_view_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.top_view_text)).setText("滴吧出行");
		webView = (WebView) view.findViewById(R.id.webview_didi);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Returning true after loadUrl keeps every link the page follows inside this WebView, so
		// no other app is opened.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getUrl() is null only before the first load, so later tab switches do not reload the
		// page. A hint that arrives before onCreateView finds webView null and loads nothing.
		if (isVisibleToUser && webView != null && webView.getUrl() == null) {
			SharedPreferences shared = getActivity().getSharedPreferences("userLocation", Context.MODE_PRIVATE);
			// Keys that are missing fall back to 0, so a device with nothing saved sends
			// "&lat=0.0&lng=0.0".
			webView.loadUrl(url + "&lat=" + shared.getFloat("lat", 0) + "&lng=" + shared.getFloat("lng", 0));
		}
	}
}
