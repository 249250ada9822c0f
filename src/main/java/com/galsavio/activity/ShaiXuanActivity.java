/*
 * Lets the user pick house filters (layout type, price, area, floor, fitment) and forwards the
 * chosen ids to ShaiXuanResultActivity. onCreate reads the HOUSE_TYPE extra, registers itself on a
 * HouseSourceModel and fires five config requests. OnMessageResponse then swaps each option list
 * for the model's matching list as its URL returns. Clicking a filter row opens a HouseDialog
 * whose listener reads that list and, on selection, writes the label into the row's TextView and
 * the id into the matching field. The confirm button packs the type and all five ids into Intent
 * extras.
 */
package com.galsavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.HouseAdapter;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.protocol.HOUSEAREA;
import com.galsavio.protocol.HOUSEFITMENT;
import com.galsavio.protocol.HOUSEFLOOR;
import com.galsavio.protocol.HOUSEPRICE;
import com.galsavio.protocol.HOUSETYPE;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.view.HouseDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShaiXuanActivity extends Activity implements
		View.OnClickListener, BusinessResponse {
	private TextView top_view_text;
	private ImageView top_view_back;
	private LinearLayout HouseType, HousePrice, HouseArea, HouseFloor,
			HouseFitment;
	private TextView houseTypeTxt, housePriceTxt, houseAreaTxt, houseFloorTxt,
			houseFitmentTxt;
	private Button sureBtn;
	private HouseDialog houseDialog;
	/**
	 * Option lists start empty and are replaced in OnMessageResponse; a dialog opened before its
	 * config response arrives gets a count of 0 and so shows no rows.
	 */
	private List<HOUSETYPE> typeList = new ArrayList<HOUSETYPE>();
	private List<HOUSEFITMENT> fitmentList = new ArrayList<HOUSEFITMENT>();
	private List<HOUSEPRICE> priceList = new ArrayList<HOUSEPRICE>();
	private List<HOUSEAREA> areaList = new ArrayList<HOUSEAREA>();
	private List<HOUSEFLOOR> floorList = new ArrayList<HOUSEFLOOR>();
	private HouseSourceModel houseSourceModel;
	/**
	 * Selected ids sent on confirm; each keeps its preset value until the user picks an item, so
	 * an untouched filter is sent as that preset.
	 */
	private int typeId = 1;
	private int priceId;
	private int areaId = 1;
	private int fitmentId = 1;
	private int floorId = 1;
	/**
	 * Value of the HOUSE_TYPE extra, 0 when absent; it chooses the starting priceId, is passed to
	 * getPriceConfig and is forwarded as RELEASETYPE.
	 */
	private int type;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shaixuan);
		type = getIntent().getIntExtra("HOUSE_TYPE", 0);
		// The price preset depends on type: type 1 starts at priceId 8, and any other value,
		// including a missing extra read as 0, starts at 1.
		if (type == 1) {
			priceId = 8;
		}
		else {
			priceId = 1;
		}
		houseSourceModel = new HouseSourceModel(this);
		// The listener is registered before the requests go out so that every config response
		// reaches OnMessageResponse.
		houseSourceModel.addResponseListener(this);
		houseSourceModel.getHouseTypeConfig();
		houseSourceModel.getPriceConfig(type);
		houseSourceModel.getHouseAreaConfig();
		houseSourceModel.getFloorConfig();
		houseSourceModel.getFitmentConfig();
		initView();

	};

	/**
	 * Binds the title bar, the five filter rows with their value labels and the confirm button,
	 * routing every click to onClick.
	 */
	private void initView() {
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("筛选");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		HouseType = (LinearLayout) findViewById(R.id.ll_house_type);
		HousePrice = (LinearLayout) findViewById(R.id.ll_house_price);
		HouseArea = (LinearLayout) findViewById(R.id.ll_house_area);
		HouseFloor = (LinearLayout) findViewById(R.id.ll_house_floor);
		HouseFitment = (LinearLayout) findViewById(R.id.ll_house_fitment);

		houseTypeTxt = (TextView) findViewById(R.id.tv_house_type);
		housePriceTxt = (TextView) findViewById(R.id.tv_house_price);
		houseAreaTxt = (TextView) findViewById(R.id.tv_house_area);
		houseFloorTxt = (TextView) findViewById(R.id.tv_house_floor);
		houseFitmentTxt = (TextView) findViewById(R.id.tv_house_fitment);

		sureBtn = (Button) findViewById(R.id.btn_sure);
		HouseType.setOnClickListener(this);
		HousePrice.setOnClickListener(this);
		HouseArea.setOnClickListener(this);
		HouseFloor.setOnClickListener(this);
		HouseFitment.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all clickable views, dispatched by view id; unknown ids fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.btn_sure:
			// These extra keys must match the ones ShaiXuanResultActivity.getData reads, which
			// defaults any missing key to 0.
			Intent intent = new Intent();
			intent.setClass(this, ShaiXuanResultActivity.class);
			intent.putExtra("RELEASETYPE", type);
			intent.putExtra("TYPEID", typeId);
			intent.putExtra("FITMENTID", fitmentId);
			intent.putExtra("AREAID", areaId);
			intent.putExtra("PRICEID", priceId);
			intent.putExtra("FLOORID", floorId);
			startActivity(intent);
			break;
		case R.id.ll_house_type:
			// Each filter case builds a fresh HouseDialog over its list; getCount and getText
			// index the same list that onItemSelected reads, so the returned position maps
			// straight to the shown row. For example, picking position 2 sets the label to
			// typeList.get(2).name and typeId to typeList.get(2).id.
			houseDialog = new HouseDialog(this, "选择户型",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public void onItemSelected(int position) {
							houseTypeTxt.setText(typeList.get(position).name);
							typeId = typeList.get(position).id;
						}

						@Override
						public String getText(int position) {
							return typeList.get(position).name;
						}

						@Override
						public int getCount() {
							return typeList.size();
						}
					});
			houseDialog.show();
			break;
		case R.id.ll_house_price:
			houseDialog = new HouseDialog(this, "选择价格",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public void onItemSelected(int position) {
							// Price options use their price string as the label.
							housePriceTxt.setText(priceList.get(position).price);
							priceId = priceList.get(position).id;
						}

						@Override
						public String getText(int position) {
							return priceList.get(position).price;
						}

						@Override
						public int getCount() {
							return priceList.size();
						}
					});
			houseDialog.show();
			break;
		case R.id.ll_house_area:
			houseDialog = new HouseDialog(this, "选择面积",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public void onItemSelected(int position) {
							houseAreaTxt.setText(areaList.get(position).area);
							areaId = areaList.get(position).id;
						}

						@Override
						public String getText(int position) {
							return areaList.get(position).area;
						}

						@Override
						public int getCount() {
							return areaList.size();
						}
					});
			houseDialog.show();
			break;
		case R.id.ll_house_floor:
			houseDialog = new HouseDialog(this, "选择楼层",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public void onItemSelected(int position) {
							houseFloorTxt.setText(floorList.get(position).floor);
							floorId = floorList.get(position).id;
						}

						@Override
						public String getText(int position) {
							return floorList.get(position).floor;
						}

						@Override
						public int getCount() {
							return floorList.size();
						}
					});
			houseDialog.show();
			break;
		case R.id.ll_house_fitment:
			houseDialog = new HouseDialog(this, "选择装修",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public void onItemSelected(int position) {
							houseFitmentTxt
									.setText(fitmentList.get(position).name);
							fitmentId = fitmentList.get(position).id;
						}

						@Override
						public String getText(int position) {
							return fitmentList.get(position).name;
						}

						@Override
						public int getCount() {
							return fitmentList.size();
						}
					});
			houseDialog.show();
			break;
		// The back arrow closes the screen without starting a search.
		case R.id.top_view_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Responses are matched by URL suffix against the ProtocolConst endpoints, and the
		// activity takes a reference to the model's list in place of its own; URLs matching none
		// of the five are ignored.
		if (url.endsWith(ProtocolConst.GET_FITMENT_CONFIG)) {
			fitmentList = houseSourceModel.housefitment;
		}
		else if (url.endsWith(ProtocolConst.GET_PRICE_CONFIG)) {
			priceList = houseSourceModel.prices;
		}
		else if (url.endsWith(ProtocolConst.GET_HOUSE_AREA_CONFIG)) {
			areaList = houseSourceModel.areas;
		}
		else if (url.endsWith(ProtocolConst.GET_FLOOR_CONFIG)) {
			floorList = houseSourceModel.floors;
		}
		else if (url.endsWith(ProtocolConst.GET_HOUSE_TYPE_CONFIG)) {
			typeList = houseSourceModel.list;
		}

	}
}
