/*
 * Runs the registration form: phone number, password entered twice, SMS code and agreement
 * checkbox. The get-code button validates the phone and asks registerModel for a code. The
 * register button validates the form and submits it together with the code session held in
 * registerModel. registerModel reports back through OnMessageResponse. A success status there
 * opens LoginActivity with the phone number filled in. The launching intent must carry a
 * "user_type" extra, which is passed through with the registration.
 */
package com.galsavio.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.RegisterModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.utils.RegularExpression;
import com.galsavio.utils.TimeCountUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**注册详情页
 * @ClassName RegistereDetailActivity
 * 
 */
public class RegistereDetailActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {

	/**
	 * Set to this activity in initView and used for the model, toasts and starting the login
	 * screen.
	 */
	public Context mContext;
	private EditText register_name;
	private EditText register_password;
	private EditText register_sure_pass;
	private Button register_button;
	private RegisterModel registerModel;
	private Button get_verification;
	private TextView et_verification;
	private String REGISTERED = "注册";
	private TextView top_view_text;
	private ImageView top_icon_back;
	private TextView tv_agreement;
	private int user_type;
	private CheckBox cb_agreement;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.activity_registered_details);
		this.initView();
	}

	private void initView() {
		this.register_name = (EditText)this.findViewById(R.id.register_name);
		this.register_password = (EditText)this.findViewById(R.id.register_password);
		this.register_sure_pass = (EditText)this.findViewById(R.id.register_sure_pass);
		this.register_button = (Button)this.findViewById(R.id.register_button);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		top_view_text.setText(REGISTERED);
		get_verification = (Button) findViewById(R.id.get_verification);
		top_icon_back = (ImageView) findViewById(R.id.top_view_back);
		et_verification = (TextView) findViewById(R.id.et_verification);
		top_icon_back.setOnClickListener(this);
		mContext = this;
		this.registerModel = new RegisterModel(this.mContext);
		this.registerModel.addResponseListener(this);
		this.register_button.setOnClickListener(this);
		get_verification.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		// Unboxed from the extras bundle, so a missing bundle or missing key throws here while the
		// screen is opening.
		user_type = (Integer) this.getIntent().getExtras().get("user_type");//获取具体的类型
	}

	/**
	 * 网络请求后的监听
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.REGISTER)) {
			// Only a status of 0 counts as a successful registration. This screen stays open
			// underneath the login screen.
			if(this.registerModel.currentStatus == 0) {
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("NUMBER", register_name.getText().toString());
				mContext.startActivity(intent);
			}
			if(!registerModel.flag){
				// Runs a 60-second countdown in one-second ticks on the get-code button when the
				// model's flag is false.
				TimeCountUtil timer = new TimeCountUtil(this, 60000L, 1000L, get_verification);
				timer.start();
			}
		}
	}
	/**
	 * 按钮的监听
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		// Defaults for the register branch. The other branches do not use them.
		String mobile = "";
		String password = "";
		String identifyCode ="";
		String sure_password = "";
		switch (v.getId()) {
		case R.id.get_verification://获取验证码的按钮
			String strPhone= this.register_name.getText().toString();
			// An invalid number shows a toast and sends no code request.
			if (!RegularExpression.isMobileNO(strPhone )) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			registerModel.getCodeRegister(strPhone);
			break;
		case R.id.tv_agreement:
			Intent intent = new Intent(this, AgreementActivity.class);
			this.startActivity(intent);
			break;
		case R.id.register_button:
			mobile = this.register_name.getText().toString();
			password = this.register_password.getText().toString();
			identifyCode = this.et_verification.getText().toString();
			sure_password = this.register_sure_pass.getText().toString();
			// Checks run in order (phone format, matching passwords, length of at least 6,
			// agreement), and only the first failure is reported. For example, a valid phone with
			// "12345" typed twice gets the length toast.
			if(RegularExpression.isMobileNO(mobile)){
				if(!password.equals(sure_password)){
					Toast.makeText(this, "两次密码不一致，请重新设置密码", Toast.LENGTH_SHORT).show();
					break;
				} else if (password.length() < 6) {
					Toast.makeText(this, "请设置6位以上的密码", Toast.LENGTH_SHORT).show();
					break;
				} else if (!cb_agreement.isChecked()) {
					Toast.makeText(this, "请先同意《图房用户注册协议》", Toast.LENGTH_SHORT).show();
					break;
				}else {
					// The code session is read from registerModel; it is passed as whatever the
					// model currently holds.
					this.registerModel.register(mobile, password, identifyCode, user_type,registerModel.codeSession);
					break;
				}
			}else{
				Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.top_view_back:
			//返回
			finish();
			break;
			default:
				break;
			}
	}
}
