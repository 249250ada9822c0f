/*
 * Opens a ride-hailing web page in a WebView and appends two things to a fixed query string: the
 * destination address from the toAddess intent extra and coordinates from the userLocation
 * preferences. initView reads those values and finds the views, then onCreate configures the
 * WebView and loads the built URL. The back icon finishes the activity.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.galsavio.tufang.R;

public class DiDiActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ImageView back;
	private TextView titleText;
	private String title = "滴滴出行";
	
	private String toDestination;
	private String url = "http://webapp.diditaxi.com.cn/?maptype=wgs&phone=10000000000&channel=YOUR_CHANNEL_ID&toaddr=";
	private float toLng;
	private float toLat;
	private String toLLNG;
	private Context context;
	private SharedPreferences shared;
	private LinearLayout layoutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_travel);
		// Must be set before initView, which reads preferences through context.
		context = DiDiActivity.this;
		initView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The address is percent-encoded as a query value. If the toAddess extra is absent, string
		// concatenation inserts the text "null" here.
		webView.loadUrl(url + Uri.encode(toDestination) + toLLNG);
		webView.setWebViewClient(new WebViewClient() {

			// Loading the URL in this same view and returning true keeps navigation inside the
			// WebView instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// An error only shows its description as a short toast; the page is not reloaded.
				Toast.makeText(context, description, Toast.LENGTH_SHORT).show();

			}
		});

	}

	private void initView() {
		shared = context.getSharedPreferences("userLocation",
				Context.MODE_PRIVATE);
		toLng = shared.getFloat("lng", 0);
		toLat = shared.getFloat("lat", 0);
		// Float concatenation prints decimals: lat 30.5 and lng 120.25 give &lat=30.5&lng=120.25;
		// with nothing saved both default to 0, giving &lat=0.0&lng=0.0.
		toLLNG = "&lat=" + toLat + "&lng=" + toLng;
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.top_view_text);
		titleText.setText(title);
		toDestination = getIntent().getStringExtra("toAddess");
		webView = (WebView) findViewById(R.id.webview_didi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;

		}
	}

}
