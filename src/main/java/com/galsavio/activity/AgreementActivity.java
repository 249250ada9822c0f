/*
 * Displays its layout, puts a fixed title in the shared top bar and makes the top bar's back icon
 * finish the activity; no other behaviour is attached.
 */
package com.galsavio.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.galsavio.tufang.R;

public class AgreementActivity extends BaseActivity {
	private TextView topText;
	private WebView mAgreementWeb;
	private ImageView topBackImg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		// The top bar views use ids that other screens' layouts also use.
		topText = (TextView) findViewById(R.id.top_view_text);
		topText.setText("用户协议");
		topBackImg = (ImageView) findViewById(R.id.top_view_back);
		topBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
