/*
 * Calls the wallet endpoints. Each public method posts one request that carries the session cookie
 * read at construction. On a success code it stores the parsed reply in a public field and then
 * notifies listeners through OnMessageResponse. Any other code shows the server's message as a
 * toast and leaves every field as it was, and a JSONException is only printed. Callers read
 * surplusdays, packages, sumMoney or records from inside their response handler.
 */
package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.DATERECORD;
import com.galsavio.protocol.PACKAGE;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.protocol.SURPLUSDAYS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet: remaining days, recharge packages and prices, payment records.
 */
public class ChargeModel extends BaseModel {
	public SURPLUSDAYS surplusdays;
	public List<PACKAGE> packages = new ArrayList<PACKAGE>();
	public String sumMoney;
	public List<DATERECORD> records = new ArrayList<DATERECORD>();
	private String cookie;

	public ChargeModel(Context context) {
		super(context);
		// The cookie is read only once, here. A model built before login keeps sending the old
		// value, or "1" if nothing was stored, until a new model is created.
		cookie = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("cookie", "1");
	}

	public void getSurplusDays() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the code check, so it also sees replies that
				// failed.
				ChargeModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						surplusdays = SURPLUSDAYS.fromJson(jo.optJSONObject("data"));
						ChargeModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(ProtocolConst.GET_SURPLUS_DAYS).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getchargeWallet(int chargeType) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// A new list replaces the old one instead of clearing it. A view that
						// still holds the previous list object keeps the old packages until it
						// reads the field again.
						packages = new ArrayList<PACKAGE>();
						JSONArray jsonArray = jo.optJSONArray("data");
						// If "data" is missing or is not an array, the result is an empty list and
						// no exception is thrown.
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
							packages.add(PACKAGE.fromJson(jsonArray.getJSONObject(i)));
						}
						ChargeModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", chargeType);
		cb.url(ProtocolConst.GET_CHARGE_WALLET).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	/** 按输入的月数计价 */
	public void getSumMoney(String monthNum, int chargeType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("monthNum", monthNum);
		params.put("type", chargeType);
		sumMoney(params);
	}

	/** 按套餐计价: the reply also comes back under GET_SUM_MONEY */
	public void getSuiteSumMoney(String packageId, int chargeType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", packageId);
		params.put("type", chargeType);
		sumMoney(params);
	}

	/**
	 * Both pricing calls use this one request and the one sumMoney field. If two are in flight,
	 * the later reply overwrites the earlier one, and the URL gives listeners no way to tell which
	 * kind of price they received.
	 */
	private void sumMoney(Map<String, Object> params) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// Only the "sumMoney" string is kept, and optString yields "" when that
						// key is absent.
						sumMoney = jo.optJSONObject("data").optString("sumMoney");
						ChargeModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(ProtocolConst.GET_SUM_MONEY).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getChargeRecord() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// This list is also replaced rather than cleared, with the same effect on
						// views that hold the old list.
						records = new ArrayList<DATERECORD>();
						JSONArray jsonArray = jo.optJSONArray("data");
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
							records.add(DATERECORD.fromJson(jsonArray.getJSONObject(i)));
						}
						ChargeModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(ProtocolConst.GET_CHARGE_RECORD).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void deleteAll() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChargeModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// Nothing is stored here, so records keeps its old entries until
						// getChargeRecord runs again.
						ChargeModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(ProtocolConst.DELETE_ALL).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
}
