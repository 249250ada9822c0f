/*
 * Logs a user in with phone and password and sends the coordinates saved in the "userLocation"
 * preferences. Tapping login stores the typed phone under "memberphone" in "userinfo" before any
 * reply comes back. When a LOGIN reply arrives, the screen calls the app's exit(), opens
 * MainActivity with isReload 1 and finishes. The back icon and the back key lead to the same
 * MainActivity route.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.TuFangAPP;
import com.galsavio.model.AgentModel;
import com.galsavio.model.LoginModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{
	private TextView tv_free_registered,tv_forget_pwd;
	private EditText login_phone,tv_pwd;
	private Button btn_login;
	private LoginModel loginModel;
	private AgentModel agentModel;
	/**
	 * Prefilled into the phone field from the "NUMBER" extra. It is null when the extra is absent,
	 * which leaves the field empty.
	 */
	private String user_number="";
	private Context context;
	private SharedPreferences shared;
	private SharedPreferences sharedLocation;
	/**
	 * Read once in initView. The login sends them as strings, so the default 62 becomes "62.0".
	 */
	private float lat, lng;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		user_number = getIntent().getStringExtra("NUMBER");
		initView();
	}

	private void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		login_phone = (EditText) findViewById(R.id.login_phone);
		tv_pwd = (EditText) findViewById(R.id.tv_pwd);
		tv_free_registered = (TextView) findViewById(R.id.tv_free_registered);
		tv_free_registered.setOnClickListener(this);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		
		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
		agentModel = new AgentModel(this);
		agentModel.addResponseListener(this);
		login_phone.setText(user_number);
		
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		sharedLocation = getSharedPreferences("userLocation", Context.MODE_PRIVATE);

		// 62 and 103 are used only when no location was ever stored.
		lat = sharedLocation.getFloat("lat", 62);
		lng = sharedLocation.getFloat("lng", 103);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// isReload 1 is passed on every route back to MainActivity.
			Intent intent = new Intent(LoginActivity. this, MainActivity.class);
			intent.putExtra("isReload", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_login:
			String name = login_phone.getText().toString();
			String password = tv_pwd.getText().toString();
			loginModel.login(name,password,String.valueOf(lat),String.valueOf(lng));
			//存储手机号
			shared.edit()
					.putString("memberphone",name)
					.commit();
			break;
		case R.id.tv_free_registered:
			startActivity(new Intent(this, RegisteredActivity.class));
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}
	}
/**
 * 按返回键返回图房主界面
 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish is replaced by this route to
        // MainActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent(LoginActivity. this, MainActivity.class);
                intent.putExtra("isReload", 1);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Any reply for the LOGIN endpoint is treated as success; status and jo are not checked
		// here.
		if (url.endsWith(ProtocolConst.LOGIN)) {
			Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
			TuFangAPP.getInstance().exit();
			Intent intent = new Intent(LoginActivity. this, MainActivity.class);
			intent.putExtra("isReload", 1);
			startActivity(intent);
			finish();
		}
		
	}
	
}
