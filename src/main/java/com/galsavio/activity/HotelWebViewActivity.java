/*
 * Shows a hotel booking mobile page at a fixed URL inside a WebView, reusing the layout and
 * WebView id of the ride-hailing screen. onCreate finds the views through initView, then enables
 * JavaScript, geolocation and DOM storage. It also turns off file access and zoom controls before
 * loading the page. The back icon finishes the activity.
 */
package com.galsavio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.galsavio.tufang.R;

public class HotelWebViewActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private ImageView back;
	private TextView titleText;
	private String title = "酒店预订";
	private String url = "https://m.ly.com/hotel/?refid=YOUR_REF_ID";
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_travel);
		
		context = HotelWebViewActivity.this;
		// initView must run first, since the settings below use the webView it finds.
		initView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);
        // The client is attached after loadUrl is called. Links in the page still load in this
        // view, and load errors show their description as a toast.
        webView.setWebViewClient(new WebViewClient() {  
        	
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view,  
                    String url) {  
                view.loadUrl(url);
                return true;
            }    
            @Override    
            public void onReceivedError(WebView view, int errorCode,    
                    String description, String failingUrl) {   
                Toast.makeText(context, description, Toast.LENGTH_SHORT).show();    
            } 
            
      });  
        
	};
	private void initView(){
		back = (ImageView)findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.top_view_text);
		titleText.setText(title);
		
		webView = (WebView)findViewById(R.id.webview_didi);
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
