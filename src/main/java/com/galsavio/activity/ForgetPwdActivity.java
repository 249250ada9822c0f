/*
 * Resets a forgotten password in two requests through ChangePasswordModel. The code button asks
 * for a verification code for a valid mobile number, and submit sends the number, the new
 * password, the entered code and the model's codeSession. Both replies come back to
 * OnMessageResponse, which uses the model's currentStatus to choose between moving to login and
 * starting a 60-second countdown on the code button. onCreate calls initView, which creates the
 * model, so clicks rely on that order.
 */
package com.galsavio.activity;

import android.content.Intent;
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
import com.galsavio.utils.RegularExpression;
import com.galsavio.utils.TimeCountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse {
	private ImageView top_icon_back;
	private TextView top_view_text;
	private Button tv_identify, btn_submit;
	private EditText et_registered, et_set_pwd, et_reset_pwd, et_identify;
	private String phone;
	private String FORGET = "重置密码";
	/**
	 * Created in initView; this activity reads its codeSession and currentStatus fields.
	 */
	private ChangePasswordModel changePasswordModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	private void initView() {
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(FORGET);
		top_icon_back = (ImageView) findViewById(R.id.top_view_back);
		top_icon_back.setOnClickListener(this);
		tv_identify = (Button) findViewById(R.id.tv_identify);
		tv_identify.setOnClickListener(this);
		et_registered = (EditText) findViewById(R.id.et_registered);
		et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
		et_reset_pwd = (EditText) findViewById(R.id.et_reset_pwd);
		et_identify = (EditText) findViewById(R.id.et_identify);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		changePasswordModel = new ChangePasswordModel(this);
		changePasswordModel.addResponseListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_identify:
			phone = et_registered.getText().toString();
			System.out.print(phone);
			// An invalid number only shows a toast; no code request is sent.
			if (RegularExpression.isMobileNO(phone) == false) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else if (RegularExpression.isMobileNO(phone) == true) {

				changePasswordModel.getCodeForgetPassword(phone);
			}
			break;

		case R.id.btn_submit:
			phone = et_registered.getText().toString();
			String password = et_set_pwd.getText().toString();
			String sure_password = et_reset_pwd.getText().toString();
			// The code is sent as typed; unlike the phone number, it is not checked before
			// submitting.
			String identifCode = et_identify.getText().toString();
			if (RegularExpression.isMobileNO(phone) == false) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else if (RegularExpression.isMobileNO(phone) == true) {
				// Checks run in order: phone, then match, then length. For example, 12345 typed
				// twice passes the match check but fails on length because 5 is under 6.
				if (!password.equals(sure_password)) {
					Toast.makeText(this, "两次密码不一致，请重新设置密码",
							Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6) {
					Toast.makeText(this, "请设置6位以上的密码", Toast.LENGTH_SHORT).show();
				} else {

					// Sends whatever codeSession the model holds at submit time.
					changePasswordModel.forgetPassword(phone, password,
							identifCode, changePasswordModel.codeSession);
				}
			}
			break;
		case R.id.top_view_back:
			finish();
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.FORGET_PASSWORD)) {
			// currentStatus 1 means the reset succeeded; a code reply (0) starts the countdown on
			// tv_identify.
			if (changePasswordModel.currentStatus == 1) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				// LoginActivity is started on top; this activity is not finished here.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				// 60000 ms total with 1000 ms ticks gives 60 ticks on tv_identify.
				TimeCountUtil timeCountUtil = new TimeCountUtil(this, 60000, 1000,
						tv_identify);
				timeCountUtil.start();
			}
		}
	}
}
