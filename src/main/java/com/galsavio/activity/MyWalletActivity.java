/*
 * Wallet screen that shows the remaining days of two paid periods, called manager and entrust in
 * the code. ChargeModel fetches the counts on create and again whenever a recharge screen returns.
 * The two recharge buttons open RechargeActivity with charge_type 1 or 2 under one request code,
 * so a single branch handles both returns. The top-right text opens the payment record, and the
 * two images open explanatory dialogs.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.ChargeModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.view.EntrustDialog;
import com.galsavio.view.ManagerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private Button btn_recharge;
    private ImageView managerImg;
    private ImageView entrustImg;
    private Button btn_recharge_entrust;
    public static String WALLET = "钱包";
    private TextView top_view_text;
    private TextView top_setting;
    private ImageView top_icon_back;
    private ChargeModel chargeModel;
    private SharedPreferences shared;
    private String cookie;
    private TextView tvManager;
    private TextView tvDeletegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        shared = getSharedPreferences("userinfo", MODE_PRIVATE);
        cookie = shared.getString("cookie", "1");
        chargeModel = new ChargeModel(this);
        chargeModel.addResponseListener(this);
        // The first fetch starts here; its reply fills tvManager and tvDeletegion in
        // OnMessageResponse.
        chargeModel.getSurplusDays();
        initView();
    }

    private void initView() {
        managerImg = (ImageView) findViewById(R.id.manager_img);
        entrustImg = (ImageView) findViewById(R.id.entrust_img);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        top_setting = (TextView) findViewById(R.id.top_setting);
        top_icon_back = (ImageView) findViewById(R.id.top_view_back);
        btn_recharge_entrust = (Button) findViewById(R.id.btn_recharge_entrust);
        top_view_text.setText(WALLET);
        // Back has its own listener, so onClick needs no case for it and just finishes.
        top_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The top-right view becomes the record entry; its clicks go to goToRecord through
        // onClick.
        top_setting.setText("记录");
        top_setting.setVisibility(View.VISIBLE);
        tvManager = (TextView) findViewById(R.id.tv_manager_days);
        tvDeletegion = (TextView) findViewById(R.id.tv_deletegion_days);
        btn_recharge.setOnClickListener(this);
        top_setting.setOnClickListener(this);
        btn_recharge_entrust.setOnClickListener(this);
        managerImg.setOnClickListener(this);
        entrustImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manager_img:
                ManagerDialog managerDialog = new ManagerDialog(this, R.style.customer_dialog);
                managerDialog.show();
                break;
            case R.id.entrust_img:
                EntrustDialog entrustDialog = new EntrustDialog(this, R.style.customer_dialog);
                entrustDialog.show();
                break;
            case R.id.btn_recharge://充值管理期
                goToRechargeManager();
                break;
            case R.id.btn_recharge_entrust://充值委托期
                goToRechargeEntrust();
                break;
            case R.id.top_setting:
                goToRecord();
                break;
            default:
                break;
        }
    }

    /**
     * 充值管理期
     */
    private void goToRechargeManager() {
        Intent recharegeIntent = new Intent(this, RechargeActivity.class);
        // charge_type 1 marks the manager period and 2 the entrust period; both use request code
        // 888 so onActivityResult refreshes after either.
        recharegeIntent.putExtra("charge_type", 1);
        startActivityForResult(recharegeIntent, 888);
    }

    /**
     * 充值委托期
     */
    private void goToRechargeEntrust() {
        Intent recharegeIntent = new Intent(this, RechargeActivity.class);
        recharegeIntent.putExtra("charge_type", 2);
        startActivityForResult(recharegeIntent, 888);
    }

    /**
     * 支付记录
     */
    private void goToRecord() {
        Intent intent = new Intent(this, RecordActivity.class);
        startActivity(intent);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ProtocolConst.GET_SURPLUS_DAYS)) {
            // Each count is shown with a day suffix, e.g. 30 becomes "30天".
            tvManager.setText(chargeModel.surplusdays.surplusDayHousing + "天");
            tvDeletegion.setText(chargeModel.surplusdays.surplusDayDeletegion + "天");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the days are fetched again even when the recharge screen
        // was cancelled.
        if (requestCode == 888) {
            chargeModel.getSurplusDays();
        }
    }
}
