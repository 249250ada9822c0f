/*
 * Fetches the lookup tables used to describe and filter listings, the list of map cities, and
 * conversions between coordinates and cities. Each method posts one request without a session
 * cookie. On a success code it rebuilds its target field and notifies listeners through
 * OnMessageResponse. Any other code is dropped silently, with no toast and no notification, and
 * the fields stay as they were. Callers read the public fields from inside their response handler.
 */
package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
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
	/**
	 * This is filled by getHouseTypeConfig. The three lists above are filled together by the
	 * category call.
	 */
	public List<HOUSETYPE> list = new ArrayList<HOUSETYPE>();
	public List<HOUSEPRICE> prices = new ArrayList<HOUSEPRICE>();
	public List<HOUSEAREA> areas = new ArrayList<HOUSEAREA>();
	public List<HOUSEFLOOR> floors = new ArrayList<HOUSEFLOOR>();
	/**
	 * This comes from the fitment config table and is separate from fitments, which the category
	 * call fills.
	 */
	public List<HOUSEFITMENT> housefitment = new ArrayList<HOUSEFITMENT>();
	public List<CITY> cityList = new ArrayList<CITY>();
	/**
	 * This is set by the coordinate-to-city lookup, and llng below is set by the city-name lookup.
	 */
	public CITY city;
	public LLING llng;

	public HouseSourceModel(Context context) {
		super(context);
	}

	public void getHousingCategory(int type) {
		String url = ProtocolConst.GET_HOUSING_CATEGORY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONObject data = jo.optJSONObject("data");
						// All three lists are rebuilt from the one "data" object, each from its
						// own array key, and each becomes a new list object.
						housingTypes = types(data.optJSONArray("housingType"));
						houseTypes = types(data.optJSONArray("houseType"));
						fitments = types(data.optJSONArray("fitment"));
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getHouseTypeConfig() {
		String url = ProtocolConst.GET_HOUSE_TYPE_CONFIG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// types builds a new list, so this replaces list, whereas the config
						// tables below are cleared and refilled in place.
						list = types(jo.optJSONArray("data"));
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getPriceConfig(int type) {
		String url = ProtocolConst.GET_PRICE_CONFIG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray array = jo.optJSONArray("data");
						// The list is cleared only after the success check, so a failed reply
						// keeps the previous prices.
						prices.clear();
						for (int i = 0; i < array.length(); i++) {
							prices.add(HOUSEPRICE.fromJson(array.getJSONObject(i)));
						}
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getHouseAreaConfig() {
		String url = ProtocolConst.GET_HOUSE_AREA_CONFIG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray array = jo.optJSONArray("data");
						// As with prices, the list is refilled in place, so an adapter bound to
						// areas shows the new rows without being given a new list.
						areas.clear();
						for (int i = 0; i < array.length(); i++) {
							areas.add(HOUSEAREA.fromJson(array.getJSONObject(i)));
						}
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getFloorConfig() {
		String url = ProtocolConst.GET_FLOOR_CONFIG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray array = jo.optJSONArray("data");
						// The same in-place refill applies here: a failed reply leaves the
						// previous floors untouched.
						floors.clear();
						for (int i = 0; i < array.length(); i++) {
							floors.add(HOUSEFLOOR.fromJson(array.getJSONObject(i)));
						}
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getFitmentConfig() {
		String url = ProtocolConst.GET_FITMENT_CONFIG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray array = jo.optJSONArray("data");
						// housefitment is refilled in place, unlike fitments, which the category
						// call replaces with a new list.
						housefitment.clear();
						for (int i = 0; i < array.length(); i++) {
							housefitment.add(HOUSEFITMENT.fromJson(array.getJSONObject(i)));
						}
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getMapCity() {
		String url = ProtocolConst.GET_MAP_CITY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray array = jo.optJSONArray("data");
						// The city list is rebuilt in server order, and listeners are notified
						// only after every entry is parsed.
						cityList.clear();
						for (int i = 0; i < array.length(); i++) {
							cityList.add(CITY.fromJson(array.getJSONObject(i)));
						}
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getCityCodeByLlng(String lat, String lng) {
		String url = ProtocolConst.GET_CITY_CODE_BY_LLNG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// The previous city is replaced only when the lookup succeeds.
						city = CITY.fromJson(jo.optJSONObject("data"));
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// The coordinates are sent as the strings the caller gives, so that text form is exactly
		// what the server receives.
		params.put("lat", lat);
		params.put("lng", lng);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void getLLngByCityName(String cityName) {
		String url = ProtocolConst.GET_LLNG_BY_CITY_NAME;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseSourceModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// The previous coordinates are replaced only when the lookup succeeds.
						llng = LLING.fromJson(jo.optJSONObject("data"));
						HouseSourceModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityName", cityName);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * This always returns a new list in array order, and an empty array gives an empty list.
	 */
	private static List<HOUSETYPE> types(JSONArray array) throws JSONException {
		List<HOUSETYPE> types = new ArrayList<HOUSETYPE>();
		for (int i = 0; i < array.length(); i++) {
			types.add(HOUSETYPE.fromJson(array.getJSONObject(i)));
		}
		return types;
	}
}
