/*
 * Registration entry screen. It inflates the layout, finds the two account-type buttons and the
 * title-bar back icon, and sends every click through one onClick switch. The ordinary-user button
 * opens the detail screen with a user_type extra. The other button opens the notice screen with no
 * extra, and back closes this activity.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.galsavio.tufang.R;

/**
 * 注册界面
 */

public class RegisteredActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_text;
	private ImageView top_icon_back;
	private ImageView iv_jingjiren,iv_normol;  //经济人  用户

	/**
	 * "user_type" values: 2 for 经济人, 1 for ordinary users. The ordinary button sends 1 to the
	 * detail screen; the 经济人 button opens 注册须知 (RegistereNeedKnow), which sends 2.
	 */
	private int JINGJIREN = 2, NORMOL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registered);
		
		// initView must run after setContentView, because findViewById only searches the layout
		// that is already inflated.
		initView();
	}

	private void initView() {
		
		iv_jingjiren = (ImageView) findViewById(R.id.iv_jingjiren);
		iv_jingjiren.setOnClickListener(this);
		
		iv_normol = (ImageView) findViewById(R.id.iv_normol);
		iv_normol.setOnClickListener(this);
		
		top_view_text = (TextView)findViewById(R.id.top_view_text);
		top_view_text.setText("注册");

		top_icon_back = (ImageView) findViewById(R.id.top_view_back);
		top_icon_back.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		case R.id.iv_jingjiren:  //经济人注册
			startActivity(new Intent(RegisteredActivity.this,RegistereNeedKnow.class));
			break;
			
		case R.id.iv_normol:  //平民注册
			Intent it_normol = new Intent(RegisteredActivity.this,RegistereDetailActivity.class);
			// NORMOL is 1, so the detail screen receives user_type 1 from this button.
			it_normol.putExtra("user_type", NORMOL);
			startActivity(it_normol);
			break;
			
		case R.id.top_view_back:
			finish();
			break;

		}
		
	}
	
}
