/*
 * Lets the user change their password. The new password and its confirmation are checked on the
 * device, then ChangePasswordModel.changePassword is sent with the stored cookie. On the
 * CHANGE_PASSWORD response the screen shows a toast, opens MemberActivity and closes itself. Any
 * other response is ignored.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.ChangePasswordModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 * 
 */
public class PwdManageActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private TextView top_view_text;
	private ImageView top_icon_back;
	private EditText old_psw, new_psw, reset_psw;
	private Button btn_change_psw;
	private SharedPreferences shared;
	public static String PWDRESET = "修改密码";
	private ChangePasswordModel changePasswordModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_manage);

		initView();
	}

	private void initView() {
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(PWDRESET);
		top_icon_back = (ImageView) findViewById(R.id.top_view_back);

		top_icon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		old_psw = (EditText) findViewById(R.id.old_psw);
		new_psw = (EditText) findViewById(R.id.new_psw);
		reset_psw = (EditText) findViewById(R.id.reset_pswagin);
		btn_change_psw = (Button) findViewById(R.id.btn_change_psw);
		btn_change_psw.setOnClickListener(this);

		// The cookie is read from these "userinfo" preferences on each tap.
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		changePasswordModel = new ChangePasswordModel(this);
		changePasswordModel.addResponseListener(this);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.CHANGE_PASSWORD)) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,MemberActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_change_psw:
			String password = old_psw.getText().toString();
			String new_password = new_psw.getText().toString();
			String sure_password = reset_psw.getText().toString();
			// Defaults to "1" when no cookie is stored.
			String cookie = shared.getString("cookie", "1");
			
			// The match check runs first, so a short mismatched pair such as "abc" and "abd" gets
			// the mismatch message.
			if (!new_password.equals(sure_password)) {
				Toast.makeText(this, "两次密码不一致，请重新设置密码", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			
			// Exactly 6 characters passes, 5 is refused. The old password is not checked here,
			// even when empty.
			if(new_password.length()<6){
				Toast.makeText(this, "请设置6位以上的密码", Toast.LENGTH_SHORT)
				.show();
				return;
			}

			changePasswordModel.changePassword(password, new_password, cookie);
			break;
		}

	}
}
