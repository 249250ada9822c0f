/*
 * Entry screen for publishing a house listing, either as a rental or as a sale. On creation it
 * builds a HouseModel, registers itself as that model's response listener and starts the model's
 * user check, and only then wires up the buttons. Each type button opens the detail screen only
 * when the model's isIssueHouse flag is true; otherwise it shows a toast saying the balance is too
 * low. The response callback is empty, so this screen learns the check's outcome only through the
 * flag it reads when a button is clicked.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.HouseModel;
import com.galsavio.tufang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源发布 分 出租 和 出售
 * 
 * @ClassName: ReleaseHouseActivity
 */

public class ReleaseHouseActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private TextView top_view_text;
	private ImageView top_view_back;
	private ImageView iv_rental; // 出租
	private ImageView iv_sell; // 出售

	private HouseModel houseModel;

	public static String RELEASEHOUSE = "房源发布";

	private int RENTAL = 1, SELL = 2; // 发布房源类型：1.出租房源 2.出售房源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_house);
		houseModel = new HouseModel(this);
		// The listener is registered before the check starts, so this activity is already
		// listening when the check's request is sent.
		houseModel.addResponseListener(this);
		houseModel.checkUserTimeOver(); // 用户权限验证
		initView();
	}

	private void initView() {
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(RELEASEHOUSE);

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_rental = (ImageView) findViewById(R.id.iv_rental);
		iv_sell = (ImageView) findViewById(R.id.iv_sell);

		iv_rental.setOnClickListener(this); // 出租按钮
		iv_sell.setOnClickListener(this); // 出售按钮

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_rental: // 出租
			// The flag is read on every click rather than once in onCreate, so whatever value the
			// model holds at click time decides the outcome.
			if (houseModel.isIssueHouse) { // 能发布房源
				Intent rental = new Intent(ReleaseHouseActivity.this,
						ReleaseHouseDetailActivity.class);
				rental.putExtra("release_type", RENTAL);
				// Both buttons send edit_house 4, so the two intents differ only in release_type:
				// 1 for rental and 2 for sale.
				rental.putExtra("edit_house", 4);
				startActivity(rental);
			} else { // 未充值备案
				Toast.makeText(ReleaseHouseActivity.this, "您的余额不足，请充值",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.iv_sell: // 出售
			if (houseModel.isIssueHouse) { // 能发布房源
				Intent sell = new Intent(ReleaseHouseActivity.this,
						ReleaseHouseDetailActivity.class);
				sell.putExtra("release_type", SELL);
				sell.putExtra("edit_house", 4);
				startActivity(sell);
			} else { // 未充值备案
				Toast.makeText(ReleaseHouseActivity.this, "您的余额不足，请充值",
						Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

	}

}
