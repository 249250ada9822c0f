/*
 * Lets the user buy a term of service, either by typing a month count or by picking one of six
 * package buttons, and then pay for it through WeChat or Alipay. chargeModel gets the package list
 * and prices from the server. Its replies and payModel's replies both arrive in OnMessageResponse,
 * which fills the button labels and the sumMoney field that onClick reads. For WeChat,
 * payModel.createWxOrder runs first, and its reply builds the PayReq sent to WeChat. For Alipay,
 * the price, name and subject go to PayDemoActivity instead. Leaving by the back icon or the back
 * key returns result code 999 with isPay to the caller.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.ChargeModel;
import com.galsavio.model.PayModel;
import com.galsavio.pay.alipay.PayDemoActivity;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the month field (TextWatcher), for the two payment
 * checkboxes (OnCheckedChangeListener) and for the charge button (OnClickListener).
 */
public class RechargeActivity extends BaseActivity implements TextWatcher, BusinessResponse, CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	private EditText etCharge;
	private ChargeModel chargeModel;
	private PayModel payModel;
	private TextView tvSumMoney;
	private Button btnCharge;
	private CheckBox cbWechat, cbAlipay;
	private RadioGroup rg_one, rg_two;
	private RadioButton rb_one_moonth, rb_two_moonth, rb_three_moonth, rb_six_moonth, rb_one_year, rb_two_year;
	private IWXAPI msgApi;
	/**
	 * Read from the intent, defaulting to 0. getContent and getName return null for any value
	 * other than 1 or 2.
	 */
	private int chargeType;
	/**
	 * Last price reported by the server. It is shown in tvSumMoney and sent as the order amount.
	 */
	private String sumMoney = "";
	
	private static String RECHARGE = "充值";
	private TextView top_view_text;
	private ImageView top_icon_back;
	/**
	 * Starts false, becomes true once a WeChat PayReq has been sent, and is reset to false when
	 * Alipay is launched. Both exit paths report it to the caller.
	 */
	private boolean isPay;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		isPay = false;
		// The app must be registered on this IWXAPI before msgApi.sendReq is used in
		// OnMessageResponse.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		//将应用的appId注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		setContentView(R.layout.activity_recharge);
		
		// The response listener is added before getchargeWallet is issued, so the package reply is
		// routed to OnMessageResponse.
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		
		chargeType = getIntent().getIntExtra("charge_type", 0);//1为经纪人充值，2为委托代办充值
		
		// The labels and package buttons read the package list filled by this request at indices
		// 0 to 5; one whose entry is missing (no reply yet, or fewer than six) is left alone.
		chargeModel.getchargeWallet(chargeType);
		
		// Replies to createWxOrder come back through the same OnMessageResponse and are told apart
		// by URL.
		payModel = new PayModel(this);
		payModel.addResponseListener(this);

		// Called after setContentView, because initView looks up views in that layout.
		initView();
	}
	
	private void initView(){
		etCharge = (EditText) findViewById(R.id.et_charge_moonth);
		tvSumMoney = (TextView) findViewById(R.id.tv_sum_money);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(RECHARGE);
		top_icon_back = (ImageView) findViewById(R.id.top_view_back);
		top_icon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same result code and extra as onKeyDown, so the caller sees the same data
				// whichever way the user leaves.
				setResult(999, new Intent().putExtra("isPay", isPay));
				finish();
			}
		});
		rg_one = (RadioGroup) findViewById(R.id.rg_one);
		rg_two = (RadioGroup) findViewById(R.id.rg_two);
		rg_one.setOnCheckedChangeListener(mOnCheckedChangeListener);
		rg_two.setOnCheckedChangeListener(mOnCheckedChangeListener);
		rb_one_moonth = (RadioButton) findViewById(R.id.rb_one_moonth);
		rb_two_moonth = (RadioButton) findViewById(R.id.rb_two_moonth);
		rb_three_moonth = (RadioButton) findViewById(R.id.rb_three_moonth);
		rb_six_moonth = (RadioButton) findViewById(R.id.rb_six_moonth);
		rb_one_year = (RadioButton) findViewById(R.id.rb_one_year);
		rb_two_year = (RadioButton) findViewById(R.id.rb_two_year);
		
		btnCharge = (Button) findViewById(R.id.btn_charge);
		btnCharge.setOnClickListener(this);
		
		cbWechat = (CheckBox) findViewById(R.id.cb_wechat);
		cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
		cbWechat.setOnCheckedChangeListener(this);
		cbAlipay.setOnCheckedChangeListener(this);
		// The checkbox listeners are attached first, so this call runs onCheckedChanged, which
		// unchecks Alipay.
		cbWechat.setChecked(true);//将微信支付设置为默认支付方式
		//对编辑框内容进行监听
		etCharge.addTextChangedListener(this);
		// Each package button clears the month field first, so getContent describes the package.
		// Empty text makes afterTextChanged clear the price and skip its request, so the package
		// price is not overwritten by a month-count price.
		rb_one_moonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					etCharge.setText("");
					if(chargeModel.packages.size() > 0){
						chargeModel.getSuiteSumMoney(chargeModel.packages.get(0).id, chargeType);
						System.out.println(chargeModel.packages.get(0).id);
					}
					// Checked buttons turn orange and unchecked ones grey. Because clearCheck also
					// fires these listeners with false, deselected packages are greyed too.
					rb_one_moonth.setTextColor(Color.parseColor("#F8A436"));
				}else{
					rb_one_moonth.setTextColor(Color.parseColor("#D5D5D5"));
				}
			}
		});
		rb_two_moonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					etCharge.setText("");
					if(chargeModel.packages.size() > 1)
						chargeModel.getSuiteSumMoney(chargeModel.packages.get(1).id, chargeType);
					rb_two_moonth.setTextColor(Color.parseColor("#F8A436"));
				}else{
					rb_two_moonth.setTextColor(Color.parseColor("#D5D5D5"));
				}
			}
		});
		rb_three_moonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					etCharge.setText("");
					if(chargeModel.packages.size() > 2)
						chargeModel.getSuiteSumMoney(chargeModel.packages.get(2).id, chargeType);
					rb_three_moonth.setTextColor(Color.parseColor("#F8A436"));
				}else{
					rb_three_moonth.setTextColor(Color.parseColor("#D5D5D5"));
				}
			}
		});
		rb_six_moonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					etCharge.setText("");
					if(chargeModel.packages.size() > 3)
						chargeModel.getSuiteSumMoney(chargeModel.packages.get(3).id, chargeType);
					rb_six_moonth.setTextColor(Color.parseColor("#F8A436"));
				}else{
					rb_six_moonth.setTextColor(Color.parseColor("#D5D5D5"));
				}
			}
		});
		rb_one_year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					etCharge.setText("");
					if(chargeModel.packages.size() > 4)
						chargeModel.getSuiteSumMoney(chargeModel.packages.get(4).id, chargeType);
					rb_one_year.setTextColor(Color.parseColor("#F8A436"));
				}else{
					rb_one_year.setTextColor(Color.parseColor("#D5D5D5"));
				}
			}
		});
		rb_two_year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					etCharge.setText("");
					if(chargeModel.packages.size() > 5)
						chargeModel.getSuiteSumMoney(chargeModel.packages.get(5).id, chargeType);
					rb_two_year.setTextColor(Color.parseColor("#F8A436"));
				}else{
					rb_two_year.setTextColor(Color.parseColor("#D5D5D5"));
				}
			}
		});
	}
	
	/**
	 * The six package buttons sit in two RadioGroups of three, and each group only enforces one
	 * choice within itself. When a package in one group is checked, this clears the other group,
	 * giving a single choice across all six. The clearCheck call fires this listener for the other
	 * group with an ID that matches none of its three buttons, so nothing further happens there.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {  

        @Override  
        public void onCheckedChanged(RadioGroup group, int checkedId) { 
    		if(group != null){
    			if(group == rg_one){
    				if(checkedId == R.id.rb_one_moonth || checkedId == R.id.rb_two_moonth || checkedId == R.id.rb_three_moonth){
        				rg_two.clearCheck();
        				group.check(checkedId);
        			}
    			}else if(group == rg_two){
    				if(checkedId == R.id.rb_six_moonth || checkedId == R.id.rb_one_year || checkedId == R.id.rb_two_year){
        				rg_one.clearCheck();
        				group.check(checkedId);
        			}
    			}
    		}
        }  
    };  

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
	//编辑框字符变换后
	@Override
	public void afterTextChanged(Editable s) {
		// A typed month count replaces any package choice and asks the server to price that count.
		// Empty text clears the price until a package is priced.
		if(!TextUtils.isEmpty(etCharge.getText())){
			// Clearing both groups fires each button's listener with false, which greys it. The
			// month field is not touched, so this does not loop back here.
			rg_two.clearCheck();
			rg_one.clearCheck();
			// The raw text is sent as the month count; for example, typing "3" asks the server to
			// price three months. No numeric check is done here.
			chargeModel.getSumMoney(etCharge.getText().toString(), chargeType);
		}else{
			sumMoney = "";
			tvSumMoney.setText("");
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies from both models are dispatched by the URL suffix.
		if (url.endsWith(ProtocolConst.GET_CHARGE_WALLET)) { //获取钱包信息
			if(chargeModel.packages.size() > 0) rb_one_moonth.setText(chargeModel.packages.get(0).name);
			if(chargeModel.packages.size() > 1) rb_two_moonth.setText(chargeModel.packages.get(1).name);
			if(chargeModel.packages.size() > 2) rb_three_moonth.setText(chargeModel.packages.get(2).name);
			if(chargeModel.packages.size() > 3) rb_six_moonth.setText(chargeModel.packages.get(3).name);
			if(chargeModel.packages.size() > 4) rb_one_year.setText(chargeModel.packages.get(4).name);
			if(chargeModel.packages.size() > 5) rb_two_year.setText(chargeModel.packages.get(5).name);
		}else if(url.endsWith(ProtocolConst.GET_SUM_MONEY)) { //获取总价信息
			// sumMoney is "" until a price response and again once the month field is emptied, and
			// onClick treats that as "nothing chosen".
			sumMoney = chargeModel.sumMoney;
			// For example, a sumMoney of "120" is shown as "¥120元".
			tvSumMoney.setText("¥" + sumMoney + "元");
		}else if(url.endsWith(ProtocolConst.CREATE_ORDER)) {
			
		}else if(url.endsWith(ProtocolConst.CREATE_WX_ORDER)){
			// Each field is copied from payModel.wxpay, which the CREATE_WX_ORDER reply is
			// expected to have filled before this listener runs.
			PayReq request = new PayReq();
			request.appId = payModel.wxpay.appId;
			request.partnerId = payModel.wxpay.partnerId;
			request.prepayId= payModel.wxpay.prepayId;
			request.packageValue = payModel.wxpay.packageValue;
			request.nonceStr= payModel.wxpay.nonceStr;
			request.timeStamp = payModel.wxpay.timeStamp;
			request.sign= payModel.wxpay.sign;
			Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
			
			msgApi.sendReq(request);
			// Set right after the request is sent to WeChat. Nothing here waits for the payment
			// result.
			isPay = true;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two payment options exclusive. Unchecking one does not check the other, so
		// both can end up unchecked, and then the charge button does nothing once a price exists.
		switch (buttonView.getId()) {
		case R.id.cb_wechat:
			if(cbWechat.isChecked()){
				cbAlipay.setChecked(false);
			}
			break;
		case R.id.cb_alipay:
			if(cbAlipay.isChecked()){
				cbWechat.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_charge:
			// Checks run in this order: a price must exist, then WeChat is tried, then Alipay.
			if(sumMoney == ""){
				Toast.makeText(this, "请选择充值价格", Toast.LENGTH_SHORT).show();
			}else if(cbWechat.isChecked()){
				// The description comes from getContent, so it names either the typed month count
				// or the checked package label.
				payModel.createWxOrder(sumMoney, getContent(), "微信", chargeType);
			}else if(cbAlipay.isChecked()){
				String subject="";
				String name ="";
				name= getName();
				subject = getContent();
				Intent intent = new Intent(this,PayDemoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price", sumMoney);
				bundle.putString("name",name);
				bundle.putString("subject", subject);
				bundle.putString("type", chargeType+"");
				// stype is 1 when a month count was typed and 2 when a package button was chosen.
				// This matches the two ways the price was requested.
				if(etCharge.getText().toString().isEmpty()){
					bundle.putInt("stype",2);
				}else{
					bundle.putInt("stype",1);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				// On this path the Alipay result is left to PayDemoActivity, so this screen
				// reports no payment.
				isPay = false;
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 返回一个支付内容
	 */
	private String getContent(){
		// A non-empty month field takes priority over any checked button in both service types.
		// For example, chargeType 1 with "3" typed gives "经纪人服务3个月"; chargeType 2 with the first
		// package checked gives "委托代办服务" plus that button's label. The result stays null when
		// nothing is chosen. The button tests are in a different order from the layout, but the
		// result is unaffected because at most one button is checked at a time.
		String data = null;
		if(chargeType == 1){
			if(!TextUtils.isEmpty(etCharge.getText().toString())){
				data = "经纪人服务" + etCharge.getText().toString()+"个月";
			}else if(rb_one_moonth.isChecked()){
				data = "经纪人服务" + rb_one_moonth.getText().toString();
			}else if(rb_two_moonth.isChecked()){
				data = "经纪人服务" + rb_two_moonth.getText().toString();
			}else if(rb_one_year.isChecked()){
				data = "经纪人服务" + rb_one_year.getText().toString();
			}else if(rb_two_year.isChecked()){
				data = "经纪人服务" + rb_two_year.getText().toString();
			}else if(rb_three_moonth.isChecked()){
				data = "经纪人服务" + rb_three_moonth.getText().toString();
			}else if(rb_six_moonth.isChecked()){
				data = "经纪人服务" + rb_six_moonth.getText().toString();
			} 
		}else if(chargeType == 2){
			if(TextUtils.isEmpty(etCharge.getText().toString())){
				if(rb_one_moonth.isChecked()){
					data = "委托代办服务" + rb_one_moonth.getText().toString();
				}else if(rb_two_moonth.isChecked()){
					data = "委托代办服务" + rb_two_moonth.getText().toString();
				}else if(rb_one_year.isChecked()){
					data = "委托代办服务" + rb_one_year.getText().toString();
				}else if(rb_two_year.isChecked()){
					data = "委托代办服务" + rb_two_year.getText().toString();
				}else if(rb_three_moonth.isChecked()){
					data = "委托代办服务" + rb_three_moonth.getText().toString();
				}else if(rb_six_moonth.isChecked()){
					data = "委托代办服务" + rb_six_moonth.getText().toString();
				}
			}else {
				data = "委托代办服务" + etCharge.getText().toString()+ "个月";
			}
		}
		
		return data;
	}
	/**
	 * 返回一个名称
	 */
	private String getName(){
		// Only types 1 and 2 have a name; any other type yields null, which is then put in the
		// Alipay bundle.
		String name = null;
		if(chargeType == 1){
			name = "经纪人服务";
		}else if(chargeType == 2){
			name = "委托代办服务";
		}
		return name;
	}
	/**
	 * 为返回键设置监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    // Consumes the back key so the usual back handling does not run, and sets the result
	    // before finishing.
	    if(keyCode == KeyEvent.KEYCODE_BACK){//按下返回键时带回支付状态并关闭页面
	         setResult(999, new Intent().putExtra("isPay", isPay));
				finish(); 
	        return true;   
	    }   
	    return super.onKeyDown(keyCode, event);
	}
}
