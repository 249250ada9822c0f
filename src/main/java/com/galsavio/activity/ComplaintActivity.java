/*
 * Collects complaint text for the house whose id arrives in the intent and submits it through
 * HouseModel with the stored session cookie. onCreate builds the model and reads the cookie before
 * initView wires the clicks, because the submit handler uses both. The screen closes once a reply
 * for the complaint endpoint reaches OnMessageResponse.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.HouseModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse {
	private Button commitBtn;
	private TextView topTxt;
	private ImageView topBackImg;
	private int id;
	private EditText complaintEdit;
	private HouseModel houseModel;
	private SharedPreferences shared;
	private String cookie;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_complaint);
		// A missing extra yields id 0, which is still sent with the complaint.
		id = getIntent().getIntExtra("id", 0);

		houseModel=new HouseModel(this);
		houseModel.addResponseListener(this);
		shared=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Null when no cookie has been saved; it is passed on unchanged.
		cookie=shared.getString("cookie", null);
		
		initView();
	}

	private void initView() {
		commitBtn = (Button) findViewById(R.id.btn_commit);
		topTxt = (TextView) findViewById(R.id.top_view_text);
		topBackImg = (ImageView) findViewById(R.id.top_view_back);
		complaintEdit = (EditText) findViewById(R.id.et_complaint);

		topTxt.setText("投诉");
		topTxt.setVisibility(View.VISIBLE);
		topBackImg.setOnClickListener(this);

		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Blank input stops here with a toast, so no request is made.
			if(TextUtils.isEmpty(complaintEdit.getText())){
				Toast.makeText(this, "请输入投诉内容", Toast.LENGTH_SHORT).show();
				return;
			}
			String content=complaintEdit.getText().toString();
			houseModel.complaintHousing(content, id,cookie);
			
			break;
		case R.id.top_view_back:
			finish();
			break;
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Matching by URL suffix ignores replies for other endpoints; neither jo nor status is
		// checked before closing.
		if(url.endsWith(ProtocolConst.COMPLAIN_HOUSING)){
			finish();
		}
	}
}
