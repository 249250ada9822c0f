/*
 * Shows the registration notice screen. Confirming opens RegistereDetailActivity with user_type
 * set to 2 and leaves this screen on the back stack. The back icon just closes this screen.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.galsavio.tufang.R;

/** 注册须知
* @ClassName RegistereNeedKnow 
* 
*/
public class RegistereNeedKnow extends BaseActivity {

	private Button btnSure;

	/**
	 * Sent as the "user_type" extra, which RegistereDetailActivity reads and passes on to its
	 * register call.
	 */
	private int JINGJIREN = 2;

	private TextView tvTopText;

	private ImageView topBack;

	/**
	 * @see com.ZalteZa.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_registered_manager);
		assignViews();
	}

	private void assignViews() {
		btnSure = (Button) findViewById(R.id.btn_sure);
		tvTopText = (TextView) findViewById(R.id.top_view_text);
		topBack = (ImageView) findViewById(R.id.top_view_back);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistereNeedKnow.this, RegistereDetailActivity.class);
				intent.putExtra("user_type", JINGJIREN);
				// finish is not called, so going back from the form returns to this notice.
				startActivity(intent);
			}
		});
		tvTopText.setText("注册须知");
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistereNeedKnow.this.finish();
			}
		});
	}
}
