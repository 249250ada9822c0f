package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.protocol.CITY;
import com.galsavio.protocol.HOUSEAREA;
import com.galsavio.protocol.HOUSEFITMENT;
import com.galsavio.protocol.HOUSEFLOOR;
import com.galsavio.protocol.HOUSEPRICE;
import com.galsavio.protocol.HOUSETYPE;
import com.galsavio.protocol.LLING;
import com.galsavio.protocol.ProtocolConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories, filter tables, cities and geo lookups; each reply fills only its own field.
 */
public class HouseSourceModel extends BaseModel {
	public List<HOUSETYPE> housingTypes = new ArrayList<HOUSETYPE>();
	public List<HOUSETYPE> houseTypes = new ArrayList<HOUSETYPE>();
	public List<HOUSETYPE> fitments = new ArrayList<HOUSETYPE>();
	public List<HOUSETYPE> list = new ArrayList<HOUSETYPE>();
	public List<HOUSEPRICE> prices = new ArrayList<HOUSEPRICE>();
	public List<HOUSEAREA> areas = new ArrayList<HOUSEAREA>();
	public List<HOUSEFLOOR> floors = new ArrayList<HOUSEFLOOR>();
	public List<HOUSEFITMENT> housefitment = new ArrayList<HOUSEFITMENT>();
	public List<CITY> cityList = new ArrayList<CITY>();
	public CITY city;
	public LLING llng;

	public HouseSourceModel(Context context) {
		super(context);
	}

	private void send(String url, Map<String, Object> params) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if ("200".equals(getRespondStatus(jo).code)) {
						JSONObject data = jo.optJSONObject("data");
						JSONArray array = jo.optJSONArray("data");
						if (url.endsWith(ProtocolConst.GET_HOUSING_CATEGORY)) {
							housingTypes = types(data.optJSONArray("housingType"));
							houseTypes = types(data.optJSONArray("houseType"));
							fitments = types(data.optJSONArray("fitment"));
						} else if (url.endsWith(ProtocolConst.GET_HOUSE_TYPE_CONFIG)) {
							list = types(array);
						} else if (url.endsWith(ProtocolConst.GET_PRICE_CONFIG)) {
							prices.clear();
							for (int i = 0; i < array.length(); i++) prices.add(HOUSEPRICE.fromJson(array.getJSONObject(i)));
						} else if (url.endsWith(ProtocolConst.GET_HOUSE_AREA_CONFIG)) {
							areas.clear();
							for (int i = 0; i < array.length(); i++) areas.add(HOUSEAREA.fromJson(array.getJSONObject(i)));
						} else if (url.endsWith(ProtocolConst.GET_FLOOR_CONFIG)) {
							floors.clear();
							for (int i = 0; i < array.length(); i++) floors.add(HOUSEFLOOR.fromJson(array.getJSONObject(i)));
						} else if (url.endsWith(ProtocolConst.GET_FITMENT_CONFIG)) {
							housefitment.clear();
							for (int i = 0; i < array.length(); i++) housefitment.add(HOUSEFITMENT.fromJson(array.getJSONObject(i)));
						} else if (url.endsWith(ProtocolConst.GET_MAP_CITY)) {
							cityList.clear();
							for (int i = 0; i < array.length(); i++) cityList.add(CITY.fromJson(array.getJSONObject(i)));
						} else if (url.endsWith(ProtocolConst.GET_CITY_CODE_BY_LLNG)) {
							city = CITY.fromJson(data);
						} else if (url.endsWith(ProtocolConst.GET_LLNG_BY_CITY_NAME)) {
							llng = LLING.fromJson(data);
						}
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	private static List<HOUSETYPE> types(JSONArray array) throws JSONException {
		List<HOUSETYPE> types = new ArrayList<HOUSETYPE>();
		for (int i = 0; i < array.length(); i++) types.add(HOUSETYPE.fromJson(array.getJSONObject(i)));
		return types;
	}

	private static Map<String, Object> params(Object... pairs) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
		return params;
	}

	public void getHousingCategory(int type) {
		send(ProtocolConst.GET_HOUSING_CATEGORY, params("type", type));
	}

	public void getHouseTypeConfig() {
		send(ProtocolConst.GET_HOUSE_TYPE_CONFIG, params());
	}

	public void getPriceConfig(int type) {
		send(ProtocolConst.GET_PRICE_CONFIG, params("type", type));
	}

	public void getHouseAreaConfig() {
		send(ProtocolConst.GET_HOUSE_AREA_CONFIG, params());
	}

	public void getFloorConfig() {
		send(ProtocolConst.GET_FLOOR_CONFIG, params());
	}

	public void getFitmentConfig() {
		send(ProtocolConst.GET_FITMENT_CONFIG, params());
	}

	public void getMapCity() {
		send(ProtocolConst.GET_MAP_CITY, params());
	}

	public void getCityCodeByLlng(String lat, String lng) {
		send(ProtocolConst.GET_CITY_CODE_BY_LLNG, params("lat", lat, "lng", lng));
	}

	public void getLLngByCityName(String cityName) {
		send(ProtocolConst.GET_LLNG_BY_CITY_NAME, params("cityName", cityName));
	}
}
